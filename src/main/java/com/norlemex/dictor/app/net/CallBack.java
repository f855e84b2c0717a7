/*
 * UploadFileUtils calls exactly one of these per upload: scuess with the reply body, or faile.
 */
package com.norlemex.dictor.app.net;

/**
 * Result of an upload, delivered on the main thread: the server's reply, or a failure.
 */
public interface CallBack {
	void scuess(String result);

	void faile();
}
