/*
 * Lets a signed-in user edit their profile: it fills a form from the DictorUserInfo passed in the
 * "userinfo" extra, then posts the edited fields to the UPDATE_DICTOR_USERINFO endpoint. A new
 * avatar is chosen from the gallery or from CameraAty, and comes back through onActivityResult. It
 * is then uploaded at once, and the returned string is kept in netPath so that saveUserInfo can
 * send it as user_icon. On a successful save the screen returns RESULT_OK, broadcasts
 * MineActivity's action and closes.
 */
package com.norlemex.dictor.app.activity.me;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.DictorUserInfo;
import com.norlemex.dictor.app.camera.CameraAty;
import com.norlemex.dictor.app.net.CallBack;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.net.UploadFileUtils;
import com.norlemex.dictor.app.utils.DateUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 修改个人信息
 */
public class UpdateUserInfoActivity extends FinalActivity {

	@ViewInject(id = R.id.title_text)
	TextView title_text;

	@ViewInject(id = R.id.name_edit)
	EditText name_edit;

	@ViewInject(id = R.id.gender_spinner)
	Spinner gender_spinner;

	/**
	 * A click on this field opens the date picker rather than free typing, through the click
	 * binding to onClick.
	 */
	@ViewInject(click = "onClick", id = R.id.birthday_text)
	EditText birthday_text;

	@ViewInject(id = R.id.mail_edit)
	EditText mail_edit;

	@ViewInject(id = R.id.address_edit)
	EditText address_edit;

	/**
	 * The avatar image is loaded into this view with FinalBitmap, both from the incoming user info
	 * and after each successful upload.
	 */
	@ViewInject(id = R.id.user_icon_img)
	TextView userIcon;

	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;

	@ViewInject(click = "onClick", id = R.id.save_btn)
	Button save_btn;

	@ViewInject(click = "onClick", id = R.id.user_icon_layout)
	RelativeLayout user_icon_layout;

	private ArrayAdapter<String> adapter;

	private DictorUserInfo useInfo;

	/**
	 * These request codes tell the two image sources apart in onActivityResult.
	 */
	private static final int RESULT_LOAD_IMAGE = 1;

	private static final int TAKEPHONE = 2;

	/**
	 * Local file path of the image about to be uploaded, set in onActivityResult just before
	 * upload() reads it.
	 */
	private String path;
	/**
	 * Result of the last successful upload in this screen, sent as user_icon on save; it stays
	 * null if no upload has succeeded.
	 */
	private String netPath;

