/*
 * Robolectric tests that drive the expert's own screens against the server set up by AppTestCase:
 * the profile page and its gated entries, the bill, the user and doctor editors, the fee,
 * addresses, certification, photo upload, the image viewer and location on login. Screens are
 * chained the way the app chains them. A screen launched for result is started from the recorded
 * intent with start(IntentForResult, Class), its result goes back through receiveResult, and list
 * and alert dialogs are driven through ShadowAlertDialog. me() reads what the server holds for the
 * logged-in expert, so after a save the tests check what was stored, not only the screen. Loads
 * and uploads finish in callbacks, so waitUntil polls rather than asserting at once.
 */
package com.norlemex.dictor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.dictor.app.AppTestCase;
import com.norlemex.dictor.app.HaoyideApplication;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.activity.alarm.TiXingListActivity;
import com.norlemex.dictor.app.activity.me.AddressConfigActivity;
import com.norlemex.dictor.app.activity.me.DictorInfoActivity;
import com.norlemex.dictor.app.activity.me.MineActivity;
import com.norlemex.dictor.app.activity.me.MoneyConfigActivity;
import com.norlemex.dictor.app.activity.me.MyBillActivity;
import com.norlemex.dictor.app.activity.me.PersonSettingActivity;
import com.norlemex.dictor.app.activity.me.SettingActivity;
import com.norlemex.dictor.app.activity.me.UpdateDictorInfoActivity;
import com.norlemex.dictor.app.activity.me.UpdateUserInfoActivity;
import com.norlemex.dictor.app.activity.me.UserInfoActivity;
import com.norlemex.dictor.app.activity.user.LoginActivity;
import com.norlemex.dictor.app.activity.user.Register2Activity;
import com.norlemex.dictor.app.adapter.AlbumAdapter;
import com.norlemex.dictor.app.adapter.ArticleAdapter;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.bean.DictorUserInfo;
import com.norlemex.dictor.app.bean.UserBean;
import com.norlemex.dictor.app.camera.CameraAty;
import com.norlemex.dictor.server.StandInServer.Expert;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The expert's own pages, pickers, photos and location. */
public class ProfileJobsTest extends AppTestCase {

	static <T extends Activity> T start(IntentForResult started, Class<T> c) {
		// Checks that the recorded intent targets the expected class before launching it, so a
		// wrong screen fails here and not in a later step.
		assertEquals(c.getName(), started.intent.getComponent().getClassName());
		return start(c, started.intent);
	}

	/** The first view under root that matches. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Predicate<View> p) {
		// Depth-first, with the root tested before its children; returns the first match in child
		// order, or null if nothing matches.
		if (p.test(root)) return (T) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), p);
				if (v != null) return (T) v;
			}
		}
		return null;
	}

	/** The list or grid of a screen whose adapter is of the class (after the tab showing it was clicked). */
	static AbsListView listOf(Activity a, Class<?> adapter) {
		// Looks at every AbsListView in the window and returns null while no list with that
		// adapter class is attached yet.
		return find(a.getWindow().getDecorView(), v -> v instanceof AbsListView && adapter.isInstance(rows((AbsListView) v)));
	}

