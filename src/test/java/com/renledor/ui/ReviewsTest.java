/*
 * Robolectric tests for merchant reviews (点评) and photos: writing, reading and deleting reviews,
 * and uploading and browsing photos. Merchants are reached through the search screen from the "my"
 * page; write fills the rating, text and price and submits. Results are checked on screen and in
 * the backend's comment and pic tables. MerchanInfo is kept as a controller where a test sends it
 * through pause, stop, restart and resume so that it reloads its latest review. Photo uploads feed
 * results back with receiveResult, first as a camera shot written to the requested file, then as a
 * gallery pick.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renledor.BackendTest;
import com.renledor.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Merchant reviews and photos: write, read and delete reviews; upload and browse photos. */
public class ReviewsTest extends BackendTest {
	/**
	 * Only the activity is kept, since the "my" page is never paused or resumed in these tests.
	 */
	private MyActivity my = MainActivityTest.<MyActivity> openTab("my").get();

	@Before
	public void noReviewJustAdded() {
		// AddDP.refresh is static, so without this a value set in one test would carry over to the
		// next.
		AddDP.refresh = false;
	}

	/** 我的 → 搜索商户, search for a name and open the first merchant found. */
	private ActivityController<MerchanInfo> openMerchant(String name) {
		MerchanSearch search = search(R.id.my_search, name);
		// The search opens the first merchant found; its intent is then used to build MerchanInfo.
		shadowOf((ListView) search.findViewById(R.id.searchList)).performItemClick(0);
		ActivityController<MerchanInfo> info = Robolectric.buildActivity(MerchanInfo.class, shadowOf(search).getNextStartedActivity()).setup();
		// The merchant name fills once the details have loaded.
		waitFor(() -> text(info.get(), R.id.merchanName).length() > 0);
		return info;
	}

