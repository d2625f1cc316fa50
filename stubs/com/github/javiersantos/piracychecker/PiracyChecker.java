/*
 * Stand-in for the PiracyChecker library class of the same name (licence/signature checks).
 * No registry serves it here, so it is written from its one caller,
 * AppBaseActivity, which only asks for the signing-certificate check. The check is real: the
 * package's signing certificates are read from the PackageManager, each is hashed as
 * Base64(SHA-1(certificate bytes)) (android.util.Base64, NO_WRAP), and allow() is called only
 * when one of them equals the expected string. Anything else (no certificate, no expected
 * string, a mismatch, an error reading them) ends in dontAllow(SIGNATURE_NOT_VALID, null).
 * There is no way to make it pass otherwise.
 */
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import com.github.javiersantos.piracychecker.enums.Display;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks that the app is signed with the expected certificate and tells the callback, at once
 * (on the calling thread), whether it is.
 */
public class PiracyChecker {
    private final Context context;
    private Display display = Display.DIALOG;
    private PiracyCheckerCallback callback;
    private String signature;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    /** Kept for the library's own failure screen; the app sets a callback, which is used instead. */
    public PiracyChecker display(Display display) {
        this.display = display;
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The expected Base64(SHA-1) of the signing certificate. */
    public PiracyChecker enableSigningCertificate(String signature) {
        this.signature = signature;
        return this;
    }

    public void start() {
        if (callback == null) {
            return;
        }
        if (signature != null && certificateHashes().contains(signature)) {
            callback.allow();
        } else {
            callback.dontAllow(PiracyCheckerError.SIGNATURE_NOT_VALID, null);
        }
    }

    /** Base64(SHA-1) of each signing certificate of this package; empty when there is none. */
    @SuppressWarnings("deprecation")
    private List<String> certificateHashes() {
        List<String> hashes = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            List<Signature> signatures = new ArrayList<>();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                signatures.addAll(Arrays.asList(info.signatures));
            }
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo =
                        pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (signingInfo != null) {
                    Signature[] signers = signingInfo.hasMultipleSigners()
                            ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
                    if (signers != null) {
                        signatures.addAll(Arrays.asList(signers));
                    }
                }
            }
            for (Signature s : signatures) {
                if (s == null) {
                    continue;
                }
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                hashes.add(Base64.encodeToString(md.digest(s.toByteArray()), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            hashes.clear();
        }
        return hashes;
    }
}
