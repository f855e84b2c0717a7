/*
 * Opens the back camera in onCreate, binds its preview to the SurfaceView once the surface exists,
 * and on a shutter tap takes one picture whose JPEG bytes onPictureTaken writes to a timestamped
 * file. The camera handle is the one piece of shared state: onCreate acquires it, the click and
 * surface callbacks use it, and onDestroy stops and releases it so other apps can open the camera.
 * Umeng page timing starts in onResume and ends in onPause.
 */
package com.norlemex.dictor.app.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the device camera, saves it as a JPEG file and returns RESULT_OK with the
 * file's path in "path". Without a camera, or when saving fails, it closes with no result data.
 */
public class CameraAty extends FinalActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
	@ViewInject(id = R.id.cameraView)
	SurfaceView cameraView;
	/**
	 * The click attribute names the method to call on tap, so it must match onClick's name.
	 */
	@ViewInject(click = "onClick", id = R.id.btn_shutter_camera)
	Button btn_shutter_camera;

	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		// open() throws RuntimeException when the camera is in use or cannot be reached; the catch
		// folds that into the same null path as a missing camera.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// open() gives null when the device has no back-facing camera.
		if (camera == null) {
			ToastUtils.ToastShort(this, "无法打开相机");
			finish();
			return;
		}
		// The preview starts only once the surface exists, in surfaceCreated; until then there is
		// nothing to draw on.
		cameraView.getHolder().addCallback(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shutter_camera:
			// One picture per screen; a second tap while saving is ignored.
			btn_shutter_camera.setEnabled(false);
			// No shutter or raw callbacks are passed; only the JPEG callback, this activity,
			// receives data.
			camera.takePicture(null, null, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		// Null when shared storage is unavailable, so the internal cache directory is used
		// instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		// Named from the current millisecond time, so two pictures share a name only if taken in
		// the same millisecond.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The inner finally closes the stream even when write fails, before the outer catch
			// shows the error toast.
			try {
				out.write(data);
			} finally {
				out.close();
			}
			Intent intent = new Intent();
			intent.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
		} catch (IOException e) {
			ToastUtils.ToastShort(this, "照片保存失败");
		}
		// Finishes in both cases; without setResult the caller gets RESULT_CANCELED and no data.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			ToastUtils.ToastShort(this, "无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// camera is null when onCreate gave up early, so the guard skips stop and release then.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
