/*
 * Lets an expert edit their profile: the DictorInfoBean from the launching intent fills a header
 * and four swipeable pages (basic info, articles, album photos, patient comments), and edits
 * change that same bean in place. The tab buttons and the ViewPager stay in step through
 * selectItem, which both tab clicks and page swipes call. Saving copies the spinner and text
 * values back into the bean, posts it as JSON and returns RESULT_OK on success. The back key asks
 * whether to save first. Photos added or replaced in UploadImgActivity come back through
 * onActivityResult into the album list and the bean.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.activity.ShowImageActivity;
import com.norlemex.dictor.app.activity.UploadImgActivity;
import com.norlemex.dictor.app.adapter.AlbumAdapter;
import com.norlemex.dictor.app.adapter.ArticleAdapter;
import com.norlemex.dictor.app.adapter.CommentAdapter;
import com.norlemex.dictor.app.adapter.MViewPagerAdapter;
import com.norlemex.dictor.app.bean.Album;
import com.norlemex.dictor.app.bean.Article;
import com.norlemex.dictor.app.bean.Comment;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑专家个人信息
 * 
 */
public class UpdateDictorInfoActivity extends FinalActivity {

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

	@ViewInject(id = R.id.viewPager)
	ViewPager viewPager;

	@ViewInject(id = R.id.title_text)
	TextView title_text;

	@ViewInject(click = "onClick", id = R.id.left_text)
	TextView left_text;

	@ViewInject(click = "onClick", id = R.id.right_text)
	TextView rightText;

	@ViewInject(click = "onClick", id = R.id.baseInfo_btn)
	Button baseInfo_btn;

	@ViewInject(click = "onClick", id = R.id.experts_article_btn)
	Button experts_article_btn;

	@ViewInject(click = "onClick", id = R.id.experts_style_btn)
	Button experts_style_btn;

	@ViewInject(click = "onClick", id = R.id.patient_share_btn)
	Button patient_share_btn;

	/**
	 * Tab buttons indexed in the same order as the pages added to list, so index i in selectItem
	 * highlights the tab for page i.
	 */
	private Button[] buttons = new Button[4];

    /**
     * Page views for the ViewPager, in tab order: base info, articles, album, patient share.
     */
    private List<View> list = new ArrayList<View>();
	
	//基本信息
	@ViewInject(click = "onClick", id = R.id.sure_btn)
	Button sure_btn;
	
	private Spinner title1_spinner;
	/**
	 * Index 2 in each of these three arrays means "no such title": doSaveInfo stores it as an
	 * empty string, and initViewPager maps an empty or null title back to index 2.
	 */
	private String[] title1_mItems = {"主任", "副主任", "无此头衔"};
    private Spinner title2_spinner;
    private String[] title2_mItems = {"教授", "副教授", "无此头衔"};
    private Spinner title3_spinner;
    private String[] title3_mItems = {"博导", "硕导", "无此头衔"};
    
    private TextView department_text;
    private TextView hospital_text;
    private TextView introduction_text;
    private TextView achievement_text;
	
	//基本信息结束
	
	//临床专长
	private ArticleAdapter dictorExpertsArticleAdapter;
	
	/**
	 * Backing list of the article adapter; deletions here are copied to dictorInfoBean so that
	 * they are part of the saved JSON.
	 */
	private List<Article> articleList = new ArrayList<Article>();
	//临床专长结束
	

	//专家风采
	private AlbumAdapter dictorExpertsStyleAdapter;
	
	/**
	 * Backing list of the album grid; uploads and deletions change it and then reassign it to
	 * dictorInfoBean.
	 */
	private List<Album> dictorStyleList = new ArrayList<Album>();
	//专家风采
	
	//患者分享
	private CommentAdapter dictorPatientShareAdapter;
	
	private List<Comment> shareList = new ArrayList<Comment>();
	
