/*
 * Shows a two-page welcome guide in a ViewPager with two indicator dots. Both pages inflate the
 * same layout with different backgrounds, and only the second reveals the start button. Page
 * changes drive selectItem, which keeps exactly one dot highlighted. The "from" extra decides
 * where the start button leads, and onResume and onPause report page timing to Umeng analytics.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.user.LoginActivity;
import com.norlemex.dictor.app.adapter.MViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * 引导页
 * */
public class DaoHangActivity extends FinalActivity {
	@ViewInject(id = R.id.viewPager)
	ViewPager viewPager;
	// 指示点
	@ViewInject(id = R.id.point1_img)
	ImageView point1_img;
	@ViewInject(id = R.id.point2_img)
	ImageView point2_img;

	private List<View> listViews;
	private MViewPagerAdapter mViewPagerAdapter;

	/**
	 * Indexed by page position; its length has to match the number of pages in listViews, here
	 * two.
	 */
	private ImageView[] pointImgs = new ImageView[2];

	// 欢迎页的UI
	@ViewInject(id = R.id.guide_layout)
	RelativeLayout guide_layout;
	@ViewInject(id = R.id.foot_layout)
	RelativeLayout foot_layout;

	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daohang);
		this.from = getIntent().getStringExtra("from");
		initViewPage();

	}


	/*
	 * 添加显示的View
	 * */
	private void initViewPage() {
		listViews = new ArrayList<View>();

		View view1 = LayoutInflater.from(this).inflate(R.layout.view_load_page, null);
		view1.setBackgroundResource(R.drawable.wecome1);
		listViews.add(view1);

		View view2 = LayoutInflater.from(this).inflate(R.layout.view_load_page, null);
		view2.setBackgroundResource(R.drawable.wecome2);
		listViews.add(view2);
		Button start_use_btn = (Button) view2.findViewById(R.id.start_use_btn);
		start_use_btn.setVisibility(View.VISIBLE);

		start_use_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no "from" extra the button opens the login screen; with one it just closes
				// the guide, returning to the screen that started it.
				if (from == null) {
					goMain();
				} else {
					finish();
				}

			}
		});

		mViewPagerAdapter = new MViewPagerAdapter(listViews);
		viewPager.setAdapter(mViewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The dots must be stored before selectItem(0) runs, or it would dereference empty slots.
		pointImgs[0] = point1_img;
		pointImgs[1] = point2_img;
		selectItem(0);
	}
	
	/*
	 * 跳转到登录页面
	 * */
	private void goMain() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so pressing back on the login screen
		// does not return here.
		finish();
	}

	/*
	 * 设置指示点的选中状态
	 * */
	private void selectItem(int position) {
		// For position 1, dot 0 gets the unselected drawable and dot 1 the selected one.
		for (int i = 0; i < pointImgs.length; i++) {
			if (position == i) {
				pointImgs[i].setBackgroundResource(R.drawable.page_selected_icon);
			} else {
				pointImgs[i].setBackgroundResource(R.drawable.page_select_icon);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each page start here is matched by a page end in onPause under the same class name.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

}
