/*
 * Handles the second registration step, in which a doctor enters profile details and three
 * document photos for review. onCreate copies the extras from the previous step and pre-fills the
 * form from a DictorInfoBean when one is passed. Each photo slot sets currId and opens a
 * gallery-or-camera dialog. onActivityResult shows the chosen image in that slot, and upload sends
 * the file, storing the returned URL in the slot's field. The disease and area pickers return
 * their name and code through request codes 3 and 4. doSubmitData checks the text fields, and
 * register posts everything to SUBMIT_DICTORINFO.
 */
package com.norlemex.dictor.app.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.AreaListActivity;
import com.norlemex.dictor.app.activity.JibingListActivity;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.camera.CameraAty;
import com.norlemex.dictor.app.net.CallBack;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.net.UploadFileUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Register2Activity extends FinalActivity {

	/**
	 * Gallery and camera use request codes 1 and 2. The pickers use the literals 3 and 4 in
	 * goJiBingList and goAreaList, and onActivityResult tells results apart only by these values,
	 * so they must stay distinct.
	 */
	private static final int RESULT_LOAD_IMAGE = 1;

	private static final int TAKEPHONE = 2;

	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;
	@ViewInject(id = R.id.name_edit)
	EditText name_edit;
	@ViewInject(id = R.id.hospital_edit)
	EditText hospital_edit;
	@ViewInject(id = R.id.department_edit)
	EditText department_edit;
	@ViewInject(id = R.id.contact_mobile_edit)
	EditText contact_mobile_edit;
	@ViewInject(id = R.id.disease_text)
	TextView disease_text;
	@ViewInject(id = R.id.area_text)
	TextView area_text;
	@ViewInject(click = "onClick", id = R.id.disease_layout)
	RelativeLayout disease_layout;
	@ViewInject(click = "onClick", id = R.id.area_layout)
	RelativeLayout area_layout;
	@ViewInject(click = "onClick", id = R.id.id_photo_text)
	TextView id_photo_text;
	@ViewInject(click = "onClick", id = R.id.zhicheng_text)
	TextView zhicheng_text;
	@ViewInject(click = "onClick", id = R.id.id_text)
	TextView id_text;
	@ViewInject(click = "onClick", id = R.id.register_btn)
	Button register_btn;

	/**
	 * Copied from the intent extras in onCreate. mobile also pre-fills the contact number field.
	 */
	private String mobile;
	private String deviceToken;
	private String password;
	private String code;
	/**
	 * Path of the most recently picked or photographed image. onActivityResult sets it and upload
	 * reads it.
	 */
	private String path;
	// 1为执照，2为职称，3为身份证，默认为1
	private int currId = 1;

	private DictorInfoBean dictorInfoBean;

	/**
	 * Uploaded document URLs for the license, title and ID slots. Each stays null until initView
	 * fills it or an upload succeeds, and register sends whatever value it holds.
	 */
	private String license_url;
	private String zhicheng_url;
	private String id_url;

	/**
	 * Codes chosen in the area and disease pickers, or taken from the bean; both are sent with the
	 * submission.
	 */
	private String area_code;
	private String disease_code;

	/**
	 * Dialog options in order: index 0 opens the gallery and index 1 opens the camera, matching
	 * the switch in uploadIDPhoto.
	 */
	private String[] type = { "本地上传", "拍照上传" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		dictorInfoBean = (DictorInfoBean) getIntent().getSerializableExtra(
				"doctorInfo");
		mobile = getIntent().getStringExtra("mobile");
		deviceToken = getIntent().getStringExtra("deviceToken");
		password = getIntent().getStringExtra("password");
		code = getIntent().getStringExtra("code");

		// This pre-fill is overwritten by initView when a bean was passed.
		contact_mobile_edit.setText(mobile);

		initView();
	}

	/**
	 * Does nothing when no bean was passed. Otherwise it also stores the bean's codes and URLs, so
	 * a resubmission keeps the existing photos unless they are uploaded again.
	 */
	private void initView() {
		if (dictorInfoBean != null) {
			name_edit.setText(dictorInfoBean.getDictorUserInfo().getFullName());
			hospital_edit.setText(dictorInfoBean.getHospital());
			department_edit.setText(dictorInfoBean.getDepartment());
			contact_mobile_edit.setText(dictorInfoBean.getDictorUserInfo()
					.getContactMobile());
			disease_text.setText(dictorInfoBean.getGoodAt());
			area_text.setText(dictorInfoBean.getArea());

			FinalBitmap bitmap = FinalBitmap.create(this);
			bitmap.display(id_photo_text, dictorInfoBean.getLicenseUrl());
			bitmap.display(zhicheng_text, dictorInfoBean.getTitleUrl());
			bitmap.display(id_text, dictorInfoBean.getIdUrl());

			area_code = dictorInfoBean.getAreaCode();
			disease_code = dictorInfoBean.getGoodAtCode();
			license_url = dictorInfoBean.getLicenseUrl();
			zhicheng_url = dictorInfoBean.getTitleUrl();
			id_url = dictorInfoBean.getIdUrl();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn:
			doSubmitData();
			break;
		case R.id.disease_layout:
			goJiBingList();
			break;
		case R.id.area_layout:
			goAreaList();
			break;
		case R.id.id_photo_text:
			uploadIDPhoto(1);
			break;
		case R.id.zhicheng_text:
			uploadIDPhoto(2);
			break;
		case R.id.id_text:
			uploadIDPhoto(3);
			break;
		}
	}

	/**
	 * Only the four text fields are required here; photos, area and disease can still be empty.
	 * Focus moves to the first empty field so the user lands where input is missing.
	 */
	private void doSubmitData() {
		String name = name_edit.getText().toString();
		String hospital = hospital_edit.getText().toString();
		String department = department_edit.getText().toString();
		String contact_mobile = contact_mobile_edit.getText().toString();

		if ("".equals(name)) {
			name_edit.requestFocus();
			ToastUtils.ToastShort(this, "请输入姓名");
		} else if ("".equals(hospital)) {
			hospital_edit.requestFocus();
			ToastUtils.ToastShort(this, "请输入医院名称");
		} else if ("".equals(department)) {
			department_edit.requestFocus();
			ToastUtils.ToastShort(this, "请输入科室");
		} else if ("".equals(contact_mobile)) {
			contact_mobile_edit.requestFocus();
			ToastUtils.ToastShort(this, "请输入联系人手机号码");
		} else {
			register();
		}
	}

	/**
	 * Reads the text fields again and adds the stored URLs and codes, null ones included. The
	 * request goes through getResultWithKey instead of getResult.
	 */
	private void register() {
		AjaxParams params = new AjaxParams();
		String name = name_edit.getText().toString();
		String hospital = hospital_edit.getText().toString();
		String department = department_edit.getText().toString();
		String contact_mobile = contact_mobile_edit.getText().toString();

		params.put("name", name);
		params.put("hospital", hospital);
		params.put("department", department);
		params.put("contact_mobile", contact_mobile);
		params.put("license_url", license_url);
		params.put("title_url", zhicheng_url);
		params.put("id_url", id_url);
		params.put("area_code", area_code);
		params.put("good_at_code", disease_code);
		NetUtils.getIntence(this).getResultWithKey(
				HttpConfig.getinstance().SUBMIT_DICTORINFO, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String response) {
						ToastUtils.ToastShort(Register2Activity.this,
								"提交成功,请等待工作人员联系");
						finish();
					}
				});
	}

	// 上传证件照
	private void uploadIDPhoto(int id) {
		// currId is set now and read again when the pick result arrives; the upload keeps the
		// slot it started with.
		currId = id;
		FinalDialog dialog = FinalDialog.getInstance(this);
		dialog.showListItemDialog(type, new DialogInterface.OnClickListener() {
			// which follows the order of type: 0 opens the gallery and 1 opens the camera.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					loadNativePhote();
					break;
				case 1:
					takePhone(id);
					break;
				}
			}
		});
	}

	// 从本地加载照片
	private void loadNativePhote() {
		// Picks an image from external media storage; the result comes back to onActivityResult
		// under RESULT_LOAD_IMAGE.
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	// 照相
	private void takePhone(int id) {
		Intent intent = new Intent(this, CameraAty.class);
		// The result comes back under TAKEPHONE, and onActivityResult reads the file location from
		// its "path" extra.
		startActivityForResult(intent, TAKEPHONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, such as a cancelled pick, is ignored for every request code. Only
		// the gallery branch also checks resultCode.
		if (data != null) {
			if (requestCode == RESULT_LOAD_IMAGE) {
				if (resultCode == RESULT_OK && null != data) {
					Uri selectedImage = data.getData();
					// Queries the DATA column to turn the content Uri into a file path, reading
					// the first row.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						path = cursor.getString(columnIndex);
						cursor.close();
						// currId chooses which view shows the preview. For example, tapping
						// zhicheng_text sets currId to 2, so the picked image appears there before
						// upload runs.
						if (currId == 1) {
							FinalBitmap finalBitmap = FinalBitmap.create(this);
							finalBitmap.display(id_photo_text, path);
						} else if (currId == 2) {
							FinalBitmap finalBitmap = FinalBitmap.create(this);
							finalBitmap.display(zhicheng_text, path);
						} else if (currId == 3) {
							FinalBitmap finalBitmap = FinalBitmap.create(this);
							finalBitmap.display(id_text, path);
						}
						upload();
					}
				}
			} else if (requestCode == TAKEPHONE) {
				path = data.getStringExtra("path");
				if (currId == 1) {
					FinalBitmap finalBitmap = FinalBitmap.create(this);
					finalBitmap.display(id_photo_text, path);
				} else if (currId == 2) {
					FinalBitmap finalBitmap = FinalBitmap.create(this);
					finalBitmap.display(zhicheng_text, path);
				} else if (currId == 3) {
					FinalBitmap finalBitmap = FinalBitmap.create(this);
					finalBitmap.display(id_text, path);
				}
				upload();
			} else if (requestCode == 3) {
				String name = data.getStringExtra("area");
				String code = data.getStringExtra("code");
				disease_code = code;
				disease_text.setText(name);
			} else if (requestCode == 4) {
				String name = data.getStringExtra("area");
				String code = data.getStringExtra("code");
				area_code = code;
				area_text.setText(name);
			}
		}
	}

	/**
	 * Sends the file at path with one form field, type=user, given as a list of key/value maps.
	 */
	private void upload() {
		List<Map<String, String>> params = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "type");
		map.put("value", "user");
		params.add(map);
		// Copied here because currId changes if another slot is tapped before this upload
		// finishes.
		final int slot = currId;
		new UploadFileUtils(HttpConfig.getinstance().UPLOADFILE, params, path,
				new CallBack() {

					@Override
					public void scuess(String result) {
						// The returned URL goes into the slot chosen when the upload started. Any
						// other value falls back to the license slot.
						if (slot == 1) {
							license_url = result;
						} else if (slot == 2) {
							zhicheng_url = result;
						} else if (slot == 3) {
							id_url = result;
						} else {
							license_url = result;
						}
					}

					@Override
					public void faile() {
						// On failure only a toast is shown, and the slot's URL field keeps its
						// earlier value.
						ToastUtils.ToastShort(Register2Activity.this, "上传失败");
					}
				}).upload();
	}

	private void goAreaList() {
		Intent intent = new Intent(this, AreaListActivity.class);
		// The literal 4 must match the area branch in onActivityResult.
		startActivityForResult(intent, 4);
	}

	private void goJiBingList() {
		Intent intent = new Intent(this, JibingListActivity.class);
		startActivityForResult(intent, 3);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause keep the analytics page visits paired.
		MobclickAgent.onPageStart(getClass().getName()); // 友盟，已使用的Activity
															// 记录开始
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName()); // 友盟，已使用的Activity
														// 记录结束
		MobclickAgent.onPause(this);
	}

	@Override
	public void initTitleView() {
		title_text.setText("专家审核");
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