	/** 我的 → 搜索商户 or 写点评, and search for a name. */
	private MerchanSearch search(int entry, String name) {
		my.findViewById(entry).performClick();
		MerchanSearch search = next(my, MerchanSearch.class);
		((EditText) search.findViewById(R.id.search)).setText(name);
		search.findViewById(R.id.startSearch).performClick();
		ListView list = search.findViewById(R.id.searchList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return search;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the same screen, so a test can submit again after a rejected attempt.
	 */
	private static AddDP write(AddDP add, float stars, String text, String price) {
		((RatingBar) add.findViewById(R.id.ratingBar)).setRating(stars);
		((EditText) add.findViewById(R.id.fkyj)).setText(text);
		((EditText) add.findViewById(R.id.lxfs)).setText(price);
		add.findViewById(R.id.submit_tv).performClick();
		return add;
	}

	@Test
	public void writeAReviewAndSeeItAsTheMerchantsLatest() {
		loggedInAs("1");
		ActivityController<MerchanInfo> info = openMerchant("小肥羊");
		info.get().findViewById(R.id.tjdp).performClick();
		AddDP add = write(next(info.get(), AddDP.class), 3, "又来吃了", "");
		waitFor(add::isFinishing);
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = backend.db.find("comment", "comment_Content", "又来吃了");
		// The rating float is stored as "3.0", and an empty price is stored as "0".
		assertEquals(Arrays.asList("1", "1", "3.0", "0"), Arrays.asList(row.get("goods_Id"), row.get("member_Id"), row.get("comment_code"), row.get("comment_price")));

		// Sending the screen through a full stop and restart makes it reload its latest review.
		info.pause().stop().restart().resume();
		waitFor(() -> text(info.get(), R.id.pflr).equals("又来吃了"));
		// The count rises to 4 with the new review.
		assertEquals("点评(共4条):", text(info.get(), R.id.dpSum));
		assertEquals("小明", text(info.get(), R.id.userName));
		// A price of 0 leaves the per-person field blank.
		assertEquals("", text(info.get(), R.id.userrj));
	}

	@Test
	public void aNewLatestReviewerWithoutAnAvatarShowsTheDefaultOne() {
		loggedInAs("3");
		ActivityController<MerchanInfo> info = openMerchant("金沙");
		View avatar = info.get().findViewById(R.id.dp_u_img);
		// Waits until the earlier latest reviewer's avatar has loaded, so the check below shows it
		// was replaced rather than never set.
		waitFor(() -> CircleTest.avatar(avatar) != R.drawable.default_avatar);
		info.get().findViewById(R.id.tjdp).performClick();
		AddDP add = write(next(info.get(), AddDP.class), 4, "音响不错", "");
		waitFor(add::isFinishing);
		info.pause().stop().restart().resume();
		waitFor(() -> text(info.get(), R.id.pflr).equals("音响不错"));
		assertEquals(R.drawable.default_avatar, CircleTest.avatar(avatar));
	}

	@Test
	public void writeAReviewWhereTheCountCameAsNull() {
		loggedInAs("1");
		ActivityController<MerchanInfo> info = Robolectric.buildActivity(MerchanInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchanInfo.class).putExtra("goodsId", "10").putExtra("dpSum", "null")).setup();
		waitFor(() -> text(info.get(), R.id.merchanName).length() > 0);
		info.get().findViewById(R.id.tjdp).performClick();
		AddDP add = write(next(info.get(), AddDP.class), 4, "正宗川味", "");
		waitFor(add::isFinishing);
		info.pause().stop().restart().resume();
		waitFor(() -> text(info.get(), R.id.pflr).equals("正宗川味"));
		assertEquals("点评(共1条):", text(info.get(), R.id.dpSum));
	}

	@Test
	public void writeAReviewOfAMerchantPickedFromMyPage() {
		loggedInAs("2");
		MerchanSearch search = search(R.id.my_review, "金沙");
		// Entered from 写点评, picking a merchant goes straight to the review form.
		shadowOf((ListView) search.findViewById(R.id.searchList)).performItemClick(0);
		AddDP add = write(next(search, AddDP.class), 5, "唱得开心", "120");
		waitFor(add::isFinishing);
		Map<String, Object> row = backend.db.find("comment", "comment_Content", "唱得开心");
		// A price of 120 is stored as given.
		assertEquals(Arrays.asList("4", "2", "5.0", "120"), Arrays.asList(row.get("goods_Id"), row.get("member_Id"), row.get("comment_code"), row.get("comment_price")));
	}

	@Test
	public void aReviewNeedsStarsTextAndALogin() {
		ActivityController<MerchanInfo> info = openMerchant("小肥羊");
		info.get().findViewById(R.id.tjdp).performClick();
		// With 0 stars the form is refused with "请打分"; text of spaces alone is refused next.
		AddDP add = write(next(info.get(), AddDP.class), 0, "好吃", "");
		assertEquals("请打分", ShadowToast.getTextOfLatestToast());
		write(add, 4, "  ", "");
		assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
		write(add, 4, "好吃", "");
		// Valid input without a login opens the login screen.
		assertEquals(UserLogin.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		// No rejected or unauthenticated attempt adds a row; the table keeps its 10.
		assertEquals(10, backend.db.table("comment").size());
	}

	@Test
	public void readAllReviewsOfAMerchantAndOpenAWriter() {
		MerchanInfo info = openMerchant("小肥羊").get();
		info.findViewById(R.id.allDP).performClick();
		ScanDP all = next(info, ScanDP.class);
		ListView list = all.findViewById(R.id.all_list_dp);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("阿强", "小红", "小明"), rows(list, R.id.userName));
		assertEquals(Arrays.asList("锅底不错。", "排队有点久。", "味道很好，羊肉新鲜。"), rows(list, R.id.pflr));
		// The price is shown with the "人均: ￥" prefix and one decimal.
		assertEquals("人均: ￥75.0", rows(list, R.id.userrj).get(1));

		View row = list.getAdapter().getView(1, null, list);
		View avatar = row.findViewById(R.id.dp_u_img);
		avatar.performClick();
		// Tapping a reviewer's avatar opens the profile of member 2.
		assertEquals("2", shadowOf(all).getNextStartedActivity().getStringExtra("id"));
		// A recycled row of a commenter without an avatar drops the earlier one's.
		waitFor(() -> CircleTest.avatar(avatar) != R.drawable.default_avatar);
		list.getAdapter().getView(0, row, list);
		assertEquals("阿强", ((TextView) row.findViewById(R.id.userName)).getText().toString());
		assertEquals(R.drawable.default_avatar, CircleTest.avatar(avatar));
	}

	@Test
	public void seeMyReviewsAndDeleteOne() {
		loggedInAs("2");
		my.findViewById(R.id.my_dp).performClick();
		ScanDP mine = next(my, ScanDP.class);
		ListView list = mine.findViewById(R.id.all_list_dp);
		waitFor(() -> list.getAdapter() != null);
		// In the member's own reviews, the userName view holds the merchant's name.
		assertEquals(Arrays.asList("紫砂人家", "名剪发艺", "小肥羊火锅"), rows(list, R.id.userName));

		// Tapping an own review asks for confirmation before deleting.
		shadowOf(list).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除点评吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("名剪发艺", "小肥羊火锅"), rows(list, R.id.userName));
		// Confirming removes comment 5 from the backend and from the list.
		assertNull(backend.db.find("comment", "comment_Id", "5"));
	}

