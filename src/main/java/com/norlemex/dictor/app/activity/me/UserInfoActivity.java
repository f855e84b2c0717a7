/*
 * Shows a read-only profile built from the DictorUserInfo and optional DictorInfoBean passed as
 * extras, including the licence, title and ID images. "修改" opens UpdateUserInfoActivity with
 * request code 1. When that returns RESULT_OK with data, the profile is fetched again through
 * MidHander and the fields are redrawn by rerunning initView.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.bean.DictorUserInfo;
import com.norlemex.dictor.app.utils.DateUtils;
import com.norlemex.dictor.app.utils.MidHander;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends FinalActivity {

	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(id = R.id.name_edit)
	TextView name_edit;

	@ViewInject(id = R.id.gender_spinner)
	TextView gender_spinner;

	@ViewInject(id = R.id.birthday_text)
	TextView birthday_text;

	@ViewInject(id = R.id.age_text)
	TextView age_text;
	@ViewInject(id = R.id.mobile_text)
	TextView mobile_text;
	@ViewInject(id = R.id.address_text)
	TextView address_text;

	@ViewInject(id = R.id.user_icon_img)
	TextView userIcon;

	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;

	@ViewInject(click = "titlleOnClick", id = R.id.right_text)
	TextView right_text;

	@ViewInject(id = R.id.user_icon_layout)
	RelativeLayout user_icon_layout;

	@ViewInject(id = R.id.license_text)
	TextView license_text;

	@ViewInject(id = R.id.zhicheng_text)
	TextView zhicheng_text;

	@ViewInject(id = R.id.id_text)
	TextView id_text;

	/**
	 * Required: initView dereferences it without a null check, so the "userinfo" extra must be
	 * present.
	 */
	private DictorUserInfo useInfo;
	/**
	 * Optional; when it is absent the licence, title and ID images are not loaded.
	 */
	private DictorInfoBean dictorInfo;
	private FinalBitmap finalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		useInfo = (DictorUserInfo) getIntent().getSerializableExtra("userinfo");
		dictorInfo = (DictorInfoBean) getIntent().getSerializableExtra("dictorInfo");
		finalBitmap = FinalBitmap.create(this);
		// Any image load that fails through this shared FinalBitmap shows the default user icon.
		finalBitmap.configLoadfailImage(R.drawable.user_default_icon);
		initView();
	}

	private void initView() {
		// Only values starting with "http" are loaded, so other icon strings leave the view as the
		// layout defines it.
		if (useInfo.getUserIcon() != null && useInfo.getUserIcon().startsWith("http")) {
			finalBitmap.display(userIcon, useInfo.getUserIcon());
		}
		name_edit.setText(useInfo.getFullName() !=null ? useInfo.getFullName():"");

		// 性别为数值，1 表示女
		if (useInfo.getGender() == 1) {
			gender_spinner.setText("女");
		} else {
			gender_spinner.setText("男");
		}

		if (useInfo.getBirtherday() != null) {

			// Same conversion as in the edit screen: the string is parsed as a long and formatted,
			// and a non-numeric value throws.
			String date = DateUtils.getStringDate(Long.parseLong(useInfo.getBirtherday()));
			birthday_text.setText(date);
		}

		address_text.setText(useInfo.getAddress());

		if (dictorInfo != null) {
			finalBitmap.display(license_text, dictorInfo.getLicenseUrl());
			finalBitmap.display(zhicheng_text, dictorInfo.getTitleUrl());
			finalBitmap.display(id_text, dictorInfo.getIdUrl());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Request code 1 is the one used by goUpdateUserInfo.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				getUserInfoData();
			}
		}
	}

	private void getUserInfoData() {
		MidHander.getDictorInfo(UserInfoActivity.this, new AjaxCallBack<DictorInfoBean>() {
			@Override
			public void onSuccess(DictorInfoBean t) {
				// Only the user part is replaced; dictorInfo keeps its value from the Intent, so
				// initView redraws the same three images.
				useInfo = t.getDictorUserInfo();
				initView();
			}
		});
	}

	@Override
	public void initTitleView() {
		title_text.setText("个人信息");
		// The right title button is shown only on this screen and leads to the edit form.
		right_text.setText("修改");
		right_text.setVisibility(View.VISIBLE);
	}

	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			goUpdateUserInfo();
			break;
		case R.id.left_text:
			finish();
			break;
		}

	}

	private void goUpdateUserInfo() {
		Intent intent = new Intent(this, UpdateUserInfoActivity.class);
		intent.putExtra("userinfo", useInfo);
		// The current useInfo is passed, so after a refresh the edit form starts from the reloaded
		// data.
		startActivityForResult(intent, 1);
	}
}
