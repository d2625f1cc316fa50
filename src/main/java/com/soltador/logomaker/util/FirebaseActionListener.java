/*
 * Implements every FireBaseListener callback as an empty method, so a caller can extend it and
 * override only the callbacks it needs.
 */
package com.soltador.logomaker.util;

import com.soltador.logomaker.vo.LogoVO;

public class FirebaseActionListener implements FireBaseListener {
	@Override
	public void onAvatarURLLoaded(User user) {}

	@Override
	public void onError(String err) {}

	@Override
	public void onEdit(LogoVO vo) {}

	@Override
	public void onComplete(String response) {}

	@Override
	public void onShared(boolean success, boolean premium, String logoUUID) {}

	@Override
	public void onProgress(int progress) {}
}
