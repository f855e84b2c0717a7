/*
 * The personal-center screen: onCreate registers a receiver for MAIN_BROADCASTRECEIVER_ACTION and
 * requests the doctor's data through MidHander. Each successful reply is stored in dictor and
 * drawn by initInfo, and every broadcast of that action repeats the fetch. Row clicks open other
 * screens. The doctor-page and personal-settings entries are allowed only once data has loaded and
 * the status is not 1. The back key asks for confirmation before closing, and onDestroy
 * unregisters the receiver that onCreate registered.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.alarm.TiXingListActivity;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.bean.DictorUserInfo;
import com.norlemex.dictor.app.utils.MidHander;
import com.norlemex.dictor.app.utils.ToastUtils;

/**
 * 个人中心
 */
public class MineActivity extends FinalActivity {
	@ViewInject(id = R.id.no_text)
	TextView no_text;
	@ViewInject(id = R.id.user_icon_img)
	TextView user_icon_img;
	@ViewInject(id = R.id.name_text)
	TextView nameText;
	@ViewInject(id = R.id.good_at_text)
	TextView goodAtText;
	@ViewInject(id = R.id.sucess_count_text)
	TextView sucess_count_text;
	@ViewInject(id = R.id.redmind_count_text)
	TextView redmind_count_text;

	@ViewInject(id = R.id.ratingBar)
	RatingBar ratingBar;

	@ViewInject(click = "onClick", id = R.id.my_bill_layout)
	RelativeLayout my_bill_layout;

	@ViewInject(click = "onClick", id = R.id.my_info_layout)
	RelativeLayout my_info_layout;
	@ViewInject(click = "onClick", id = R.id.dictor_info_layout)
	RelativeLayout dictor_info_layout;
	@ViewInject(click = "onClick", id = R.id.doctor_info_layout)
	LinearLayout doctor_info_layout;

	@ViewInject(click = "onClick", id = R.id.person_setting_layout)
	RelativeLayout person_setting_layout;
	@ViewInject(click = "onClick", id = R.id.xiaofei_layout)
	RelativeLayout xiaofei_layout;
	@ViewInject(click = "onClick", id = R.id.setting_layout)
	RelativeLayout setting_layout;
	@ViewInject(click = "onClick", id = R.id.tixing_layout)
	RelativeLayout tixing_layout;
	@ViewInject(click = "onClick", id = R.id.userinfo_layout)
	RelativeLayout userinfo_layout;

	@ViewInject(click = "onClick", id = R.id.exit_btn)
	Button exit_btn;

	/**
	 * Both are null until the first fetch succeeds; from then on initInfo keeps userInfo non-null,
	 * falling back to an empty DictorUserInfo when there is no bean.
	 */
	private DictorUserInfo userInfo;
	private DictorInfoBean dictor;

	/**
	 * Action this screen listens for; any broadcast carrying it makes the screen re-request and
	 * redraw the doctor data.
	 */
	public static final String MAIN_BROADCASTRECEIVER_ACTION = "com.norlemex.dictor.app.activity.MineActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		// Registered here and unregistered in onDestroy, so refresh broadcasts are received for
		// the activity's whole lifetime, even while other screens are on top of it.
		registerBroadcastReceiver();

		getUserInfoData();

	}

	private void getUserInfoData() {
		// Only onSuccess is handled, so a failed request leaves dictor and the displayed values as
		// they were.
		MidHander.getDictorInfo(this, new AjaxCallBack<DictorInfoBean>() {
			@Override
			public void onSuccess(DictorInfoBean dictorInfoBean) {
				dictor = dictorInfoBean;
				initInfo();
			}

		});
	}

	private void initInfo() {
		if (dictor == null) {
			userInfo = new DictorUserInfo();
		} else {
			userInfo = dictor.getDictorUserInfo();
		}
		// Header views are written only when a bean exists; otherwise they keep their layout
		// defaults.
		if (dictor != null) {
			nameText.setText(dictor.getDictorUserInfo().getFullName());
			goodAtText.setText(dictor.getGoodAt());

			sucess_count_text.setText(dictor.getDictorOther().getSucessCount()
					+ "");
			redmind_count_text.setText(dictor.getDictorOther().getRemindCount()
					+ "");
			// As on the profile screen, the rating is the whole-number part of the recommendation
			// count.
			ratingBar.setRating(dictor.getDictorOther().getRecommendeCount().intValue());
			System.out.println(dictor.getDictorUserInfo().getUserIcon());
			FinalBitmap.create(this).display(user_icon_img,
					dictor.getDictorUserInfo().getUserIcon());
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_bill_layout:
			goMyBill();
			break;
		case R.id.dictor_info_layout:
			goUserInfo();
			break;
		case R.id.person_setting_layout:
			doPersonSetting();
			break;
		case R.id.xiaofei_layout:
			xiaofei();
			break;
		case R.id.setting_layout:
			goSetting();
			break;
		case R.id.tixing_layout:
			goTixingActivity();
			break;
		case R.id.doctor_info_layout:
			goDictoryInfoActivity();
			break;
		case R.id.exit_btn:
			MidHander.exitLogin(this);
			break;
		default:
			break;
		}
	}

	private void goMyBill() {
		Intent intent = new Intent(this, MyBillActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens settings only when a bean has loaded and its status is not 1; status 0, for example,
	 * opens the screen, while status 1, or no data yet, shows the wait-for-review toast.
	 */
	private void doPersonSetting() {
		if (dictor != null && dictor.getStatus() != 1) {
			Intent intent = new Intent(this, PersonSettingActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.ToastShort(this, "尚未审核通过,请等待审核通过");
		}
	}

	/**
	 * Clicked before the first fetch succeeds, both extras are null.
	 */
	private void goUserInfo() {
		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("userinfo", userInfo);
		intent.putExtra("dictorInfo", dictor);
		startActivityForResult(intent, 1);
	}

	private void goSetting() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Same gate as doPersonSetting; the loaded bean is passed under the key DictorInfoActivity
	 * reads.
	 */
	private void goDictoryInfoActivity() {
		if (dictor != null && dictor.getStatus() != 1) {
			Intent intent = new Intent(this, DictorInfoActivity.class);
			intent.putExtra("dictorInfoBean", dictor);
			startActivity(intent);
		} else {
			ToastUtils.ToastShort(this, "尚未审核通过,请等待审核通过");
		}
	}

	private void xiaofei() {

	}

	private void goTixingActivity() {
		Intent intent = new Intent(this, TiXingListActivity.class);
		startActivity(intent);
	}

	/**
	 * Each received broadcast starts a new fetch, which redraws the header when it succeeds.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("收到通知");
			getUserInfoData();
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(MAIN_BROADCASTRECEIVER_ACTION);
		registerReceiver(mBroadcastReceiver, intentfilter);
	}

	private void unRegisterBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		unRegisterBroadcastReceiver();
		super.onDestroy();
	}

	/**
	 * Returning true for the back key stops the default back handling, so the activity stays open
	 * until the dialog's listener calls finish; all other keys fall through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FinalDialog.getInstance(this).showDialog("退出提示", "是否退出程序?", "确定",
					"取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
