/*
 * Robolectric tests of the circle tab against the seeded backend, whose first page holds ten
 * posts. The package-private static helpers (pull, row, text, avatar, settle, click, addPhoto)
 * drive lists, grids and the photo picker the way a user would. Each test first waits for the
 * feed, then checks the screens and the post, comment and postimg rows in backend.db.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renledor.BackendTest;
import com.renledor.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Db;

/** The circle tab: its feed, a post with its comments, and posting with photos. */
public class CircleTest extends BackendTest {
	/** Drags the list down from its top, or up from its end, as a finger does, and lets go. */
	static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		// Scrolls to the edge the drag starts from and lets layout run for 100 ms before any
		// touch.
		list.setSelection(up ? list.getCount() - 2 : 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Worked example for a 1000 px tall view: pulling up starts at y=950 and moves by -900 to
		// y=50, pulling down goes from y=50 to y=950; x stays at the middle.
		float x = view.getWidth() / 2f, y = view.getHeight() * (up ? 0.95f : 0.05f), d = (up ? -0.9f : 0.9f) * view.getHeight();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 10 ms apart, each covering a tenth of the distance, then the finger lifts at
		// t+120 at the far end.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + d * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + d, 0));
	}

	/** A row of a list as its adapter draws it (row 0 is the first item, after any header). */
	static View row(ListView list, int row) {
		// A null convertView makes the adapter build a new view, so two calls give two separate
		// views.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The drawable resource an avatar view shows as its background, or a negative number for a downloaded picture. */
	static int avatar(View avatar) {
		return shadowOf(avatar.getBackground()).getCreatedFromResId();
	}

	/** Lets the picture loads under way finish and reach their views. */
	static void settle() {
		// Idles the main looper for one second of wall-clock time, however much work is pending.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static void click(AdapterView<?> list, int position) {
		// getChildAt counts only the views on screen, so the first visible position is subtracted;
		// a position off screen gives a null child view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	private static ActivityController<CircleActivity> circleTab() {
		ActivityController<CircleActivity> tab = MainActivityTest.openTab("circle");
		// Ten entries means the first page has arrived.
		waitFor(() -> tab.get().list.size() == 10);
		return tab;
	}

	@Test
	public void theCircleTabShowsTheNewestPostsAndPagesAndRefreshes() {
		CircleActivity circle = circleTab().get();
		ListView list = circle.circle_list.getRefreshableView();
		assertEquals("小明", text(row(list, 0), R.id.uName));
		assertEquals("今天天气真好 f001", text(row(list, 0), R.id.qz_content));
		assertEquals("2", text(row(list, 0), R.id.pl_count));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.hasImg).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.hasImg).getVisibility());
		assertEquals("匿名用户", text(row(list, 4), R.id.uName));
		// Pulling up loads the next page, which adds two posts for 12 in all; pulling down reloads
		// the first page, back to 10.
		pull(circle.circle_list, true);
		waitFor(() -> circle.list.size() == 12);
		assertEquals("早安", text(row(list, 11), R.id.qz_content));
		pull(circle.circle_list, false);
		waitFor(() -> circle.list.size() == 10);
	}

	@Test
	public void aRecycledRowOfSomeoneWithoutAvatarShowsTheDefaultOne() {
		CircleActivity circle = circleTab().get();
		ListView list = circle.circle_list.getRefreshableView();
		// The memory cache is emptied so no avatar from an earlier load can be reused.
		ImageLoader.getInstance().clearMemoryCache();
		View post = row(list, 0);
		// Row 0's view is redrawn as row 2, someone without an avatar; the same is done below with
		// a comment view.
		list.getAdapter().getView(2 + list.getHeaderViewsCount(), post, list);
		assertEquals("阿强", text(post, R.id.uName));

		click(list, 1);
		CircleInfo info = next(circle, CircleInfo.class);
		waitFor(() -> info.cis != null);
		View comment = info.allPl.getAdapter().getView(0, null, info.allPl);
		waitFor(() -> avatar(comment.findViewById(R.id.user_img_pl)) != R.drawable.default_avatar);
		info.allPl.getAdapter().getView(1, comment, info.allPl);
		assertEquals("匿名用户", text(comment, R.id.mz));
		// Any load started for the earlier occupant of a view must finish without replacing the
		// default avatar.
		settle();
		assertEquals(R.drawable.default_avatar, avatar(post.findViewById(R.id.imgAva)));
		assertEquals(R.drawable.default_avatar, avatar(comment.findViewById(R.id.user_img_pl)));
	}

	@Test
	public void aPullUpOnAShortFeedReloadsItFromTheFirstPage() {
		// Keeps posts 1 to 9 only, so the first page comes back short.
		backend.db.table("post").removeIf(p -> Integer.parseInt((String) p.get("newcirl_id")) > 9);
		ActivityController<CircleActivity> tab = MainActivityTest.openTab("circle");
		CircleActivity circle = tab.get();
		waitFor(() -> circle.list.size() == 9);
		backend.db.insert("post", "newcirl_id", Db.row("member_id", "2", "newcirl_context", "刚发的", "newcirl_date",
				System.currentTimeMillis() + "", "isimage", "N"));
		// On a short feed a pull up is expected to reload from the first page, so the new post
		// comes first and the count reaches 10.
		pull(circle.circle_list, true);
		waitFor(() -> circle.list.size() == 10);
		assertEquals("刚发的", circle.list.get(0).getCirl_context());
	}

	@Test
	public void aPostShowsItsPicturesAndCommentsAndTakesAComment() {
		loggedInAs("3");
		CircleActivity circle = circleTab().get();
		click(circle.circle_list.getRefreshableView(), 1);
		CircleInfo info = next(circle, CircleInfo.class);
		waitFor(() -> info.cis != null);
		assertEquals("小明", text(info.getWindow().getDecorView(), R.id.uName));
		assertEquals("2", info.pl_count.getText().toString());
		assertEquals("小红", text(info.allPl.getAdapter().getView(0, null, info.allPl), R.id.mz));
		assertEquals("匿名用户", text(info.allPl.getAdapter().getView(1, null, info.allPl), R.id.mz));

		click(info.allImageInfo, 0);
		Intent pager = shadowOf(info).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertTrue(pager.getStringArrayListExtra("all").get(0).endsWith("/sm/img/post.png"));

		info.qz_add_comment.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty comment must raise a toast and leave the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.memo)).setText("我也想去");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> info.allPl.getAdapter().getCount() == 3);
		assertFalse(dialog.isShowing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", info.pl_count.getText().toString());
		assertEquals("阿强", text(info.allPl.getAdapter().getView(2, null, info.allPl), R.id.mz));
		assertEquals("3", backend.db.find("comment", "comment_Content", "我也想去").get("member_Id"));
		// A comment added on the server appears only after refresh, bringing the count to 4.
		backend.db.insert("comment", "comment_Id", Db.row("member_Id", "4", "newcirl_id", "1", "comment_Content", "同去", "comment_Date", System.currentTimeMillis() + ""));
		info.refresh.performClick();
		waitFor(() -> info.allPl.getAdapter().getCount() == 4);
		assertEquals("4", info.pl_count.getText().toString());

		info.tuan_sc.performClick();
		Intent share = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("朋友圈"));
	}

	/** The device's media store, as far as a camera shot needs it: the file the app names for the shot is scanned and handed on. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Answers every call with the file named by arg as a file Uri under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Adds a photo through the add cell of the photo grid, taken with the camera or picked from the gallery. */
	static void addPhoto(BroadCircleNew broad, int cell, boolean camera) throws IOException {
		addPhoto(broad, cell, camera, "post.png");
	}

	static void addPhoto(BroadCircleNew broad, int cell, boolean camera, String picture) throws IOException {
		broad.allUpImage.getAdapter().getView(cell, null, broad.allUpImage).findViewById(R.id.add_sc).performClick();
		// The positive button takes a camera shot, the negative one picks from the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(camera ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult asked = shadowOf(broad).getNextStartedActivityForResult();
		// The path is relative to the working directory the tests run in.
		File photo = new File("stubs/server/img/" + picture).getAbsoluteFile();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			File out = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// The picture is copied to the file the app named in EXTRA_OUTPUT, then the result
			// comes back with no data intent, as a camera's does.
			Files.copy(photo.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(broad).receiveResult(asked.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			// A gallery pick instead returns the file's Uri as the data of the result.
			shadowOf(broad).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		}
		// Waiting for cell + 1 entries means cells must be filled in order, starting at 0.
		waitFor(() -> broad.list_uri.size() == cell + 1);
	}

	@Test
	public void postTextWithAnEmoticonAndTwoPhotosThenSeeItOnTop() throws IOException {
		loggedInAs("2");
		ActivityController<CircleActivity> tab = circleTab();
		tab.get().tuan_sc.performClick();
		BroadCircleNew broad = next(tab.get(), BroadCircleNew.class);
		broad.fkyj.performClick();
		broad.fkyj.setText("看花");
		broad.findViewById(R.id.team_singlechat_id_expression).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView emoticons = (GridView) broad.list_page.get(0).findViewById(R.id.grid);
		click(emoticons, 0);
		// The emoticon appends its code, and one ImageSpan covers the six characters of the text.
		assertEquals("看花f023", broad.fkyj.getText().toString());
		assertEquals(1, broad.fkyj.getText().getSpans(0, 6, ImageSpan.class).length);
		// Registered under the MediaStore authority before the first camera shot.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		addPhoto(broad, 0, true);
		addPhoto(broad, 1, false);

		broad.submit_tv.performClick();
		waitFor(broad::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> post = backend.db.find("post", "newcirl_context", "看花f023");
		assertEquals("2", post.get("member_id"));
		assertEquals("Y", post.get("isimage"));
		// Two photos give two postimg rows and two uploaded files.
		assertEquals(2, backend.db.where("postimg", "newcirl_id", (String) post.get("newcirl_id")).size());
		assertEquals(2, backend.uploads.size());

		// Stopping and restarting the tab reloads the feed, with the new post on top under member
		// 2's nickname.
		tab.pause().stop().restart().resume();
		waitFor(() -> tab.get().list.size() == 10 && "看花f023".equals(tab.get().list.get(0).getCirl_context()));
		assertEquals("小红", tab.get().list.get(0).getMemberName());
	}

	@Test
	public void eachCameraShotIsItsOwnPhotoAndACancelledShotAddsNone() throws Exception {
		loggedInAs("2");
		ActivityController<CircleActivity> tab = circleTab();
		tab.get().tuan_sc.performClick();
		BroadCircleNew broad = next(tab.get(), BroadCircleNew.class);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		addPhoto(broad, 0, true, "post.png");
		Thread.sleep(1000); // a shot is named after its second
		addPhoto(broad, 1, true, "shop.png");
		// Files.mismatch returns -1 only for identical files, so different contents show the
		// second shot did not overwrite the first.
		assertNotEquals(-1L, Files.mismatch(new File(broad.list_uri.get(0).getPath()).toPath(), new File(broad.list_uri.get(1).getPath()).toPath()));

		broad.allUpImage.getAdapter().getView(2, null, broad.allUpImage).findViewById(R.id.add_sc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A cancelled shot must add no entry and show no toast.
		shadowOf(broad).receiveResult(shadowOf(broad).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(2, broad.list_uri.size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aTenthPhotoIsRefused() throws IOException {
		loggedInAs("2");
		ActivityController<CircleActivity> tab = circleTab();
		tab.get().tuan_sc.performClick();
		BroadCircleNew broad = next(tab.get(), BroadCircleNew.class);
		for (int i = 0; i < 9; i++)
			addPhoto(broad, i, false);
		// Nine photos fill the grid; the tenth add cell must show a toast and open no new dialog,
		// so the latest dialog stays the same.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		broad.allUpImage.getAdapter().getView(9, null, broad.allUpImage).findViewById(R.id.add_sc).performClick();
		assertEquals("最多只能上传9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
	}
}
