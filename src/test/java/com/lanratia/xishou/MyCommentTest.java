/*
 * Tests writing product reviews from end to end. A ContentProvider under the MediaStore authority
 * serves four generated PNG files as the picture library. Server helpers build a shipped or
 * received order, and Robolectric controllers walk from the order detail or comment list through
 * the album picker, zoom screen and review form. Sent reviews are read back from the server's
 * comment list and compared with the chosen files byte for byte. They are also checked against
 * what CommentActivity and HomeDetailActivity display.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvotro.multiphotopicker.view.ImageBucketChooseActivity;
import com.ralvotro.multiphotopicker.view.ImageChooseActivity;
import com.ralvotro.multiphotopicker.view.ImageZoomActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Reviews with photos: from an order, from the comment list, the length rule, the photo picker and zoom. */
@RunWith(ShopTestRunner.class)
public class MyCommentTest {

	/**
	 * Holds the generated picture files; JUnit removes the folder after each test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The device's picture library, as MediaStore's provider answers it. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that the registered provider instance and the tests share it; device() clears
		 * it before each test.
		 */
		static final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns; any URI other than external images
			// gets an empty cursor.
			MatrixCursor c = new MatrixCursor(projection);
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return c;
			}
			List<ContentValues> sorted = new ArrayList<>(rows);
			// Newest DATE_MODIFIED first, so the row saved with 1000 precedes 999; sorting a copy
			// leaves insertion order in rows untouched.
			sorted.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_MODIFIED),
					a.getAsLong(MediaStore.Images.Media.DATE_MODIFIED)));
			for (ContentValues v : sorted) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					// A column a row lacks comes back as null from ContentValues.
					row[i] = v.get(projection[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ids run 1, 2, 3… in insertion order, and the returned URI ends with the same id.
			values.put(MediaStore.Images.Media._ID, rows.size() + 1);
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Files in creation order, IMG_0 first, which is also their newest-first order in the
	 * provider's answer.
	 */
	private final List<File> pictures = new ArrayList<>();

	@Before
	public void device() throws Exception {
		Media.rows.clear();
		// mDataList is static on MyCommentActivity, so pictures chosen in one test would otherwise
		// still be listed in the next.
		MyCommentActivity.mDataList.clear();
		// Registering Media under the MediaStore authority routes the picker's queries to it; the
		// read permission is granted for those same queries.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Color[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.ORANGE };
		for (int i = 0; i < colours.length; i++) {
			BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			// One pixel of a different colour per image makes every file's bytes different, so
			// upload comparisons can tell them apart.
			img.setRGB(i, i, colours[i].getRGB());
			File f = dir.newFile("IMG_" + i + ".png");
			ImageIO.write(img, "png", f);
			pictures.add(f);
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			// DATE_MODIFIED falls from 1000 to 997, so IMG_0 comes first in the album and IMG_3
			// last.
			v.put(MediaStore.Images.Media.DATE_MODIFIED, 1000L - i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	// ---- helpers ----

	private static String ok(JSONObject r) throws Exception {
		// Fails with the whole reply as the message unless state is "1".
		assertEquals(r.toString(), "1", r.getString("state"));
		return r.optString("return_data");
	}

	/** A logged-in member's order of advance 2, paid from the balance and shipped; returns the order. */
	private static JSONObject shippedOrder() throws Exception {
		String phone = Shop.newMemberLoggedIn();
		ok(Shop.asMember("addr", "type", "add", "name", "张三", "phone", phone, "addr", "幸福路1号"));
		String addr = Shop.asMember("addr", "type", "list").getJSONArray("return_data").getJSONObject(0).getString("id");
		String id = Shop.asMember("order", "type", "submit_batch", "product", "2_1_黑色", "addr_id", addr)
				.getJSONObject("return_data").getString("order_id");
		ok(Shop.asMember("gain_code", "type", "set_paypassword", "account", phone));
		ok(Shop.asMember("password", "type", "set_paypassword", "phone", phone, "code", Shop.code(phone, "set_paypassword"),
				"new_password1", "666666", "new_password2", "666666"));
		// The order is paid from the balance, so 500 is first topped up and the provider's success
		// notification is posted for it.
		JSONObject charge = Shop.asMember("recharge", "money", "500", "pay_type", "1");
		assertEquals("success", Shop.post("http://www.shop.example/api/notify.php", "out_trade_no",
				charge.getString("out_trade_no"), "trade_status", "TRADE_SUCCESS", "total_fee", "500.00"));
		ok(Shop.asMember("order", "type", "pay", "pay_order", id, "money_type", "1", "pay_type", "0", "pay_password", "666666"));
		// Shipping through the admin endpoint puts the order in the state where receipt can be
		// confirmed.
		ok(new JSONObject(Shop.post("http://www.shop.example/admin/ship.php", "order_id", id)));
		return Shop.asMember("order", "type", "info", "order_id", id).getJSONObject("return_data");
	}

	/** The order line of a finished order (as BuyOrderActivity's comment button reads it). */
	private static String finishedOrderLine() throws Exception {
		JSONObject o = shippedOrder();
		ok(Shop.asMember("order", "type", "confirm_receipt", "order_id", o.getString("order_id")));
		// The first order_product id is the line id that the review screen receives as order_id.
		return o.getJSONArray("order_product").getJSONObject(0).getString("id");
	}

	private static JSONArray comments(String advance) throws Exception {
		// Page 1 of every comment on the advance, read without a member session.
		return Shop.api("advance", "type", "comment_list", "advance_id", advance, "dpage", "1", "comment_type", "0")
				.getJSONObject("return_data").getJSONArray("list");
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup();
	}

	/** Opens the screen that `from` started, pausing (and, if it finished, destroying) `from` as the system does. */
	private static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> c) {
		// The intent is passed through a Parcel, so only what survives parcelling reaches the next
		// screen.
		Intent sent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(c.getName(), sent.getComponent().getClassName());
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent next = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Follows the platform's order: the old screen pauses, the new one is created and resumed,
		// and then the old one stops.
		from.pause();
		ActivityController<T> to = open(c, next);
		from.stop();
		if (from.get().isFinishing()) {
			from.destroy();
		}
		return to;
	}

	private static void click(AdapterView<?> list, int position) throws Exception {
		// Item views exist only once the adapter has laid them out, so this waits for the child at
		// that position.
		Ui.until(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Adds n pictures through the album picker; returns the review screen it comes back to. */
	private ActivityController<MyCommentActivity> pick(ActivityController<MyCommentActivity> review, int n) throws Exception {
		AdapterView<?> grid = review.get().findViewById(R.id.gv_myComment1);
		// The last grid cell opens the add-photo popup.
		click(grid, grid.getAdapter().getCount() - 1);
		View popup = null;
		// The popup is its own window, not in the activity's view tree, so it is found among the
		// window manager's views.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(review.get().getWindowManager())).getViews()) {
			if (v.findViewById(R.id.item_popupwindows_Photo) != null) {
				popup = v;
			}
		}
		popup.findViewById(R.id.item_popupwindows_Photo).performClick();
		// Every picture is in the Camera bucket, so the album list has one entry and position 0 is
		// it.
		ActivityController<ImageBucketChooseActivity> buckets = follow(review, ImageBucketChooseActivity.class);
		AdapterView<?> albums = buckets.get().findViewById(R.id.lv_image_bucket);
		click(albums, 0);
		ActivityController<ImageChooseActivity> choose = follow(buckets, ImageChooseActivity.class);
		AdapterView<?> cells = choose.get().findViewById(R.id.gridview);
		// Clicks cells in grid order, so with the newest-first sort the first n files are chosen.
		for (int i = 0; i < n; i++) {
			click(cells, i);
		}
		choose.get().findViewById(R.id.finish_btn).performClick();
		// Finishing the picker starts a new review screen; the chosen pictures are read from the
		// static mDataList.
		return follow(choose, MyCommentActivity.class);
	}

	private static void write(Activity review, String text, int stars) {
		// Clears earlier toasts so sent() and the assertions see only what this submission shows.
		ShadowToast.reset();
		((EditText) review.findViewById(R.id.et_toast)).setText(text);
		// stars 1 to 5 selects the star view at index stars - 1; 0 or more than 5 throws.
		review.findViewById(new int[] { R.id.iv_statr_1, R.id.iv_statr_2, R.id.iv_statr_3, R.id.iv_statr_4,
				R.id.iv_statr_5 }[stars - 1]).performClick();
		review.findViewById(R.id.tv_mycomment_save).performClick();
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads the whole uploaded image so it can be compared byte for byte with the local
			// file.
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	private static void sent(Activity review) throws Exception {
		// Waits for any toast, then requires the success one and the review screen finishing.
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertTrue(review.isFinishing());
	}

	// ---- jobs ----

	@Test
	public void reviewsAnOrderLineWithThreePhotosAndTheProductShowsIt() throws Exception {
		JSONObject order = shippedOrder();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrdersDetailActivity.class);
		i.putExtra("allORpart", "part").putExtra("order_id", order.getString("order_id")).putExtra("state", "querenshouhuo");
		ActivityController<OrdersDetailActivity> detail = open(OrdersDetailActivity.class, i);
		TextView buy = detail.get().findViewById(R.id.tv_orders_buy);
		// The detail loads asynchronously; a non-empty state text shows the reply has been
		// applied.
		Ui.until(() -> "确认收货".contentEquals(buy.getText()) && ((TextView) detail.get().findViewById(R.id.tv_ordersDetail_state))
				.getText().length() > 0);
		buy.performClick();
		// Confirming receipt turns the same button into the review button.
		Ui.until(() -> "去评价".contentEquals(buy.getText()));
		buy.performClick();
		// Four picks against a limit of three toast and keep three. The grid then has three cells
		// with no add cell, whereas two pictures give three cells.
		ActivityController<MyCommentActivity> review = pick(follow(detail, MyCommentActivity.class), 4);
		assertEquals("最多选择3张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(3, MyCommentActivity.mDataList.size());
		assertEquals(3, ((AdapterView<?>) review.get().findViewById(R.id.gv_myComment1)).getAdapter().getCount());
		write(review.get(), "音质很好，降噪效果明显，推荐购买。", 4);
		sent(review.get());

		JSONObject c = comments("2").getJSONObject(0);
		assertEquals("音质很好，降噪效果明显，推荐购买。", c.getString("content"));
		assertEquals("4", c.getString("grade"));
		JSONArray imgs = c.getJSONArray("comment_img");
		assertEquals(3, imgs.length());
		for (int k = 0; k < 3; k++) {
			// Each uploaded image matches the file at the same position, IMG_0 to IMG_2, in the
			// order chosen.
			assertArrayEquals(Files.readAllBytes(pictures.get(k).toPath()), get(imgs.getJSONObject(k).getString("img")));
		}

		CommentActivity list = open(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentActivity.class).putExtra("order_product_id", "2")).get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_comment)).getRefreshableView();
		Ui.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		// Builds the first data row straight from the adapter, skipping any headers.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals(c.getString("content"), ((TextView) row.findViewById(R.id.tv_comment_content1)).getText().toString());
		int[] stars = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5 };
		for (int k = 0; k < 5; k++) {
			// A grade of 4 gives views 1 to 4 the first drawable and view 5 the second.
			assertEquals(k < 4 ? R.drawable.jnyg_1x04 : R.drawable.jnyg_1x05,
					shadowOf(((android.widget.ImageView) row.findViewById(stars[k])).getDrawable()).getCreatedFromResId());
		}
		assertEquals(3, ((AdapterView<?>) row.findViewById(R.id.gv_comment_img)).getAdapter().getCount());

		HomeDetailActivity home = open(HomeDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HomeDetailActivity.class).putExtra("PUD_ID", "2")).get();
		AdapterView<?> top = home.findViewById(R.id.lv_homedetail_pingjia);
		Ui.until(() -> top.getAdapter() != null && top.getAdapter().getCount() > 0);
		assertEquals(c.getString("content"), ((TextView) top.getAdapter().getView(0, null, top)
				.findViewById(R.id.homedetail_comment_neirong)).getText().toString());
		// The heading is the label followed by the server's comment count.
		assertEquals("产品评价" + comments("2").length(),
				((TextView) home.findViewById(R.id.tv_homedetail_pingjia)).getText().toString());
	}

	@Test
	public void reviewsFromTheCommentList() throws Exception {
		Shop.newMemberLoggedIn();
		ActivityController<CommentActivity> list = open(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentActivity.class).putExtra("order_product_id", "1"));
		list.get().findViewById(R.id.tv_comment_wantcomment).performClick();
		ActivityController<MyCommentActivity> review = follow(list, MyCommentActivity.class);
		write(review.get(), "还没买，先看看样品，做工不错。", 2);
		sent(review.get());
		JSONObject c = comments("1").getJSONObject(0);
		assertEquals("还没买，先看看样品，做工不错。", c.getString("content"));
		assertEquals("2", c.getString("grade"));
		// A review started from the comment list carries no photos.
		assertEquals(0, c.getJSONArray("comment_img").length());
	}

	@Test
	public void tooShortTextIsRefusedAndNothingSent() throws Exception {
		Shop.newMemberLoggedIn();
		int before = comments("3").length();
		MyCommentActivity review = open(MyCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MyCommentActivity.class).putExtra("order_product_id", "3")).get();
		// Nine characters, one short of the 10 to 500 rule; the counter still shows 9/500.
		write(review, "不错不错不错不错不", 5);
		assertEquals("9/500", ((TextView) review.findViewById(R.id.tv_tvSize)).getText().toString());
		assertEquals("评价长度在10-500字之间", ShadowToast.getTextOfLatestToast());
		// Gives any request that was sent time to change the server count before it is compared.
		Ui.waitFor(500);
		assertFalse(review.isFinishing());
		assertEquals(before, comments("3").length());
	}

	@Test
	public void choosesPhotosFromAnAlbumViewsOneFullSizeAndRemovesItBeforeSending() throws Exception {
		String line = finishedOrderLine();
		ActivityController<MyCommentActivity> review = pick(open(MyCommentActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), MyCommentActivity.class).putExtra("order_id", line).putExtra("FROM", "order")), 2);
		AdapterView<?> grid = review.get().findViewById(R.id.gv_myComment1);
		// Two pictures plus the add cell make three grid cells.
		assertEquals(3, grid.getAdapter().getCount());
		String kept = MyCommentActivity.mDataList.get(0).sourcePath;
		// Position 1 is the second picture, so zoom opens showing 2/2.
		click(grid, 1);
		ActivityController<ImageZoomActivity> zoom = follow(review, ImageZoomActivity.class);
		TextView index = zoom.get().findViewById(R.id.tv_image_zoom_index);
		assertEquals("2/2", index.getText().toString());
		zoom.get().findViewById(R.id.btn_image_zoom_delete).performClick();
		// Deleting it leaves one picture, and the index becomes 1/1.
		assertEquals("1/1", index.getText().toString());
		zoom.get().findViewById(R.id.tv_image_zoom_back).performClick();
		assertTrue(zoom.get().isFinishing());
		// Returns by hand in the platform's order: zoom pauses, the review restarts and resumes,
		// and then zoom stops and is destroyed; the grid afterwards reflects the shortened list.
		zoom.pause();
		review.restart().resume();
		zoom.stop().destroy();

		AdapterView<?> shown = review.get().findViewById(R.id.gv_myComment1);
		// One picture plus the add cell.
		assertEquals(2, shown.getAdapter().getCount());
		write(review.get(), "两张图删了一张，留下这张就够了。", 3);
		sent(review.get());
		JSONArray imgs = comments("2").getJSONObject(0).getJSONArray("comment_img");
		assertEquals(1, imgs.length());
		// The kept picture is the first one chosen, read before the second was removed.
		assertArrayEquals(Files.readAllBytes(new File(kept).toPath()), get(imgs.getJSONObject(0).getString("img")));
	}

	@Test
	public void refusalsAreShownAndTheReviewStaysOpen() throws Exception {
		// No member is logged in yet, so the list refuses to start the review form.
		ActivityController<CommentActivity> list = open(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentActivity.class).putExtra("order_product_id", "2"));
		list.get().findViewById(R.id.tv_comment_wantcomment).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list.get()).getNextStartedActivity());

		JSONObject order = shippedOrder();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyCommentActivity.class).putExtra("FROM", "order")
				.putExtra("order_id", order.getJSONArray("order_product").getJSONObject(0).getString("id"));
		MyCommentActivity review = open(MyCommentActivity.class, i).get();
		// The order is shipped but not yet received, so the server refuses the review and the form
		// stays open.
		write(review, "还没收到货，先写个评价试试。", 5);
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("确认收货后才能评价", ShadowToast.getTextOfLatestToast());
		assertFalse(review.isFinishing());

		ok(Shop.asMember("order", "type", "confirm_receipt", "order_id", order.getString("order_id")));
		// After receipt is confirmed, the same open form sends successfully.
		write(review, "收到货了，和描述的一样，满意。", 5);
		sent(review);
		MyCommentActivity again = open(MyCommentActivity.class, i).get();
		// A second form for the same order line is refused as a duplicate and stays open.
		write(again, "再评一次，看看能不能重复评价。", 1);
		Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您已评价过该商品", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}
}