	/**
	 * The profile being edited; read from the "dictorInfoBean" intent extra and changed in place
	 * until doSaveInfo serializes it.
	 */
	private DictorInfoBean dictorInfoBean;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictor_info_update);
		
		// Must be read before initView and initViewPager, which both dereference the bean and its
		// nested user-info and stats objects.
		dictorInfoBean = (DictorInfoBean) getIntent().getSerializableExtra("dictorInfoBean");
		
		initView();
		
		// Fills buttons before any page change can call selectItem.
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
		tuijian_count_text.setText(""+dictorInfoBean.getDictorOther().getRecommendeCount());
		sucess_count_text.setText(""+dictorInfoBean.getDictorOther().getSucessCount());
		redmind_count_text.setText(""+dictorInfoBean.getDictorOther().getRemindCount());
		// The rating bar shows the recommendation count truncated to an int, the same number shown
		// in tuijian_count_text.
		ratingBar.setRating(dictorInfoBean.getDictorOther().getRecommendeCount().intValue());
		// An empty icon URL skips loading, leaving the view as laid out.
		if(!"".equals(dictorInfoBean.getDictorUserInfo().getUserIcon())){
			FinalBitmap.create(this).display(user_icon_img, dictorInfoBean.getDictorUserInfo().getUserIcon());
		}
		
		title_text.setText(dictorInfoBean.getDictorUserInfo().getFullName()+"的主页");
		
		// The right title text becomes the save action; onClick routes it to doSaveInfo.
		rightText.setText("保存");
		rightText.setVisibility(View.VISIBLE);
	}
	
	public void initViewPager() {
		// Clears the page list before inflating the four pages in tab order.
		list.clear();
		
		View view = LayoutInflater.from(this).inflate(R.layout.view_update_dictor_base_info, null);

		//专家头衔
		title1_spinner = (Spinner) view.findViewById(R.id.title1_spinner);
		ArrayAdapter<String> title1_adapter = new ArrayAdapter<String>(this,
				R.layout.adapter_simple_spinner_dropdown_item, title1_mItems);
		title1_spinner.setAdapter(title1_adapter);
		String title1 = dictorInfoBean.getTitle1();
		// A null or empty title selects "no such title". Any other value containing 副 selects 副主任
		// (index 1), and anything else selects 主任 (index 0); for example, "副主任医师" gives 1.
		if(null != title1 && !"".equals(title1)){
			if(title1.indexOf("副") != -1){
				title1_spinner.setSelection(1);
			}else {
				title1_spinner.setSelection(0);
			}
		}else {
			title1_spinner.setSelection(2);
		}
		//专家头衔
		title2_spinner = (Spinner) view.findViewById(R.id.title2_spinner);
		ArrayAdapter<String> title2_adapter = new ArrayAdapter<String>(this,
				R.layout.adapter_simple_spinner_dropdown_item, title2_mItems);
		title2_spinner.setAdapter(title2_adapter);
		String title2 = dictorInfoBean.getTitle2();
		// Same mapping as title1, but only the full word 副教授 picks index 1, so "教授" gives 0.
		if(null != title2 && !"".equals(title2)){
			if(title2.indexOf("副教授") != -1){
				title2_spinner.setSelection(1);
			}else {
				title2_spinner.setSelection(0);
			}
		}else {
			title2_spinner.setSelection(2);
		}
		//专家头衔
		title3_spinner = (Spinner) view.findViewById(R.id.title3_spinner);
		ArrayAdapter<String> title3_adapter = new ArrayAdapter<String>(this,
				R.layout.adapter_simple_spinner_dropdown_item, title3_mItems);
		title3_spinner.setAdapter(title3_adapter);
		String title3 = dictorInfoBean.getTitle3();
		// 博导 gives 0 and 硕导 gives 1; a non-empty value containing neither calls no setSelection
		// here.
		if(null != title3 && !"".equals(title3)){
			if(title3.indexOf("博导") != -1){
				title3_spinner.setSelection(0);
			}else if(title3.indexOf("硕导") != -1){
				title3_spinner.setSelection(1);
			}
		}else {
			title3_spinner.setSelection(2);
		}
		
		department_text = (TextView) view.findViewById(R.id.department_text);
		department_text.setText(dictorInfoBean.getDepartment());
		hospital_text = (TextView) view.findViewById(R.id.hospital_text);
		hospital_text.setText(dictorInfoBean.getHospital());
		introduction_text = (TextView) view.findViewById(R.id.introduction_text);
		introduction_text.setText(dictorInfoBean.getIntroduction());
		achievement_text = (TextView) view.findViewById(R.id.achievement_text);
		achievement_text.setText(dictorInfoBean.getAchievement());
		

		list.add(view);
		
		view = LayoutInflater.from(this).inflate(
				R.layout.view_update_dictor_experts_article, null);
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		ListView listview = pullToRefreshListView.getRefreshableView();
		// The article list view inside the pull-to-refresh wrapper is backed by articleList,
		// filled from the bean's articles.
		articleList.addAll(dictorInfoBean.getArticles());
		dictorExpertsArticleAdapter = new ArticleAdapter(this, articleList);
		listview.setAdapter(dictorExpertsArticleAdapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				FinalDialog dialog = FinalDialog.getInstance(UpdateDictorInfoActivity.this);
				dialog.showDialog("删除提示", "是否删除选择文章", "确定", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list view position is taken as one ahead of the articleList index,
						// so position 1 removes the first article. After removal the list is set
						// back on the bean for saving.
						articleList.remove(position - 1);
						dictorExpertsArticleAdapter.notifyDataSetChanged();
						dictorInfoBean.setArticles(articleList);
					}
				});
				// Returning false leaves the long press unconsumed.
				return false;
			}

		});
		// Adding articles is hidden on this edit screen; only deletion is offered.
		view.findViewById(R.id.add_artcle_btn).setVisibility(View.GONE);
		list.add(view);
		
		view = LayoutInflater.from(this).inflate(R.layout.view_update_dictor_experts_style,
				null);
		PullToRefreshGridView pullToRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.pullToRefreshGridView);
		GridView gridView = pullToRefreshGridView.getRefreshableView();
		// Three-column grid. setAdd(true) on the adapter is paired with the click handler below,
		// which treats the position right after the last album as the upload cell.
		gridView.setNumColumns(3);
		dictorStyleList.addAll(dictorInfoBean.getAlbums());
		dictorExpertsStyleAdapter = new AlbumAdapter(this, dictorStyleList);
		dictorExpertsStyleAdapter.setAdd(true);
		gridView.setAdapter(dictorExpertsStyleAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With four albums, position 4 opens UploadImgActivity with "potion" 4 under
				// request code 3. onActivityResult reads that same extra back to decide whether to
				// append or replace.
				if (position == dictorStyleList.size()) {
					Intent intent = new Intent(UpdateDictorInfoActivity.this,UploadImgActivity.class);
					intent.putExtra("potion", position);
					startActivityForResult(intent, 3);
				} else {
					Album album = dictorStyleList.get(position);
					Intent intent = new Intent(UpdateDictorInfoActivity.this,ShowImageActivity.class);
					intent.putExtra("url", album.getImageUrl());
					startActivity(intent);
				}
			}

		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The upload cell cannot be deleted; unlike the article list, the grid position is
				// used directly as the list index.
				if (position != dictorStyleList.size()) {
					FinalDialog dialog = FinalDialog.getInstance(UpdateDictorInfoActivity.this);
					dialog.showDialog("删除提示", "是否删除选择照片", "确定", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dictorStyleList.remove(position);
							dictorExpertsStyleAdapter.notifyDataSetChanged();
							dictorInfoBean.setAlbums(dictorStyleList);
						}
					});
				}
				// A handled long press is consumed, so the tap that ends it opens no viewer.
				return position != dictorStyleList.size();
			}

		});
		list.add(view);
		view = LayoutInflater.from(this).inflate(R.layout.view_dictor_patient_share, null);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		ListView shareListview = pullToRefreshListView.getRefreshableView();
		shareList.addAll(dictorInfoBean.getComments());
		dictorPatientShareAdapter = new CommentAdapter(this, shareList);
		shareListview.setAdapter(dictorPatientShareAdapter);

		list.add(view);
		
		// Pages are created once here and kept by the adapter; swiping calls selectItem so the tab
		// highlight follows the page.
		MViewPagerAdapter mViewPagerAdapter = new MViewPagerAdapter(list);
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
	}

	
	/**
	 * Handles every click bound by the ViewInject annotations; the tab cases both move the pager
	 * and set the highlight directly.
	 */
	public void onClick(View v){
		switch (v.getId()) {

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
			doSaveInfo();
			break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Exactly one button gets the selected background; index stays within 0–3 because it comes
	 * from the four-page pager or the tab cases.
	 */
	private void selectItem(int index){
		for (int i = 0; i < buttons.length; i++) {
			if(i == index){
				buttons[i].setBackgroundResource(R.drawable.tab_item_ed);			
			}else {
				buttons[i].setBackgroundResource(R.drawable.tab_item);
			}
		}
	}
	
	private void doSaveInfo(){
		// Positions 0 and 1 store the chosen label, and position 2 stores an empty string; for
		// example, picking 副教授 in title2 saves "副教授".
		if(title1_spinner.getSelectedItemPosition() < 2){
			dictorInfoBean.setTitle1(title1_mItems[title1_spinner.getSelectedItemPosition()]);			
		}else {
			dictorInfoBean.setTitle1("");			
		}
		if(title2_spinner.getSelectedItemPosition() < 2){
			dictorInfoBean.setTitle2(title2_mItems[title2_spinner.getSelectedItemPosition()]);			
		}else {
			dictorInfoBean.setTitle2("");			
		}
		if(title3_spinner.getSelectedItemPosition() < 2){
			dictorInfoBean.setTitle3(title3_mItems[title3_spinner.getSelectedItemPosition()]);			
		}else {
			dictorInfoBean.setTitle3("");			
		}
		dictorInfoBean.setDepartment(department_text.getText().toString());
		dictorInfoBean.setHospital(hospital_text.getText().toString());
		dictorInfoBean.setIntroduction(introduction_text.getText().toString());
		dictorInfoBean.setAchievement(achievement_text.getText().toString());
		
		
		// The whole bean, including edited articles, albums and comments, is sent as JSON in one
		// "dictorInfo" parameter.
		String dic = JSON.toJSONString(dictorInfoBean);
		AjaxParams params = new AjaxParams();
		params.put("dictorInfo", dic);
		NetUtils.getIntence(UpdateDictorInfoActivity.this).getResultWithKey(HttpConfig.getinstance().UPDATE_DICTOR_INFO,params,new AjaxCallBack<String>(){

			// Only success is handled here: it shows a toast, reports RESULT_OK to the caller and
			// closes the screen.
			@Override
			public void onSuccess(String result) {
				ToastUtils.ToastShort(UpdateDictorInfoActivity.this, "修改完成");
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the screen stays until the user chooses. Confirm runs doSaveInfo,
		// which closes only after the request succeeds; cancel closes without saving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FinalDialog.getInstance(UpdateDictorInfoActivity.this).showDialog("系统提示", "是否保存当前操作", "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSaveInfo();
						}
					},new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onResume() {
		super.onResume();
		// Umeng analytics page timing uses the class name as the page key; it starts here and ends
		// in onPause.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the upload request (code 3) that carry data and RESULT_OK are applied.
		if(data != null && requestCode == 3 && resultCode == RESULT_OK){
			String path = data.getStringExtra("path");
			String desc = data.getStringExtra("desc");
			int potion = data.getIntExtra("potion", -1);
			Album album;
			// A "potion" equal to the album count means the upload cell was tapped, so a new Album
			// tied to this profile's id is appended. Any other value updates the description and
			// image of the album at that index.
			if (potion == dictorStyleList.size()) {
				album = new Album();
				album.setDicId(dictorInfoBean.getDictorinfoId());
				album.setDesc(desc);
				album.setImageUrl(path);
				dictorStyleList.add(album);
			}else {
				album = dictorStyleList.get(potion);
				album.setDesc(desc);
				album.setImageUrl(path);
				dictorStyleList.set(potion, album);
			}
			// Reassigns the list to the bean so the next save includes the change, then refreshes
			// the grid.
			dictorInfoBean.setAlbums(dictorStyleList);
			dictorExpertsStyleAdapter.notifyDataSetChanged();
		}
	}
	
}