	@Test
	public void aMembersReviewsFromTheirProfileCannotBeDeleted() {
		OtherPeopleInfo profile = Robolectric.buildActivity(OtherPeopleInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherPeopleInfo.class).putExtra("id", "1")).setup().get();
		profile.findViewById(R.id.my_dp).performClick();
		ScanDP theirs = next(profile, ScanDP.class);
		assertEquals("TA的点评", text(theirs, R.id.dpxq));
		ListView list = theirs.findViewById(R.id.all_list_dp);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("蜀香川菜馆", "小肥羊火锅"), rows(list, R.id.userName));
		// The latest dialog is recorded so the check below proves the tap opened no delete dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).performItemClick(0);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// The comment is still stored.
		assertNotNull(backend.db.find("comment", "comment_Id", "1"));
	}

	/** The text of one view in each row of a list or grid. */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// Each row is built with a null convertView, so no text comes from another row.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	@Test
	public void uploadPhotosOfAMerchantWithTheCameraAndFromTheGallery() throws IOException {
		loggedInAs("2");
		MerchanInfo info = openMerchant("紫砂").get();
		File photo = new File("stubs/server/img/post.png").getAbsoluteFile();
		// No media scanner here: with the folder missing, Android leaves the camera's file: Uri as it is.
		Environment.getExternalStorageDirectory().delete();
		Intent cameraAsked = null;
		// The same steps run twice: first with the camera, then with the gallery.
		for (boolean camera : new boolean[] { true, false }) {
			info.findViewById(R.id.sczp).performClick();
			// The chooser's positive button picks the camera and its negative button picks the
			// gallery.
			ShadowAlertDialog.getLatestAlertDialog().getButton(camera ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			// Idling the main looper runs the click, so the request for a result has been started
			// before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
			// The toast count before the upload lets the wait below notice the new toast even when
			// its text repeats.
			int toasts = ShadowToast.shownToastCount();
			if (camera) {
				cameraAsked = asked.intent;
				// The camera is asked to write to EXTRA_OUTPUT; the photo is copied to that path
				// as a camera app would. mkdirs is needed because the storage folder was deleted.
				File out = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
				out.getParentFile().mkdirs();
				Files.copy(photo.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, null);
			} else {
				assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
				// The gallery answers with the picked file's Uri as the result data.
				shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			}
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		}
		// A cancelled camera uploads nothing, though the earlier photo is still in its file. (Opening the camera again needs
		// a media scanner for that file, so the cancel comes back for the same request.)
		shadowOf(info).receiveResult(cameraAsked, Activity.RESULT_CANCELED, null);
		// The cancelled result leaves no progress dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Member 2 has 3 photo rows for merchant 3 after the two uploads.
		assertEquals(3, backend.db.where("pic", "goods_id", "3", "member_id", "2").size());

		info.findViewById(R.id.merchan_image).performClick();
		MerchanImageGridActivity grid = next(info, MerchanImageGridActivity.class);
		waitFor(() -> grid.list.size() == 3);
		try (InputStream in = new URL(grid.list.get(2)).openStream()) {
			// The third grid image, fetched by URL, matches byte for byte what the backend stored
			// as upload 2.
			assertTrue(Arrays.equals(backend.uploads.get("img/up/2.jpg"), in.readAllBytes()));
		}
	}

	@Test
	public void browseAMerchantsPhotosAndOpenOne() {
		MerchanInfo info = openMerchant("小肥羊").get();
		info.findViewById(R.id.merchan_image).performClick();
		MerchanImageGridActivity grid = next(info, MerchanImageGridActivity.class);
		assertEquals("小肥羊火锅", text(grid, R.id.merName));
		GridView cells = grid.findViewById(R.id.gridview);
		// The merchant has 3 photos, each labelled with its uploader's name.
		waitFor(() -> cells.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("小明", "小红", "小肥羊宜兴店"), rows(cells, R.id.merchanName));

		shadowOf(cells).performItemClick(2);
		ImagePagerActivity pager = next(grid, ImagePagerActivity.class);
		// The pager is the first child of the content view.
		ViewPager pages = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pages.getAdapter().getCount());
		// The pager opens at the photo that was tapped, index 2.
		assertEquals(2, pages.getCurrentItem());
		// The full list of URLs goes to the pager in the "all" extra.
		assertTrue(pager.getIntent().getStringArrayListExtra("all").get(2).endsWith("/sm/img/logo.png"));
	}

	@Test
	public void myPhotosAndAnAnonymousMembersPhotos() {
		loggedInAs("2");
		my.findViewById(R.id.my_pic).performClick();
		ImageGridActivity mine = next(my, ImageGridActivity.class);
		assertEquals("我的照片", text(mine, R.id.merName));
		GridView cells = mine.findViewById(R.id.gridview);
		waitFor(() -> cells.getAdapter().getCount() == 2);
		// Both of the member's own photos are labelled with their own nickname.
		assertEquals(Arrays.asList("小红", "小红"), rows(cells, R.id.merchanName));

		OtherPeopleInfo profile = Robolectric.buildActivity(OtherPeopleInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherPeopleInfo.class).putExtra("id", "5")).setup().get();
		profile.findViewById(R.id.my_pic).performClick();
		ImageGridActivity theirs = next(profile, ImageGridActivity.class);
		assertEquals("TA的照片", text(theirs, R.id.merName));
		GridView their = theirs.findViewById(R.id.gridview);
		waitFor(() -> their.getAdapter().getCount() == 1);
		// Member 5's single photo is labelled 匿名用户 on their profile.
		assertEquals(Arrays.asList("匿名用户"), rows(their, R.id.merchanName));
	}
}
