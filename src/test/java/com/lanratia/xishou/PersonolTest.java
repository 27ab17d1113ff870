/*
 * Exercises the profile screen and the screens it opens against the test shop server, with a
 * freshly logged-in member for each test. Each change is made through the UI, then checked in the
 * server's login reply, in screens built again afterwards, and in the scheme ShopServer.scheme
 * reports for the call. Activities started for a result never run on their own: the test takes the
 * intent from the Robolectric shadow, builds or fakes the answering side, and feeds the result
 * back with receiveResult. The avatar test draws a half-blue, half-yellow photo and installs
 * MediaScanner as the media store, so that a camera request gets a content URI.
 */
package com.lanratia.xishou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanratia.xishou.control.Command;
import com.lanratia.xishou.control.Futil;

import shopserver.ShopServer;

/** The profile (PersonolActivity): nickname, sex, avatar, binding a phone and the payment password. */
@RunWith(ShopTestRunner.class)
public class PersonolTest {

	/**
	 * Set before each test by logIn; profile() logs in again with it to read the stored profile.
	 */
	private String phone;

	@Before
	public void logIn() throws Exception {
		phone = Shop.newMemberLoggedIn();
		// Clears toasts left from setup, so toast waits see only this test's toasts.
		ShadowToast.reset();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String expected) throws Exception {
		Ui.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The member's profile as the server holds it. */
	private JSONObject profile() throws Exception {
		return Shop.api("login", "type", "login", "name", phone, "password", "123456").getJSONObject("return_data");
	}

	@Test
	public void nicknameAndSexAreStoredAndShownAgain() throws Exception {
		ActivityController<PersonolActivity> c = Robolectric.buildActivity(PersonolActivity.class).setup();
		PersonolActivity p = c.get();
		p.findViewById(R.id.rl_personol_name).performClick();
		// Clicking only records the intent; MyNameActivity is built separately below.
		assertEquals(MyNameActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		MyNameActivity n = Robolectric.buildActivity(MyNameActivity.class).setup().get();
		assertEquals("匿名用户", ((EditText) n.findViewById(R.id.tv_myname_name)).getHint().toString());
		((EditText) n.findViewById(R.id.tv_myname_name)).setText("小明");
		n.findViewById(R.id.tv_coustem_save).performClick();
		Ui.until(n::isFinishing);
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
		// Expects the alter call on member_info.php to be reported with the https scheme.
		assertEquals("https", ShopServer.scheme("/api/member_info.php", "alter"));

		p.findViewById(R.id.rl_personol_sex).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.tv_women).performClick();
		toast("性别修改成功");
		assertEquals("https", ShopServer.scheme("/api/member_info.php", "alter"));

		assertEquals("小明", profile().getString("nick_name"));
		assertEquals("女", profile().getString("sex"));
		// pause and resume must refresh the nickname in the existing screen, and fresh
		// PersonolActivity and MainActivity screens must show the stored values.
		c.pause().resume();
		assertEquals("小明", text(p, R.id.tv_personol_name));
		PersonolActivity again = Robolectric.buildActivity(PersonolActivity.class).setup().get();
		assertEquals("女", text(again, R.id.tv_personol_sex));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("小明", text(main, R.id.tv_yidenglu));
	}

	@Test
	public void refusedNicknameIsNotKept() throws Exception {
		MyNameActivity n = Robolectric.buildActivity(MyNameActivity.class).setup().get();
		((EditText) n.findViewById(R.id.tv_myname_name)).setText("  ");
		n.findViewById(R.id.tv_coustem_save).performClick();
		toast("昵称须为1到20个字");
		assertEquals("", profile().getString("nick_name"));
		assertEquals("匿名用户", Futil.getValue(n, "nick_name", 2));
		PersonolActivity p = Robolectric.buildActivity(PersonolActivity.class).setup().get();
		assertEquals("匿名用户", text(p, R.id.tv_personol_name));
	}

	/** A photo as the camera app or the gallery holds it. */
	private static void writePhoto(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.BLUE);
		// Clipping to x 320–640 paints only the right half yellow, so later pixel checks can tell
		// that both halves survived the crop.
		canvas.clipRect(320, 0, 640, 480);
		canvas.drawColor(Color.YELLOW);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** What the crop app hands back for the crop request: the square it cut, as extra "data". */
	private static Intent cropped(Intent crop) throws Exception {
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		byte[] file = Files.readAllBytes(new File(crop.getData().getPath()).toPath());
		Bitmap src = BitmapFactory.decodeByteArray(file, 0, file.length);
		int side = Math.min(src.getWidth(), src.getHeight());
		// Cuts the largest centred square: for 640×480, side is 480 and the x offset is
		// (640−480)/2 = 80, so blue covers x 80–320 and yellow covers 320–560.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		// Scales to the request's outputX; without it the square keeps its side.
		int out = crop.getIntExtra("outputX", side);
		return new Intent().putExtra("data", Bitmap.createScaledBitmap(square, out, out, true));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromPictureIsUploaded() throws Exception {
		// Mounted storage and an existing IMAGE_DIR let the app write the photo files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Command.IMAGE_DIR).mkdirs();
		PersonolActivity p = Robolectric.buildActivity(PersonolActivity.class).setup().get();

		IntentForResult gallery = choose(p, R.id.tv_chose);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/photo1.jpg");
		writePhoto(picked);
		shadowOf(p).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// A gallery pick must lead straight to a crop request for the same file URI.
		assertEquals(Uri.fromFile(picked), shadowOf(p).getNextStartedActivityForResult().intent.getData());

		// Registered before the camera entry, because the camera intent's EXTRA_OUTPUT must be the
		// URI that MediaScanner.call hands out.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		IntentForResult camera = choose(p, R.id.tv_takephoto);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(MediaScanner.URI, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writePhoto(MediaScanner.file);
		// The camera returns no data intent, so the app must crop from the file recorded by
		// MediaScanner.
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(MediaScanner.file), crop.intent.getData());
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, cropped(crop.intent));
		toast("图片设置成功");
		assertEquals("https", ShopServer.scheme("/api/upload.php", ""));

		// The saved file name comes from the stored "head" value; the bytes served at photohead
		// must match the saved file exactly.
		File saved = new File(Command.IMAGE_DIR + Futil.getValue(p, "head", 2));
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		try (InputStream in = new URL(profile().getString("photohead")).openStream()) {
			for (int b; (b = in.read()) >= 0;)
				stored.write(b);
		}
		assertArrayEquals(Files.readAllBytes(saved.toPath()), stored.toByteArray());

		ImageView menuHead = (ImageView) Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.iv_personol_message);
		// Waits for a 250-pixel-wide bitmap in the main menu; x 10 must be blue and x 240 yellow,
		// proving the centred crop kept both halves.
		Ui.until(() -> menuHead.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) menuHead.getDrawable()).getBitmap().getWidth() == 250);
		Bitmap shown = ((BitmapDrawable) menuHead.getDrawable()).getBitmap();
		assertTrue(Color.blue(shown.getPixel(10, 125)) > 200 && Color.red(shown.getPixel(10, 125)) < 60);
		assertTrue(Color.red(shown.getPixel(240, 125)) > 200 && Color.blue(shown.getPixel(240, 125)) < 60);
	}

	/** The device's media store as far as a camera request needs it: it turns the file the photo goes to into a content URI. */
	public static class MediaScanner extends ContentProvider {
		static final Uri URI = Uri.parse("content://media/external/images/media/1");
		static File file;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// arg is taken as the file path; each call overwrites file, so only the latest request
			// is remembered.
			file = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, URI);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	/** Opens the avatar popup and picks one of its entries; returns the request it starts. */
	private static IntentForResult choose(PersonolActivity p, int id) {
		p.findViewById(R.id.rl_personol_photo).performClick();
		// The popup is found through the application shadow; picking an entry must also close it.
		PopupWindow popup = shadowOf(p.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
		assertFalse(popup.isShowing());
		return shadowOf(p).getNextStartedActivityForResult();
	}

	@Test
	public void bindAndUnbindPhoneWithCode() throws Exception {
		PersonolActivity p = Robolectric.buildActivity(PersonolActivity.class).setup().get();
		// The bound number shows masked as its first three digits, "***", then digits from index 7
		// on; for 13812345678 that is 138***5678.
		assertEquals(phone.substring(0, 3) + "***" + phone.substring(7), text(p, R.id.tv_personol_bangding));

		// Unbinding uses a cancel_banding code for the member's own number; afterwards the server
		// phone is empty.
		submitWithCode(p, "您已绑定手机，是否解绑？", "解除绑定", phone, "cancel_banding", "解绑成功");
		assertEquals("", profile().getString("phone"));
		assertEquals("暂未绑定", text(p, R.id.tv_personol_bangding));

		String other = Shop.newPhone();
		submitWithCode(p, "尚未绑定手机，是否绑定？", "立即绑定", other, "banding", "绑定成功");
		assertEquals(other, profile().getString("phone"));
		assertEquals(other.substring(0, 3) + "***" + other.substring(7), text(p, R.id.tv_personol_bangding));
	}

	/** From the profile's phone entry: confirms the dialog, then gets a code in BindingActivity and submits it. */
	private static void submitWithCode(PersonolActivity p, String question, String button, String number, String type,
			String done) throws Exception {
		p.findViewById(R.id.rl_bangding).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work queued by the dialog button runs and starts
		// BindingActivity.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult open = shadowOf(p).getNextStartedActivityForResult();
		BindingActivity b = Robolectric.buildActivity(BindingActivity.class, open.intent).setup().get();
		assertEquals(button, text(b, R.id.btn_bangding_tijiao));
		((EditText) b.findViewById(R.id.et_bangding_phone)).setText(number);
		b.findViewById(R.id.btn_bangding_gain_time).performClick();
		toast("验证码已发送");
		((EditText) b.findViewById(R.id.et_bangding_yanzhengma)).setText(Shop.code(number, type));
		b.findViewById(R.id.btn_bangding_tijiao).performClick();
		Ui.until(b::isFinishing);
		assertEquals(done, ShadowToast.getTextOfLatestToast());
		assertEquals("https", ShopServer.scheme("/api/gain_code.php", type));
		assertEquals("https", ShopServer.scheme("/api/member_info.php", type));
		// Hands BindingActivity's result back to the profile screen, which is what updates its
		// phone label checked by the caller.
		shadowOf(p).receiveResult(open.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}
}
