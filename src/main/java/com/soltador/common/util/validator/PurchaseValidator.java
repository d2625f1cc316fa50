/*
 * Failure kinds for purchase validation, each with a one-letter error code and a short tag that
 * PurchaseValidatorUtil appends to its error and log strings.
 */
package com.soltador.common.util.validator;

public enum PurchaseValidator {
	CERT_FAILED("C", "CERT"), PAYLOAD_MISMATCH("P", "PAYL"), GPA_MISMATCH("G", "GPA"), GPA_MISMATCH_RESTORE("G", "GPA_R"), LP_FOUND("L", "LP"), PIRACY_DIALOG("", "");

	private String mErrorCode;
	private String mShortForm;

	private PurchaseValidator(String errorCode, String shortForm) {
		this.mErrorCode = errorCode;
		this.mShortForm = shortForm;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public String getShortForm() {
		return mShortForm;
	}

}