	/**
	 * The order matters: the dialog's "which" index 0 opens the gallery and 1 opens the camera
	 * screen.
	 */
	private String type[] = { "本地上传", "拍照上传" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_update);
		// This may be null, in which case initView fills nothing and the spinner gets no adapter.
		useInfo = (DictorUserInfo) getIntent().getSerializableExtra("userinfo");
		initView();
	}

	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, hence the +1; picking 5 March 2020 gives
			// "2020.3.5", with no zero padding.
			String date = new StringBuilder().append(myyear).append(".").append((monthOfYear + 1)).append(".")
					.append(dayOfMonth).toString();

			birthday_text.setText(date);
		}
	};

	private void initView() {
		if (useInfo != null) {
			FinalBitmap.create(this).display(userIcon, useInfo.getUserIcon());
			name_edit.setText(useInfo.getFullName());
			String[] mItems = { "男", "女" };
			adapter = new ArrayAdapter<String>(UpdateUserInfoActivity.this, R.layout.adapter_simple_spinner_dropdown_item, mItems);
			gender_spinner.setAdapter(adapter);
			// Gender code 1 selects index 1 ("女"); any other code selects "男". This matches the
			// position sent back in saveUserInfo.
			if (useInfo.getGender() == 1) {
				gender_spinner.setSelection(1);
			} else {
				gender_spinner.setSelection(0);
			}
			if (useInfo.getBirtherday() != null) {
				// The stored birthday is parsed as a long and formatted by DateUtils; a
				// non-numeric string would throw NumberFormatException.
				birthday_text.setText(DateUtils.getStringDate(Long.parseLong(useInfo.getBirtherday())));
			}

			address_edit.setText(useInfo.getAddress());
		}
	}

	/**
	 * This is the click target named by the ViewInject click attributes above, so it dispatches on
	 * the view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改用户图标
		case R.id.user_icon_layout:
			uploadUserIcon();
			break;
		case R.id.birthday_text:
			showDateDialog();
			break;
		case R.id.save_btn:
			saveUserInfo();
			break;
		}
	}

	private void uploadUserIcon() {
		FinalDialog dialog = FinalDialog.getInstance(this);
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

	private void showDateDialog() {
		// The picker opens on today's date.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期
		int year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		int month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
		int day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天

		DatePickerDialog dpd = new DatePickerDialog(UpdateUserInfoActivity.this, Datelistener, year, month, day);// 创建DatePickerDialog对象
		dpd.show();// 显示DatePickerDialog组件
	}

	private void loadNativePhote() {
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	private void takePhone() {
		Intent intent = new Intent(this, CameraAty.class);
		intent.putExtra("type", "user");
		startActivityForResult(intent, TAKEPHONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no returned Intent, nothing is processed and only the superclass is informed.
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			if (requestCode == RESULT_LOAD_IMAGE) {
				// Only the gallery branch checks RESULT_OK; the camera branch relies on the "path"
				// extra alone.
				if (resultCode == RESULT_OK) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// This resolves the picked content URI to a file path through the MediaStore
					// DATA column. It assumes the query returns a cursor with at least one row.
					Cursor cursor = UpdateUserInfoActivity.this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					path = cursor.getString(columnIndex);
					cursor.close();
					upload();
				}
			} else if (requestCode == TAKEPHONE) {
				path = data.getStringExtra("path");
				upload();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 上传图片
	 */
	private void upload() {

		// Extra form fields for the upload, each a map with "key" and "value"; here a single
		// field, type=user.
		List<Map<String, String>> params = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();

		map.put("key", "type");
		map.put("value", "user");

		params.add(map);

		UploadFileUtils utils = new UploadFileUtils(HttpConfig.getinstance().UPLOADFILE, params, path, new CallBack() {

			@Override
			public void scuess(String result) {
				// Keeping the server's reply here is what links the upload to a later save.
				netPath = result;
				FinalBitmap.create(UpdateUserInfoActivity.this).display(userIcon, netPath);
			}

			@Override
			public void faile() {
				ToastUtils.ToastShort(UpdateUserInfoActivity.this, "上传失败");
			}
		});

		utils.upload();
	}

	/**
	 * 保存修改信息
	 */
	private void saveUserInfo() {
		AjaxParams params = new AjaxParams();
		params.put("full_name", name_edit.getText().toString());
		// The text is sent exactly as displayed: either the DateUtils format from initView or the
		// "y.m.d" string from the picker.
		params.put("birtherday", birthday_text.getText().toString());
		params.put("user_icon", netPath);
		// Spinner position 0 = 男 and 1 = 女, so the position doubles as the gender code.
		params.put("gender", gender_spinner.getSelectedItemPosition() + "");
		params.put("address", address_edit.getText().toString());
		NetUtils.getIntence(UpdateUserInfoActivity.this).getResultWithKey(HttpConfig.getinstance().UPDATE_DICTOR_USERINFO, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				ToastUtils.ToastShort(UpdateUserInfoActivity.this, "修改成功");
				// A non-null Intent is returned so that UserInfoActivity's data != null check
				// passes and it reloads the profile.
				setResult(RESULT_OK, new Intent());
				sendToMe();
				finish();
			}
		});
	}

	private void sendToMe() {
		// Broadcasts MineActivity's action, so receivers registered for it learn that the profile
		// changed.
		Intent intent = new Intent(MineActivity.MAIN_BROADCASTRECEIVER_ACTION);
		sendBroadcast(intent);
	}

	@Override
	public void initTitleView() {
		title_text.setText("用户信息");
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
