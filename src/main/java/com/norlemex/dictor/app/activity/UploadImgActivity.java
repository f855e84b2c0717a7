/*
 * Lets the user pick a picture from the gallery or capture one with the camera screen, previews it
 * in img_text, then uploads it and hands the outcome back to the caller. The chosen file location
 * is kept in path, which onActivityResult sets and upload reads. On success the server's response,
 * the typed description and the potion value from the launching intent are returned with
 * RESULT_OK, and the screen closes.
 */
package com.norlemex.dictor.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.camera.CameraAty;
import com.norlemex.dictor.app.net.CallBack;
import com.norlemex.dictor.app.net.UploadFileUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadImgActivity extends FinalActivity {

	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int TAKEPHONE = 2;

	@ViewInject(id = R.id.title_text)
	TextView title_text;

	@ViewInject(id = R.id.left_text, click = "titlleOnClick")
	TextView left_text;

	@ViewInject(id = R.id.img_text, click = "onClick")
	TextView img_text;

	@ViewInject(id = R.id.des_edit)
	EditText des_edit;

	@ViewInject(id = R.id.upload_btn, click = "onClick")
	Button upload_btn;

	private String path;
	/**
	 * Value copied from the launching intent, or 0 if absent, and echoed back unchanged in the
	 * result.
	 */
	int potion = -1;

	@Override
	public void initTitleView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_img);
		potion = getIntent().getIntExtra("potion", 0);

	}

	/**
	 * Dialog entries: index 0 opens the gallery and index 1 the camera screen, matching the which
	 * switch in uploadUserIcon.
	 */
	private String[] type = { "本地上传", "拍照上传" };

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_text:
			uploadUserIcon();
			break;
		case R.id.upload_btn:
			upload();
			break;
		}
	}

	private void uploadUserIcon() {

		FinalDialog dialog = FinalDialog.getInstance(UploadImgActivity.this);
		dialog.showListItemDialog(type, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					loadNativePhote();
					break;
				case 1:
					takePhone();
					break;
				}
			}
		});
	}

	private void loadNativePhote() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);
	}

	private void takePhone() {
		Intent intent = new Intent(UploadImgActivity.this, CameraAty.class);
		startActivityForResult(intent, TAKEPHONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent leaves path and the preview as they were.
		if (data != null) {
			if (requestCode == RESULT_LOAD_IMAGE) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					Uri selectedImage = data.getData();
					// The gallery returns a content Uri; querying the media store's DATA column
					// for it yields a file path.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					path = cursor.getString(columnIndex);
					cursor.close();

				}
			} else if (requestCode == TAKEPHONE) {
				// The camera screen returns the saved file location in its path extra.
				path = data.getStringExtra("path");
			}
			// Runs for both request codes once data is present and shows whatever path now holds.
			FinalBitmap.create(UploadImgActivity.this).display(img_text, path);
		}
	}

	private void upload() {
		List<Map<String, String>> params = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		// Upload parameters are a list of key/value maps; this single entry sends type=user along
		// with the file.
		map.put("key", "type");
		map.put("value", "user");
		params.add(map);
		UploadFileUtils uploadFileUtils = new UploadFileUtils(
				HttpConfig.getinstance().UPLOADFILE, params, path,
				new CallBack() {

					@Override
					public void scuess(String result) {
						ToastUtils.ToastShort(UploadImgActivity.this, "上传成功");
						Intent intent = new Intent();
						// result is the server's response text, returned as path alongside the
						// description and potion.
						intent.putExtra("path", result);
						intent.putExtra("desc", des_edit.getText().toString());
						intent.putExtra("potion", potion);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}

					// On failure the screen stays open.
					@Override
					public void faile() {
						ToastUtils.ToastShort(UploadImgActivity.this, "上传失败");
					}
				});
		uploadFileUtils.upload();
	}

	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		}
	}
}
