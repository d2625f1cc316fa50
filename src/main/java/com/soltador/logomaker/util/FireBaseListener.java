/*
 * Callbacks for logo, avatar, sharing and download work; DownloadOlderImages and
 * DownloadResourceImages call only onComplete.
 */
package com.soltador.logomaker.util;

import com.soltador.logomaker.vo.LogoVO;

public interface FireBaseListener {

	public void onAvatarURLLoaded(User user);

	public void onError(String err);

	public void onEdit(LogoVO vo);

	public void onComplete(String response);

	void onShared(boolean success,boolean premium,String logoUUID);
	void  onProgress(int progress);
}
