/*
 * Tests two screens: the disease picker and the doctor-profile album editor. The picker's check
 * state must belong to entries, not to recycled row views. The picker joins the checked codes and
 * names with commas and keeps the disease list in the "config" preferences, so it still works when
 * the server is down. The album grid adds a photo when a result comes back for the add cell,
 * replaces the photo at any other position, and deletes after a confirm dialog. All of these edits
 * reach the server only when the user answers the save dialog shown on back.
 */
package com.norlemex.dictor.app.activity;

import static com.norlemex.dictor.app.activity.ProfileJobsTest.confirm;
import static com.norlemex.dictor.app.activity.ProfileJobsTest.listOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norlemex.dictor.app.AppTestCase;
import com.norlemex.dictor.app.activity.me.UpdateDictorInfoActivity;
import com.norlemex.dictor.app.adapter.AlbumAdapter;
import com.norlemex.dictor.app.adapter.JibingListAdapter;
import com.norlemex.dictor.app.bean.Album;
import com.norlemex.dictor.app.bean.DictorInfoBean;
import com.norlemex.dictor.app.bean.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules of the doctor page and certification: the disease picker's checked codes and cache, the album editor's add/replace/delete. */
public class ProfileRulesTest extends AppTestCase {

	/**
	 * The checkbox inside a row view that the adapter built; it works for fresh rows and recycled
	 * rows alike.
	 */
	static CheckBox box(View row) {
		return row.findViewById(R.id.checkBox);
	}

	@Test
	public void diseasePickerJoinsCheckedEntriesOfRecycledRowsAndIsCached() {
		JibingListActivity picker = start(JibingListActivity.class);
		// The group list must have loaded its three groups before the cache entry is checked,
		// because the "diseases" string is written to the "config" preferences once the list has
		// loaded.
		waitUntil(() -> rows(picker.listView1).getCount() == 3);
		assertNotNull(picker.getSharedPreferences("config", 0).getString("diseases", null));
		// With nothing checked, the sure button only shows a toast and the picker stays open.
		click(picker, R.id.sure_btn);
		assertEquals("未选中一项", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		ListView entries = picker.listView2;
		JibingListAdapter adapter = (JibingListAdapter) entries.getAdapter();
		// The row is built with no convertView and then passed back as the convertView for
		// position 2, the way a ListView recycles rows.
		View row = adapter.getView(0, null, entries);
		box(row).performClick();
		View recycled = adapter.getView(2, row, entries); // the same row now shows the third entry
		// A checkbox that kept the view's old state would show the third entry as checked, because
		// the click was on entry 0 in this same view.
		assertFalse(box(recycled).isChecked());
		// The selection comes from the entries, not the views: entry 0 alone gives "101", and
		// adding entry 2 gives "101,103", joined with commas in entry order.
		assertEquals("101", adapter.getSelectedCode());
		box(recycled).performClick();
		assertEquals("101,103", adapter.getSelectedCode());
		assertEquals("冠心病,心律失常", adapter.getSelectedName());
		// Binding entry 0 into the recycled view again brings its check back.
		assertTrue(box(adapter.getView(0, recycled, entries)).isChecked());

		// Choosing group 1 loads that group's two entries and clears the selection, so the joined
		// code becomes the empty string.
		picker.listView1.performItemClick(null, 1, 1); // another group: its entries, none checked
		assertEquals(2, rows(entries).getCount());
		assertEquals("", adapter.getSelectedCode());

		// With the server stopped, both lists must fill from the cached "diseases" preference:
		// three groups, plus the first group's three entries.
		server.stop(); // the next picker lists the groups from the cache alone
		JibingListActivity again = start(JibingListActivity.class);
		assertEquals(3, rows(again.listView1).getCount());
		assertEquals(3, rows(again.listView2).getCount());
	}

	@Test
	public void albumResultAppendsAtTheAddCellReplacesElsewhereAndEditsAreSavedOnBack() {
		UserBean user = login();
		// The profile is fetched from the server and handed over as the "dictorInfoBean" extra, as
		// the update screen expects.
		DictorInfoBean profile = JSON.parseObject(post("/api/get_dictor_info", "uid=" + user.getUid() + "&ukey=" + user.getUkey()), DictorInfoBean.class);
		UpdateDictorInfoActivity update = start(UpdateDictorInfoActivity.class, new Intent().putExtra("dictorInfoBean", profile));
		click(update, R.id.experts_style_btn);
		// The grid appears after the experts-style button is clicked and is found by its
		// AlbumAdapter.
		AbsListView grid = listOf(update, AlbumAdapter.class);
		// The add cell always sits after the last photo, so its position equals the photo count (3
		// here).
		assertEquals(4, rows(grid).getCount()); // three photos and the add cell

		grid.performItemClick(null, 0, 0);
		assertEquals(ShowImageActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
		// Tapping the add cell starts the upload screen for a result and passes the cell's
		// position as "potion".
		grid.performItemClick(null, 3, 3);
		IntentForResult upload = shadowOf(update).getNextStartedActivityForResult();
		assertEquals(UploadImgActivity.class.getName(), upload.intent.getComponent().getClassName());
		assertEquals(3, upload.intent.getIntExtra("potion", -1));

		String added = "http://api.service.example/files/new-1.png", replaced = "http://api.service.example/files/new-2.png";
		// The result's potion of 3 equals the photo count, so the photo is appended: four photos
		// plus the add cell make 5 cells. The new album also takes dicId "2001".
		shadowOf(update).receiveResult(upload.intent, Activity.RESULT_OK, photo(added, "新照片", 3));
		assertEquals(5, rows(grid).getCount());
		Album album = (Album) grid.getAdapter().getItem(3);
		assertEquals(added, album.getImageUrl());
		assertEquals("2001", album.getDicId());
		// A potion of 1 is below the photo count, so the photo replaces position 1 in place: the
		// count stays 5 and position 2 is untouched.
		shadowOf(update).receiveResult(upload.intent, Activity.RESULT_OK, photo(replaced, "换新", 1));
		assertEquals(5, rows(grid).getCount());
		assertEquals(replaced, ((Album) grid.getAdapter().getItem(1)).getImageUrl());
		assertEquals("http://api.service.example/files/album-3.png", ((Album) grid.getAdapter().getItem(2)).getImageUrl());

		// Position 4 is now the add cell, and a long press there must not open the delete dialog.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 4, 4); // the add cell: nothing to delete
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		// Confirming deletes photo 0, which leaves three photos and the add cell.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, rows(grid).getCount());

		// The back key is consumed and the screen stays open until the save dialog is answered.
		assertTrue(update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(update.isFinishing());
		confirm(ShadowAlertDialog.getLatestAlertDialog()); // 是否保存当前操作 → save
		waitUntil(update::isFinishing);
		// The saved list shows the edits in order: deleting photo 0 moves the replaced photo to
		// index 0, and the added photo ends up at index 2.
		JSONArray albums = server.expert(MOBILE).profile.getJSONArray("albums");
		assertEquals(3, albums.size());
		assertEquals(replaced, albums.getJSONObject(0).getString("imageUrl"));
		assertEquals("换新", albums.getJSONObject(0).getString("desc"));
		assertEquals(added, albums.getJSONObject(2).getString("imageUrl"));
	}

	/**
	 * Builds the result intent the upload screen would return: the uploaded path, its description
	 * and the grid position in "potion".
	 */
	static Intent photo(String path, String desc, int potion) {
		return new Intent().putExtra("path", path).putExtra("desc", desc).putExtra("potion", potion);
	}
}
