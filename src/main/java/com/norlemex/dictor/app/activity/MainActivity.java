/*
 * Runs the app's home screen: four child activities are started inside this activity group, their
 * windows become the pages of a ViewPager, and four bottom tabs select and highlight those pages
 * by a shared index. At creation it also starts push and update checks, loads the doctor profile
 * asynchronously to decide whether the banner under available_layout appears, and registers a
 * receiver whose broadcasts set unread badges on three tabs. Tab clicks, the top-right popup menu
 * and swipes past the second page all send a logged-out user to the login screen. initButtons must
 * run before onSelectButton, which indexes the arrays it fills.
 */
package com.norlemex.dictor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;
import com.norlemex.afinal.FinalActivityGroup;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.dictor.app.ActivityUtils;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.activity.done.DoneActivity;
import com.norlemex.dictor.app.activity.me.DictorInfoActivity;
import com.norlemex.dictor.app.activity.me.FeedbacActivity;
import com.norlemex.dictor.app.activity.me.MineActivity;
import com.norlemex.dictor.app.activity.me.UserInfoActivity;
import com.norlemex.dictor.app.activity.request.RequestActivity;
import com.norlemex.dictor.app.activity.totreatment.ToTreatmentActivity;
import com.norlemex.dictor.app.activity.user.LoginActivity;
import com.norlemex.dictor.app.activity.user.Register2Activity;
import com.norlemex.dictor.app.adapter.MViewPagerAdapter;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.utils.MidHander;
import com.norlemex.dictor.app.utils.ShareUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

import java.util.ArrayList;

public class MainActivity extends FinalActivityGroup {
	@ViewInject(id = R.id.viewPager)
	ViewPager viewPager;

	@ViewInject(id = R.id.today_text)
	TextView today_text;
	@ViewInject(id = R.id.todo_text)
	TextView todo_text;
	@ViewInject(id = R.id.mine_text)
	TextView mine_text;
	@ViewInject(id = R.id.request_text)
	TextView request_text;

	@ViewInject(id = R.id.request_img)
	ImageView request_img;
	@ViewInject(id = R.id.today_img)
	ImageView today_img;
	@ViewInject(id = R.id.todo_img)
	ImageView todo_img;
	@ViewInject(id = R.id.mine_img)
	ImageView mine_img;

	@ViewInject(id = R.id.request_layout, click = "onClick")
	RelativeLayout request_layout;
	@ViewInject(id = R.id.today_layout, click = "onClick")
	RelativeLayout today_layout;
	@ViewInject(id = R.id.todo_layout, click = "onClick")
	RelativeLayout todoBtn;
	@ViewInject(id = R.id.mine_layout, click = "onClick")
	LinearLayout mineBtn;

	@ViewInject(id = R.id.today_message_layout)
	RelativeLayout today_message_layout;
	@ViewInject(id = R.id.request_message_layout)
	RelativeLayout request_message_layout;
	@ViewInject(id = R.id.todo_message_layout)
	RelativeLayout todo_message_layout;

	@ViewInject(id = R.id.today_message_text)
	TextView today_message_text;
	@ViewInject(id = R.id.request_message_text)
	TextView request_message_text;
	@ViewInject(id = R.id.todo_message_text)
	TextView todo_message_text;

	private TextView[] textviews = new TextView[4];
	private ImageView[] Images = new ImageView[4];

	/**
	 * Highlighted icon per tab index, parallel to imgRes; both must keep the same length and order
	 * as textviews and Images.
	 */
	private int[] imgResEd = { R.drawable.main_message_ed,
			R.drawable.main_find_exp_ed, R.drawable.main_patient_ed,
			R.drawable.main_me_ed };

	private int[] imgRes = { R.drawable.main_message, R.drawable.main_find_exp,
			R.drawable.main_patient, R.drawable.main_me };

	private ArrayList<View> fragmentList = new ArrayList<View>();

	@ViewInject(id = R.id.right_text, click = "onClick")
	TextView right_text;

	@ViewInject(id = R.id.title_text, click = "onClick")
	TextView title_text;

	@ViewInject(id = R.id.available_layout, click = "onClick")
	LinearLayout available_layout;

	@ViewInject(id = R.id.available_text)
	TextView available_text;

