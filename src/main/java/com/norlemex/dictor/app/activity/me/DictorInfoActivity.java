/*
 * Shows one doctor's profile, read from the serialized "dictorInfoBean" Intent extra, as a header
 * of name, specialty, counts and rating above a four-page ViewPager of base info, articles, albums
 * and patient comments, switched by four tab buttons. onCreate runs initView, initButtons and
 * initViewPager in that order, and each of them reads the dictorInfoBean field. Tapping the right
 * title text opens UpdateDictorInfoActivity with request code 1. A RESULT_OK reply from it makes
 * the screen fetch a fresh bean through MidHander and rerun all three init methods. The sure
 * button hands RESULT_OK back to whichever screen started this one.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.dictor.app.activity.ArticleActivity;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.ShowImageActivity;
import com.norlemex.dictor.app.adapter.AlbumAdapter;
import com.norlemex.dictor.app.adapter.ArticleAdapter;
import com.norlemex.dictor.app.adapter.CommentAdapter;
import com.norlemex.dictor.app.adapter.MViewPagerAdapter;
import com.norlemex.dictor.app.bean.Album;
import com.norlemex.dictor.app.bean.Article;
import com.norlemex.dictor.app.bean.Comment;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.utils.MidHander;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生详情
 */
public class DictorInfoActivity extends FinalActivity {

	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "onClick", id = R.id.left_text)
	TextView left_text;
	@ViewInject(click = "onClick", id = R.id.right_text)
	TextView rightText;
	@ViewInject(id = R.id.user_icon_img)
	TextView user_icon_img;
	@ViewInject(id = R.id.name_text)
	TextView nameText;
	@ViewInject(id = R.id.good_at_text)
	TextView goodAtText;
	@ViewInject(id = R.id.tuijian_count_text)
	TextView tuijian_count_text;
	@ViewInject(id = R.id.sucess_count_text)
	TextView sucess_count_text;
	@ViewInject(id = R.id.redmind_count_text)
	TextView redmind_count_text;

	@ViewInject(id = R.id.ratingBar)
	RatingBar ratingBar;

	@ViewInject(click = "onClick", id = R.id.baseInfo_btn)
	Button baseInfo_btn;
	@ViewInject(click = "onClick", id = R.id.experts_article_btn)
	Button experts_article_btn;
	@ViewInject(click = "onClick", id = R.id.experts_style_btn)
	Button experts_style_btn;
	@ViewInject(click = "onClick", id = R.id.patient_share_btn)
	Button patient_share_btn;

	/**
	 * Tab buttons indexed to match the pager's page order 0 to 3; selectItem walks every slot, so
	 * initButtons must fill all four before any page-change or tab click reaches it.
	 */
	private Button[] buttons = new Button[4];

	@ViewInject(id = R.id.viewPager)
	ViewPager viewPager;
	@ViewInject(click = "onClick", id = R.id.sure_btn)
	Button sure_btn;

	/**
	 * Pages handed to MViewPagerAdapter; cleared at the top of initViewPager so a rebuild after
	 * editing holds four pages again rather than eight.
	 */
	private List<View> list = new ArrayList<View>();

	private DictorInfoBean dictorInfoBean;

	/**
	 * Backing lists for the three page adapters, each cleared and refilled from the current bean
	 * on every initViewPager call.
	 */
	private List<Article> articleList = new ArrayList<Article>();
	private List<Album> dictorStyleList = new ArrayList<Album>();
	private List<Comment> shareList = new ArrayList<Comment>();

	private ArticleAdapter dictorExpertsArticleAdapter;
	private AlbumAdapter dictorExpertsStyleAdapter;
	private CommentAdapter dictorPatientShareAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictor_info);
		// Precondition: the launching Intent must carry this extra, because initView reads its
		// getters straight away without a null check.
		dictorInfoBean = (DictorInfoBean) getIntent().getSerializableExtra(
				"dictorInfoBean");

		initView();

		initButtons();

		initViewPager();
	}

	private void initButtons() {
		buttons[0] = baseInfo_btn;
		buttons[1] = experts_article_btn;
		buttons[2] = experts_style_btn;
		buttons[3] = patient_share_btn;
	}

	private void initView() {
		nameText.setText(dictorInfoBean.getDictorUserInfo().getFullName());
		goodAtText.setText(dictorInfoBean.getGoodAt());

		// The counts are boxed numbers (intValue is called on one below), turned into display text
		// by concatenating an empty string.
		tuijian_count_text.setText(dictorInfoBean.getDictorOther()
				.getRecommendeCount() + "");
		sucess_count_text.setText(dictorInfoBean.getDictorOther()
				.getSucessCount() + "");
		redmind_count_text.setText(dictorInfoBean.getDictorOther()
				.getRemindCount() + "");
		// The rating takes the whole-number part of the recommendation count, so a count of 4 sets
		// a rating of 4.0.
		ratingBar
				.setRating(dictorInfoBean.getDictorOther().getRecommendeCount().intValue());
		// The image is loaded only when the icon value is not the empty string; a null value also
		// passes this test, because "".equals(null) is false.
		if (!"".equals(dictorInfoBean.getDictorUserInfo().getUserIcon())) {
			FinalBitmap.create(this).display(user_icon_img,
					dictorInfoBean.getDictorUserInfo().getUserIcon());
		}
		title_text.setText(dictorInfoBean.getDictorUserInfo().getFullName()
				+ "的主页");
		// The right title text acts as the edit button; its clicks go through onClick to
		// goUpdateDicUserInfo.
		rightText.setText("修改");
		rightText.setVisibility(View.VISIBLE);
		rightText.setBackgroundResource(R.drawable.button_bg_selector);
		rightText.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Builds the four pages in the same order as the buttons array, so page index and tab index
	 * always agree; public, and called again after an edit returns.
	 */
	public void initViewPager() {
		list.clear();
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.view_dictor_base_info, null);
		TextView title1_text = (TextView) view1.findViewById(R.id.title1_text);
		title1_text.setText(dictorInfoBean.getTitle1());
		TextView title2_text = (TextView) view1.findViewById(R.id.title2_text);
		title2_text.setText(dictorInfoBean.getTitle2());
		TextView title3_text = (TextView) view1.findViewById(R.id.title3_text);
		title3_text.setText(dictorInfoBean.getTitle3());
		TextView position_text = (TextView) view1
				.findViewById(R.id.position_text);
		position_text.setText(dictorInfoBean.getPosition());
		TextView department_text = (TextView) view1
				.findViewById(R.id.department_text);
		department_text.setText(dictorInfoBean.getDepartment());
		TextView hospital_text = (TextView) view1
				.findViewById(R.id.hospital_text);
		hospital_text.setText(dictorInfoBean.getHospital());
		TextView introduction_text = (TextView) view1
				.findViewById(R.id.introduction_text);
		introduction_text.setText(dictorInfoBean.getIntroduction());
		TextView achievement_text = (TextView) view1
				.findViewById(R.id.achievement_text);
		achievement_text.setText(dictorInfoBean.getAchievement());

		articleList.clear();
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.view_dictor_experts_article, null);
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) view2
				.findViewById(R.id.pullToRefreshListView);
		final ListView listview = pullToRefreshListView.getRefreshableView();
		articleList.addAll(dictorInfoBean.getArticles());
		dictorExpertsArticleAdapter = new ArticleAdapter(this, articleList);
		listview.setAdapter(dictorExpertsArticleAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				Intent intent = new Intent(DictorInfoActivity.this,
						ArticleActivity.class);
				// With the header at position 0, tapping the first article arrives as position 1
				// and reads articleList.get(0).
				intent.putExtra("url",
						articleList.get(position - 1).getContentUrl());
				startActivity(intent);
			}
		});

		dictorStyleList.clear();
		View view3 = LayoutInflater.from(this).inflate(
				R.layout.view_dictor_experts_style, null);
		PullToRefreshGridView pullToRefreshGridView = (PullToRefreshGridView) view3
				.findViewById(R.id.pullToRefreshGridView);
		final GridView gridView = pullToRefreshGridView.getRefreshableView();
		// The album grid is laid out in three columns.
		gridView.setNumColumns(3);
		dictorStyleList.addAll(dictorInfoBean.getAlbums());
		dictorExpertsStyleAdapter = new AlbumAdapter(this, dictorStyleList);
		gridView.setAdapter(dictorExpertsStyleAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DictorInfoActivity.this,
						ShowImageActivity.class);
				// Grid positions map straight to list indices, with no header offset, unlike the
				// article list.
				intent.putExtra("url", dictorStyleList.get(position)
						.getImageUrl());
				startActivity(intent);
			}
		});

		shareList.clear();
		View view4 = LayoutInflater.from(this).inflate(
				R.layout.view_dictor_patient_share, null);
		PullToRefreshListView pullToRefreshListView2 = (PullToRefreshListView) view4
				.findViewById(R.id.pullToRefreshListView);
		ListView shareListview = pullToRefreshListView2.getRefreshableView();
		// The comment page gets an adapter but no item click handler.
		shareList.addAll(dictorInfoBean.getComments());
		dictorPatientShareAdapter = new CommentAdapter(this, shareList);
		shareListview.setAdapter(dictorPatientShareAdapter);

		list.add(view1);
		list.add(view2);
		list.add(view3);
		list.add(view4);
		// A new adapter is built on every call, replacing the one from the previous build.
		MViewPagerAdapter mViewPagerAdapter = new MViewPagerAdapter(list);
		viewPager.setAdapter(mViewPagerAdapter);

		// Swiping keeps the tab highlight in step with the page; tab clicks also call selectItem
		// themselves in onClick.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				selectItem(position);
			}
		});
	}

	/**
	 * Gives the tab_item_ed background only to the button at the selected index and tab_item to
	 * the rest; an index outside 0 to 3 leaves every tab unhighlighted.
	 */
	private void selectItem(int selected) {
		for (int i = 0; i < buttons.length; i++) {
			if (i == selected) {
				buttons[i].setBackgroundResource(R.drawable.tab_item_ed);
			} else {
				buttons[i].setBackgroundResource(R.drawable.tab_item);
			}
		}
	}

	/**
	 * Click target named in the ViewInject annotations of the title texts, tab buttons and sure
	 * button. For a tab, setCurrentItem also fires onPageSelected when the page actually changes,
	 * so selectItem can run twice with the same index, which gives the same result.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_btn:
			doSure();
			break;
		case R.id.baseInfo_btn:
			viewPager.setCurrentItem(0);
			selectItem(0);
			break;
		case R.id.experts_article_btn:
			viewPager.setCurrentItem(1);
			selectItem(1);
			break;
		case R.id.experts_style_btn:
			viewPager.setCurrentItem(2);
			selectItem(2);
			break;
		case R.id.patient_share_btn:
			viewPager.setCurrentItem(3);
			selectItem(3);
			break;
		case R.id.right_text:
			goUpdateDicUserInfo();
			break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the current bean for editing; request code 1 is the value onActivityResult checks
	 * for.
	 */
	private void goUpdateDicUserInfo() {
		Intent intent = new Intent(this, UpdateDictorInfoActivity.class);
		intent.putExtra("dictorInfoBean", dictorInfoBean);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned data Intent is not read; the edited values are fetched again from the
		// server instead.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			MidHander.getDictorInfo(this, new AjaxCallBack<DictorInfoBean>() {
				@Override
				public void onSuccess(DictorInfoBean dictorInfoBean) {
					// The field is replaced before the rebuild because all three init methods read
					// it; initButtons only re-stores the same four button references.
					DictorInfoActivity.this.dictorInfoBean = dictorInfoBean;
					initView();
					initButtons();
					initViewPager();
				}
			});
		}
	}

	/**
	 * An empty Intent is enough to carry the RESULT_OK code back to the caller.
	 */
	private void doSure() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-level analytics keyed by class name; each onPageStart here is paired with onPageEnd
		// in onPause.
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

}