	/** Picks the item of the latest list dialog (本地上传 0 / 拍照上传 1). */
	static void chooseItem(int item) {
		// Clicks the item by index on the most recently shown alert dialog, so the list dialog
		// must be the latest one opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Presses the dialog's positive button (its click arrives through the main looper). */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click listener before this returns, so callers can
		// assert its effects at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the camera screen the caller started and returns its result. */
	static Intent takePicture(Activity caller) {
		// The caller must already have started the camera for result; the shared start helper
		// asserts that it is CameraAty.
		CameraAty camera = start(shadowOf(caller).getNextStartedActivityForResult(), CameraAty.class);
		click(camera, R.id.btn_shutter_camera);
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		// The result's "path" extra must name a file the camera actually wrote, because the
		// callers upload that file.
		assertTrue(new File(result.getStringExtra("path")).isFile());
		return result;
	}

	static void writePng(File f) throws Exception {
		// The parent folders are created first because the path given by the media store may not
		// exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 8×8 PNG is enough to give the upload screens a real, decodable image file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	Expert me() {
		// Server-side record of the expert who logged in with MOBILE; tests both change it to
		// steer screens and read it after saves.
		return server.expert(MOBILE);
	}

	DictorInfoBean profile(UserBean user) {
		// Fetches the profile straight from the API with the user's uid and ukey, so the screens
		// can be started with the same beans as extras.
		return JSON.parseObject(post("/api/get_dictor_info", "uid=" + user.getUid() + "&ukey=" + user.getUkey()), DictorInfoBean.class);
	}

	@Test
	public void mineShowsProfileAndOpensItsPagesGatedByStatus() {
		login();
		MineActivity mine = start(MineActivity.class);
		waitUntil(() -> "张明远".equals(text(mine, R.id.name_text)));
		assertEquals("冠心病,高血压", text(mine, R.id.good_at_text));
		assertEquals("128", text(mine, R.id.sucess_count_text));
		assertEquals("36", text(mine, R.id.redmind_count_text));

		// Each pair holds an entry view id and the activity its click must open.
		Object[][] rows = { { R.id.my_bill_layout, MyBillActivity.class }, { R.id.dictor_info_layout, UserInfoActivity.class },
				{ R.id.person_setting_layout, PersonSettingActivity.class }, { R.id.doctor_info_layout, DictorInfoActivity.class },
				{ R.id.setting_layout, SettingActivity.class }, { R.id.tixing_layout, TiXingListActivity.class } };
		for (Object[] row : rows) {
			click(mine, (Integer) row[0]);
			Intent next = shadowOf(mine).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			// These two entries pass their data on as serializable extras, so the bean's contents
			// are checked as well as the target screen.
			if (row[1] == UserInfoActivity.class) {
				assertEquals("张明远", ((DictorUserInfo) next.getSerializableExtra("userinfo")).getFullName());
			} else if (row[1] == DictorInfoActivity.class) {
				assertEquals("和平里中心医院", ((DictorInfoBean) next.getSerializableExtra("dictorInfoBean")).getHospital());
			}
		}

		// awaiting review: the broadcast reloads the profile, and business config and doctor page stay shut
		me().profile.put("status", 1);
		me().userInfo.put("fullName", "张明");
		mine.sendBroadcast(new Intent(MineActivity.MAIN_BROADCASTRECEIVER_ACTION));
		waitUntil(() -> "张明".equals(text(mine, R.id.name_text)));
		for (int id : new int[] { R.id.person_setting_layout, R.id.doctor_info_layout }) {
			// Cleared for each click so the toast checked is the one raised by that click.
			ShadowToast.reset();
			click(mine, id);
			assertNull(shadowOf(mine).getNextStartedActivity());
			assertEquals("尚未审核通过,请等待审核通过", ShadowToast.getTextOfLatestToast());
		}

		assertEquals(View.VISIBLE, mine.findViewById(R.id.exit_btn).getVisibility());
		click(mine, R.id.exit_btn);
		assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		// Logging out clears the stored ukey as well as opening the login screen.
		assertNull(UserInfoConfig.getUserBean(mine).getUkey());
	}

	@Test
	public void billListsBillsAndTheirTotal() {
		login();
		MyBillActivity bill = start(MyBillActivity.class);
		// The total is filled in only after the bill request returns, so the test waits until the
		// text is non-empty.
		waitUntil(() -> text(bill, R.id.sum_money_text).length() > 0);
		assertEquals("\uffe5500.0", text(bill, R.id.sum_money_text));
		ListView list = ((PullToRefreshListView) bill.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		assertEquals(2, rows(list).getCount());
		View row = rows(list).getView(0, null, list);
		assertEquals("会诊费 D20004 刘建国", text(row, R.id.desc_text));
		assertEquals("\uffe5300.0", text(row, R.id.money_text));

		// With the server stopped, the refresh fails, and the spinner must still stop.
		server.stop(); // a pull to refresh that cannot reach the server still ends
		PullToRefreshListView pull = pull(bill);
		waitUntil(() -> !pull.isRefreshing());
	}

	@Test
	public void userInfoIsEditedWithDateIconFromGalleryAndSaved() throws Exception {
		UserBean user = login();
		UserInfoActivity info = start(UserInfoActivity.class, new Intent().putExtra("userinfo", profile(user).getDictorUserInfo()));
		assertEquals("张明远", text(info, R.id.name_edit));
		assertEquals("男", text(info, R.id.gender_spinner));
		assertEquals("1968.05.18", text(info, R.id.birthday_text));
		assertEquals("北京市东城区和平里北街5号", text(info, R.id.address_text));

		click(info, R.id.right_text);
		// The editor is started for result so that its outcome can later be fed back to the info
		// screen.
		IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		UpdateUserInfoActivity update = start(edit, UpdateUserInfoActivity.class);
		assertEquals("1968.05.18", text(update, R.id.birthday_text));
		type(update, R.id.name_edit, "张明");
		((Spinner) update.findViewById(R.id.gender_spinner)).setSelection(1);
		type(update, R.id.address_edit, "北京市西城区金融街1号");
		click(update, R.id.birthday_text);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so (1970, 0, 2) is 2 January; the editor shows it unpadded as
		// "1970.1.2", while the info screen below shows "1970.01.02".
		picker.updateDate(1970, 0, 2);
		confirm(picker);
		assertEquals("1970.1.2", text(update, R.id.birthday_text));

		// icon: gallery pick → file path from the media row → upload
		click(update, R.id.user_icon_layout);
		chooseItem(0);
		IntentForResult pick = shadowOf(update).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery pick needs a real file: a media row is inserted, then a PNG is written at
		// the DATA path the resolver reports for it, because the editor turns the picked URI into
		// that path and uploads the file.
		ContentValues image = new ContentValues(); // a picture in the device's gallery
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.png");
		Uri picked = update.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		try (Cursor c = update.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			writePng(new File(c.getString(0)));
		}
		shadowOf(update).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// netPath is set once the upload reply arrives, and saving before then would not carry the
		// new icon.
		waitUntil(() -> ReflectionHelpers.getField(update, "netPath") != null);

		click(update, R.id.save_btn);
		waitUntil(update::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = me().userInfo;
		assertEquals("张明", u.getString("fullName"));
		// Spinner position 1 is saved as gender 1 and read back later as the second choice.
		assertEquals(1, u.getIntValue("gender"));
		assertEquals("北京市西城区金融街1号", u.getString("address"));
		// The birthday is stored as epoch milliseconds at local midnight of the chosen day.
		assertEquals(LocalDate.of(1970, 1, 2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), u.getLongValue("birtherday"));
		assertTrue(u.getString("userIcon").startsWith("http://api.service.example/upload/"));

		// the editor's result makes the info screen reload
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		// Feeding the editor's result back is what triggers the info screen to reload from the
		// server.
		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
		waitUntil(() -> "张明".equals(text(info, R.id.name_edit)));
		assertEquals("女", text(info, R.id.gender_spinner));
		assertEquals("1970.01.02", text(info, R.id.birthday_text));
	}

	@Test
	public void doctorPageShowsProfileAndItsEditIsSaved() {
		UserBean user = login();
		DictorInfoActivity page = start(DictorInfoActivity.class, new Intent().putExtra("dictorInfoBean", profile(user)));
		assertEquals("张明远的主页", text(page, R.id.title_text));
		assertEquals("和平里中心医院", text(page, R.id.hospital_text));
		assertEquals("主任", text(page, R.id.title1_text));
		assertEquals("36", text(page, R.id.redmind_count_text));

		click(page, R.id.experts_article_btn);
		// Position 0 is the header, so position 1 is the first article.
		listOf(page, ArticleAdapter.class).performItemClick(null, 1, 0); // row 0 is the pull-to-refresh header
		Intent article = shadowOf(page).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://api.service.example/article/3001.html", article.getStringExtra("url"));
		click(page, R.id.experts_style_btn);
		listOf(page, AlbumAdapter.class).performItemClick(null, 1, 1);
		Intent image = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("http://api.service.example/files/album-2.png", image.getStringExtra("url"));

		click(page, R.id.right_text);
		IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
		UpdateDictorInfoActivity update = start(edit, UpdateDictorInfoActivity.class);
		assertEquals("36", text(update, R.id.redmind_count_text));
		type(update, R.id.hospital_text, "西山医院");
		((Spinner) update.findViewById(R.id.title1_spinner)).setSelection(1);
		((Spinner) update.findViewById(R.id.title3_spinner)).setSelection(2);
		click(update, R.id.experts_article_btn);
		AbsListView articles = listOf(update, ArticleAdapter.class);
		// Long-pressing position 1 asks to delete that article; confirming leaves one article,
		// which the save then sends.
		articles.getOnItemLongClickListener().onItemLongClick(articles, null, 1, 0);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		click(update, R.id.right_text);
		waitUntil(update::isFinishing);
		assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
		JSONObject p = me().profile;
		assertEquals("西山医院", p.getString("hospital"));
		assertEquals("副主任", p.getString("title1"));
		// title3 spinner position 2 is saved as an empty string.
		assertEquals("", p.getString("title3"));
		assertEquals(1, p.getJSONArray("articles").size());
		assertEquals("冠心病介入治疗后的注意事项", p.getJSONArray("articles").getJSONObject(0).getString("title"));

		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		// No data is needed; RESULT_OK alone makes the page reload.
		shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK, null);
		// The base info tab is clicked again on each poll, because hospital_text exists only while
		// that tab's content is shown and may be rebuilt while the reload runs.
		waitUntil(() -> {
			click(page, R.id.baseInfo_btn);
			return page.findViewById(R.id.hospital_text) != null && "西山医院".equals(text(page, R.id.hospital_text));
		});
		assertEquals("副主任", text(page, R.id.title1_text));
	}

	@Test
	public void feeLoadsRefusesEmptyAndSaves() {
		login();
		MoneyConfigActivity fee = start(MoneyConfigActivity.class);
		waitUntil(() -> "200".equals(text(fee, R.id.money_edit)));
		// An empty amount is refused before any request, with a toast, and the screen stays open.
		type(fee, R.id.money_edit, "");
		click(fee, R.id.submit_btn);
		assertEquals("配置金额不能为空", ShadowToast.getTextOfLatestToast());
		type(fee, R.id.money_edit, "350");
		click(fee, R.id.submit_btn);
		waitUntil(fee::isFinishing);
		assertEquals("350", me().money);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressesListAddThroughDialogAndPickForArrangement() {
		login();
		AddressConfigActivity config = start(AddressConfigActivity.class);
		ListView list = config.findViewById(R.id.listView);
		waitUntil(() -> rows(list).getCount() == 2);
		// Without a "from" extra the screen is in settings mode, and a row click neither picks nor
		// finishes.
		list.performItemClick(null, 0, 0); // opened from the settings, a row picks nothing
		assertFalse(config.isFinishing());
		click(config, R.id.add_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("西山医院专家门诊");
		// The dialog's own sure button saves; the dialog then closes and the list reloads with
		// three rows.
		dialog.findViewById(R.id.sure_btn).performClick();
		waitUntil(() -> rows(list).getCount() == 3);
		assertFalse(dialog.isShowing());
		assertEquals(3, me().addresses.size());
		assertEquals("西山医院专家门诊", me().addresses.getJSONObject(2).getString("name"));

		// With "from" set to "select", a row click returns that address as the result and finishes
		// the screen.
		AddressConfigActivity pick = start(AddressConfigActivity.class, new Intent().putExtra("from", "select"));
		ListView picks = pick.findViewById(R.id.listView);
		waitUntil(() -> rows(picks).getCount() == 3);
		picks.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("和平里中心医院国际医疗部", shadowOf(pick).getResultIntent().getStringExtra("address"));
	}

	@Test
	public void certificationChecksFormPicksDiseaseAndAreaUploadsThreePhotosAndSubmits() {
		login();
		// With no profile on the server, the certification form starts empty.
		me().profile = null;
		Register2Activity reg = start(Register2Activity.class);
		// The form checks its fields in order; the name is reported first, and the contact mobile
		// is reported only after name, hospital and department are filled.
		click(reg, R.id.register_btn);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.name_edit, "张明远");
		type(reg, R.id.hospital_edit, "和平里中心医院");
		type(reg, R.id.department_edit, "心血管内科");
		click(reg, R.id.register_btn);
		assertEquals("请输入联系人手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.contact_mobile_edit, "13800000001");

		click(reg, R.id.disease_layout);
		IntentForResult diseases = shadowOf(reg).getNextStartedActivityForResult();
		JibingListActivity jibing = start(diseases, JibingListActivity.class);
		waitUntil(() -> rows(jibing.listView2).getCount() == 3);
		// Ticks the first two of three diseases, which are saved below as codes "101,102" and
		// shown joined by a comma.
		for (int i : new int[] { 0, 1 }) {
			jibing.listView2.getAdapter().getView(i, null, jibing.listView2).findViewById(R.id.checkBox).performClick();
		}
		click(jibing, R.id.sure_btn);
		assertTrue(jibing.isFinishing());
		shadowOf(reg).receiveResult(diseases.intent, shadowOf(jibing).getResultCode(), shadowOf(jibing).getResultIntent());
		assertEquals("冠心病,高血压", text(reg, R.id.disease_text));

		click(reg, R.id.area_layout);
		IntentForResult areas = shadowOf(reg).getNextStartedActivityForResult();
		AreaListActivity area = start(areas, AreaListActivity.class);
		waitUntil(() -> rows(area.listView).getCount() == 4);
		// Area position 2 is returned and saved as area code 440100.
		area.listView.performItemClick(null, 2, 2);
		assertTrue(area.isFinishing());
		shadowOf(reg).receiveResult(areas.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("广州市", text(reg, R.id.area_text));

		// Each pair holds a photo slot's view id, as text, and the activity field that receives
		// that photo's uploaded URL.
		String[][] photos = { { "" + R.id.id_photo_text, "license_url" }, { "" + R.id.zhicheng_text, "zhicheng_url" }, { "" + R.id.id_text, "id_url" } };
		// Holding "user" uploads until released completes puts all three uploads in flight at
		// once, so the distinct URLs asserted below show that each reply reached its own field.
		server.heldType = "user"; // each upload is answered only after all three photos are taken
		for (String[] photo : photos) {
			takeCertificatePhoto(reg, Integer.parseInt(photo[0]));
		}
		server.released.complete(null);
		for (String[] photo : photos) {
			waitUntil(() -> ReflectionHelpers.getField(reg, photo[1]) != null);
		}

		click(reg, R.id.register_btn);
		waitUntil(reg::isFinishing);
		assertEquals("提交成功,请等待工作人员联系", ShadowToast.getTextOfLatestToast());
		JSONObject p = me().profile;
		assertEquals(1, p.getIntValue("status"));
		assertEquals("101,102", p.getString("goodAtCode"));
		assertEquals("440100", p.getString("areaCode"));
		assertEquals("13800000001", me().userInfo.getString("contactMobile"));
		String license = p.getString("licenseUrl"), title = p.getString("titleUrl"), id = p.getString("idUrl");
		for (String url : new String[] { license, title, id }) {
			assertTrue(url, url.startsWith("http://api.service.example/upload/"));
		}
		assertNotEquals(license, title);
		assertNotEquals(title, id);

		// With the server stopped, an upload from a fresh form ends in a failure toast.
		server.stop(); // an upload that cannot reach the server is reported
		Register2Activity again = start(Register2Activity.class);
		takeCertificatePhoto(again, R.id.id_text);
		waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	static void takeCertificatePhoto(Register2Activity reg, int slot) {
		click(reg, slot);
		chooseItem(1);
		// Peeks rather than takes, so that takePicture can still take the same started-for-result
		// intent.
		IntentForResult camera = shadowOf(reg).peekNextStartedActivityForResult();
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, takePicture(reg));
	}

	@Test
	public void photoFromCameraIsUploadedAndItsUrlReturned() {
		login();
		// The "potion" extra is returned unchanged in the result, together with the URL and the
		// description.
		UploadImgActivity upload = start(UploadImgActivity.class, new Intent().putExtra("potion", 2));
		click(upload, R.id.img_text);
		chooseItem(1);
		IntentForResult camera = shadowOf(upload).peekNextStartedActivityForResult();
		assertEquals(CameraAty.class.getName(), camera.intent.getComponent().getClassName());
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, takePicture(upload));
		type(upload, R.id.des_edit, "查房");
		click(upload, R.id.upload_btn);
		waitUntil(upload::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(upload).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertTrue(result.getStringExtra("path").startsWith("http://api.service.example/upload/"));
		assertEquals("查房", result.getStringExtra("desc"));
		assertEquals(2, result.getIntExtra("potion", -1));
	}

	@Test
	public void imageViewerShowsTheCachedImage() {
		String url = "http://api.service.example/files/album-3.png";
		Context app = RuntimeEnvironment.getApplication();
		ImageView thumb = new ImageView(app);
		// Displaying the URL once loads it into FinalBitmap's cache; the viewer is expected to
		// show that same cached Bitmap instance.
		FinalBitmap.create(app).display(thumb, url);
		waitUntil(() -> FinalBitmap.create(app).getBitmapFromCache(url) != null);
		ShowImageActivity viewer = start(ShowImageActivity.class, new Intent().putExtra("url", url));
		assertSame(FinalBitmap.create(app).getBitmapFromCache(url), ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap());
		click(viewer, R.id.close_btn);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void lastKnownLocationGoesWithLogin() {
		HaoyideApplication app = (HaoyideApplication) RuntimeEnvironment.getApplication();
		// Location permissions are granted first so that the application's onCreate can read the
		// last known fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		try {
			// onCreate runs again so the application reads the fix that was just set.
			app.onCreate();
			assertEquals(39.9042, HaoyideApplication.latitude, 0);
			LoginActivity login = start(LoginActivity.class);
			type(login, R.id.username_edit, MOBILE);
			type(login, R.id.password_edit, PASSWORD);
			click(login, R.id.login_btn);
			waitUntil(login::isFinishing);
			// Login sends latitude as postionX and longitude as postionY.
			assertEquals("39.9042", me().postionX);
			assertEquals("116.4074", me().postionY);
		} finally {
			// The coordinates are static, so they are reset to keep later tests from sending them.
			HaoyideApplication.latitude = HaoyideApplication.longitude = 0;
		}
	}
}