	private boolean isFirstLoad = true;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String type = intent.getStringExtra("type");
				int count = intent.getIntExtra("count", 0);
				if ("today".equals(type)) {
					if (count > 0) {
						today_message_text.setText(count + "");
						today_message_layout.setVisibility(View.VISIBLE);
					} else {
						today_message_text.setText(count + "");
						today_message_layout.setVisibility(View.GONE);
					}
				} else if ("request".equals(type)) {
					if (count > 0) {
						request_message_layout.setVisibility(View.VISIBLE);
						request_message_text.setText(count + "");
					} else {
						request_message_layout.setVisibility(View.GONE);
						request_message_text.setText(count + "");
					}

				} else if ("done".equals(type)) {
					if (count > 0) {
						todo_message_layout.setVisibility(View.VISIBLE);
						todo_message_text.setText(count + "");
					} else {
						todo_message_layout.setVisibility(View.GONE);
						todo_message_text.setText(count + "");
					}
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityUtils.addExitActivity(this);
		PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).enable();
		initUserInfo();
		initViewPager();
		initButtons();
		registerBroadcastReceiver();
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(MainActivity.this);
		// Opens on the Mine page. The page-change listener is already attached, so moving to page
		// 3 sends a logged-out user to login, and the pager snaps back to lastItem, which is 0 at
		// start.
		onSelectButton(3);
	}

	/**
	 * Profile from the last successful load. It is null before the first response or when the
	 * server returned none, and the menu, profile, user-info and registration actions read it.
	 */
	private DictorInfoBean dictorInfoBean;

	/**
	 * The loading dialog appears only on the first call. Later calls, such as after returning from
	 * UserInfoActivity, refresh silently because isFirstLoad is cleared as soon as the request is sent,
	 * not when it completes.
	 */
	private void initUserInfo() {
		final FinalDialog dialog = FinalDialog.getInstance(MainActivity.this);
		if (isFirstLoad) {
			dialog.showloadDialog("数据加载中...");
		}
		dialog.setCancelable(false);
		MidHander.getDictorInfo(this, new AjaxCallBack<DictorInfoBean>() {

			@Override
			public void onSuccess(DictorInfoBean dictorInfo) {
				// The dialog was only shown on the first load, so later responses find it hidden
				// and skip cancelling it.
				if (dialog.isShowing()) {
					dialog.cannelProgressDialog();
				}
				dictorInfoBean = dictorInfo;
				// A null profile and status 1 both show the banner, and status 1 also replaces its
				// text. Any other status leaves the banner's visibility as it was.
				if (dictorInfo == null) {
					available_layout.setVisibility(View.VISIBLE);
				} else if (dictorInfo.getStatus() == 1) {
					available_layout.setVisibility(View.VISIBLE);
					available_text.setText("等待审核");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.cannelProgressDialog();
			}
		});
		isFirstLoad = false;
	}

	private void initButtons() {
		textviews[0] = request_text;
		textviews[1] = today_text;
		textviews[2] = todo_text;
		textviews[3] = mine_text;

		Images[0] = request_img;
		Images[1] = today_img;
		Images[2] = todo_img;
		Images[3] = mine_img;
	}

	/**
	 * Starts each child activity under a fixed id and takes its decor view as a page. The
	 * MineActivity intent carries dictorInfoBean only if the profile callback has already stored
	 * one by then.
	 */
	public void initViewPager() {
		fragmentList.clear();
		View view1 = getLocalActivityManager()
				.startActivity(
						"Module1",
						new Intent(MainActivity.this, ToTreatmentActivity.class))
				.getDecorView();
		View view2 = getLocalActivityManager().startActivity("Module2",
				new Intent(MainActivity.this, RequestActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		View view3 = getLocalActivityManager().startActivity("Module3",
				new Intent(MainActivity.this, DoneActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		Intent intent = new Intent(MainActivity.this, MineActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (dictorInfoBean != null) {
			intent.putExtra("dictorInfoBean", dictorInfoBean);
		}
		View view4 = getLocalActivityManager().startActivity("Module4", intent)
				.getDecorView();

		fragmentList.add(view2);
		fragmentList.add(view1);
		fragmentList.add(view3);
		fragmentList.add(view4);
		MViewPagerAdapter mViewPagerAdapter = new MViewPagerAdapter(fragmentList);
		viewPager.setAdapter(mViewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// pages after the second one need a logged-in user
				if (position > 1) {
					// For a logged-out user the swipe is undone by moving back to lastItem, which
					// only pages 0 and 1 ever update.
					if (UserInfoConfig.isLogined) {
						onSelectButton(position);
					} else {
						goLogin();
						onSelectButton(lastItem);
					}
				} else {
					onSelectButton(position);
					lastItem = position;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Last page, 0 or 1, reached without a login check; defaults to 0.
	 */
	private int lastItem;

	/**
	 * Moves the pager and recolours all four tabs. The matching index gets green text and its
	 * imgResEd icon, and every other tab gets gray text and its imgRes icon. position must be 0 to
	 * 3.
	 */
	private void onSelectButton(int position) {
		viewPager.setCurrentItem(position);

		for (int i = 0; i < 4; i++) {
			if (position == i) {
				textviews[i].setTextColor(getResources().getColor(
						R.color.green));
				Images[i].setImageResource(imgResEd[i]);
			} else {
				textviews[i].setTextColor(getResources()
						.getColor(R.color.gray));
				Images[i].setImageResource(imgRes[i]);
			}
		}
	}

	public void onClick(View v) {
		// While logged out, every bound click opens the login screen instead, including title_text
		// and ids the switch does not list.
		if (UserInfoConfig.isLogined) {
			switch (v.getId()) {
			case R.id.request_layout:
				onSelectButton(0);
				break;
			case R.id.today_layout:
				onSelectButton(1);
				break;
			case R.id.todo_layout:
				onSelectButton(2);
				break;
			case R.id.mine_layout:
				onSelectButton(3);
				break;
			case R.id.userinfo_layout:
				goUserInfo();
				break;
			case R.id.available_layout:
				goAvailable();
				break;
			case R.id.right_text:
				showMenuItems();
				break;
			}
		} else {
			goLogin();
		}
	}

	private PopupWindow pop;

	private void showMenuItems() {
		// Acts as a toggle: a tap on right_text while the popup shows closes it. Otherwise a new
		// popup with fresh listeners is built each time.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			return;
		} else {
			View view = LayoutInflater.from(this).inflate(
					R.layout.view_main_menu, null);
			// Full-screen and not focusable, so the inflated root covers the screen, and its own
			// click listener below dismisses the popup on a tap outside the items.
			pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);

			view.findViewById(R.id.help1_text).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainActivity.this,
									FeedbacActivity.class);
							startActivity(intent);
							pop.dismiss();
						}
					});

			view.findViewById(R.id.help2_text).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doPersonHelp();
							pop.dismiss();
						}
					});

			view.findViewById(R.id.share_text).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doShare();
							pop.dismiss();
						}
					});

			view.findViewById(R.id.user_info_text).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							goDictoryInfoActivity();

						}
					});
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			pop.showAsDropDown(right_text, 0, 20);
		}
	}

	/**
	 * 诊疗个人主页
	 * */
	private void goDictoryInfoActivity() {
		// Only a loaded profile whose status is not 1, the status that shows the waiting banner,
		// opens the detail page; otherwise a toast is shown.
		if (dictorInfoBean != null && dictorInfoBean.getStatus() != 1) {
			Intent intent = new Intent(MainActivity.this,
					DictorInfoActivity.class);
			intent.putExtra("dictorInfoBean", dictorInfoBean);
			startActivity(intent);
		} else {
			ToastUtils.ToastShort(this, "尚未审核通过,请等待审核通过");
		}
	}

	private void doShare() {
		ShareUtils share = new ShareUtils(MainActivity.this);
		share.setSnsPostListener(new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Only codes 200 and -101 produce a toast; other completion codes stay silent.
				if (eCode == 200) {
					ToastUtils.ToastShort(MainActivity.this, "分享成功");
				} else if (eCode == -101) {
					ToastUtils.ToastShort(MainActivity.this, "没有授权");
				}
			}
		});
		share.openShare();
	}

	private void doPersonHelp() {
		String number = "400-555-0100";
		// ACTION_CALL places the call directly rather than opening the dialer, which on Android
		// requires the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		startActivity(intent);
	}

	private void goUserInfo() {
		Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
		intent.putExtra("userinfo", dictorInfoBean.getDictorUserInfo());
		// Request code 1 is what onActivityResult checks before reloading the profile.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when UserInfoActivity returns OK with data. isFirstLoad is false by then,
		// so no loading dialog appears.
		if (data != null && requestCode == 1 && resultCode == RESULT_OK) {
			initUserInfo();
		}
	}

	private void goLogin() {
		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed; the activity finishes only when the confirm button of the exit
		// dialog is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FinalDialog.getInstance(MainActivity.this).showDialog("退出提示",
					"是否退出程序?", "确定", "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}
					});
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goAvailable() {
		Intent intent = new Intent(MainActivity.this, Register2Activity.class);
		// Uses the key doctorInfo, unlike the dictorInfoBean key used for the other screens, and
		// passes null when no profile has loaded.
		intent.putExtra("doctorInfo", dictorInfoBean);
		startActivity(intent);
	}

	/**
	 * Action that senders must set for the badge receiver to fire.
	 */
	public static final String MAIN_BROADCASTRECEIVER_ACTION = "com.norlemex.dictor.app.activity.MainActivity";

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MAIN_BROADCASTRECEIVER_ACTION);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void unRegisterBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		// Removes the receiver registered in onCreate before the parent tears the activity down.
		unRegisterBroadcastReceiver();
		super.onDestroy();
	}
}
