/*
 * Uploads image bytes to Qiniu storage under a random .jpg key. A listener receives percent
 * progress, then either the key on success or the status code and error text on failure.
 */
package com.lanravel.android.utils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 七牛表单上传
 */
public class QiniuUploadUitls {

	/**
	 * 上传地址（如 "127.0.0.1:8080"，走 http）；null 用七牛SDK默认区域
	 */
	public static String uploadHost = null;

	private static QiniuUploadUitls instance;

	/**
	 * Lazy singleton. The instance holds no state; each upload builds its own manager.
	 */
	public static synchronized QiniuUploadUitls getInstance() {
		if (instance == null) {
			instance = new QiniuUploadUitls();
		}
		return instance;
	}

	/**
	 * 上传图片字节，文件名自动生成，成功时回调文件名
	 */
	public void uploadImage(String token, byte[] data, final QiniuUploadUitlsListener listener) {
		// A new UploadManager is built on every call, so a change to uploadHost takes effect from
		// the next upload.
		UploadManager uploadManager;
		if (uploadHost == null) {
			uploadManager = new UploadManager();
		} else {
			// A FixedZone with the single host sends uploads there, and useHttps(false) makes them
			// go over plain HTTP.
			uploadManager = new UploadManager(new Configuration.Builder()
					.zone(new FixedZone(new String[] { uploadHost }))
					.useHttps(false).build());
		}
		// The 36-character UUID minus its 4 hyphens leaves 32 hex characters, plus ".jpg".
		String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
		// Arguments: no extra params, MIME type image/jpeg, no CRC check, the progress handler,
		// and no cancellation signal.
		UploadOptions options = new UploadOptions(null, "image/jpeg", false, new UpProgressHandler() {

			@Override
			public void progress(String key, double percent) {
				// percent runs from 0.0 to 1.0 and is truncated, so 0.375 reports 37.
				listener.onProgress((int) (percent * 100));
			}
		}, null);
		uploadManager.put(data, key, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					// Passes only the generated key, the same value built above.
					listener.onSucess(key);
				} else {
					listener.onError(info.statusCode, info.error);
				}
			}
		}, options);
	}

	public interface QiniuUploadUitlsListener {
		void onSucess(String fileUrl);

		void onProgress(int progress);

		void onError(int errorCode, String msg);
	}
}
