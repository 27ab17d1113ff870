/*
 * Shows and edits the signed-in member's profile: avatar, nickname, sex, address and bound phone
 * number, reading stored values through Futil.getValue with mode 2. Tapping the avatar row opens a
 * bottom popup; camera or gallery results go to the system crop screen, and the cropped bitmap is
 * compressed, saved under Command.IMAGE_DIR, recorded as "head" and uploaded. Sex changes are
 * posted with message code -6 and confirmed in the shared Handler, which stores the chosen value.
 * Binding and unbinding go to BindingActivity with request codes 60 and 100, and onActivityResult
 * updates the masked phone label for them.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lanratia.xishou.application.Sysapplication;
import com.lanratia.xishou.control.Command;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.GetJSONObjectPostFile;
import com.lanratia.xishou.httptools.GetJsonListener;
import com.lanratia.xishou.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class PersonolActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_my_personal_head;
	private ImageView iv_my_personal_back;
	private RoundImageView head;
	/**
	 * Built once in dealwithHead, which onCreate calls last, so the avatar row's click handler
	 * only works after onCreate has finished.
	 */
	private PopupWindow popwindow;
	private View popView, view;
	private TextView take_photo, pop_quxiao, choose_album, tv_bangding,
			tv_personol_bangding;;
	private AlertDialog dialog;
	/**
	 * Rebuilt on each sex tap and filled by Futil.AddHashMap before it is sent.
	 */
	private HashMap<String, String> map;
	private RelativeLayout rl_personol_name, rl_personol_sex, rl_myaddress,
			rl_bangding;
	private TextView tv_personol_name, tv_personol_sex, tv_coustem_title,tv_person_icon, tv_men,
			tv_women;
	private BitmapUtils bitmapUtils;

	private Bitmap bm;
	private File file;
	/**
	 * Starts as the camera's temporary file name and is replaced by a unique name after each crop.
	 * Camera capture and its result both read this field, so they point at the same file.
	 */
	private String portraitName = "temp_photo.jpg";// 头像名称
	private static final int PHOTO_REQUEST_CAMERA = 1;// 照相
	private static final int PHOTO_REQUEST_GALLERY = 2;// 走相册
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	private String url_image = "";

	private String sub = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personol);
		// Registers this screen with the application singleton.
		Sysapplication.getInstance().addActivity(this);
		bitmapUtils = new BitmapUtils(this);

		intViews();

		// 设置头像的显示
		if (Futil.getValue(this, "photohead", 2) != null
				&& !Futil.getValue(this, "photohead", 2).equals("")) {
			// 从SaveValue中去拿到存储的选择过后的图片的名称 放到SD卡的路径中 通过指定名称 加载到其中

			String url = Futil.getValue(this, "photohead", 2).toString();
			Log.e("TAG", url);
			// "photohead" holds the local path that uploadFile stores after a successful upload,
			// and BitmapUtils loads the image from that path.
			bitmapUtils.display(head, url);
		} else if (Futil.getValue(this, "photohead", 2) != null
				&& !Futil.getValue(this, "photohead", 2).equals("")) {
			String fileName = (String) Futil.getValue(this, "head", 2);

			if (!fileName.equals("")) {
				// 根据名称加载到XXXactivity中
				bm = BitmapFactory.decodeFile(Command.IMAGE_DIR
						+ fileName);
				if (bm != null)
					head.setImageBitmap(bm);
			}
		} else {
			// This default icon can still be replaced by onResume, because showSavedHead runs
			// after onCreate and loads the file named by "head".
			head.setImageResource(R.drawable.icon_head2);// 既没有修改图片 也没有弹出过选择本地图片的时候
		}
		setListeners();
		dealwithHead();
	}

	/**
	 * 用于弹出popupwindow
	 * */
	private void dealwithHead() {
		popView = LayoutInflater.from(this).inflate(R.layout.photo, null);
		popwindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A full-screen popup needs a background drawable, so the touch handling below gets events
		// outside the buttons.
		popwindow.setBackgroundDrawable(new ColorDrawable(0x99999999));
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere on the popup's root view closes it. Returning false leaves the
				// event unconsumed.
				if (popwindow.isShowing()) {
					popwindow.dismiss();// 关闭
				}
				return false;
			}
		});
		take_photo = (TextView) popView.findViewById(R.id.tv_takephoto);
		pop_quxiao = (TextView) popView.findViewById(R.id.tv_cencel);
		choose_album = (TextView) popView.findViewById(R.id.tv_chose);
		take_photo.setOnClickListener(this);
		pop_quxiao.setOnClickListener(this);
		choose_album.setOnClickListener(this);
	}

	/**
	 * 用于绑定点击事件
	 * */
	private void setListeners() {
		iv_my_personal_back.setOnClickListener(this);
		rl_my_personal_head.setOnClickListener(this);
	}

	/**
	 * 用于控件的实例化
	 * */
	private void intViews() {
		iv_my_personal_back = (ImageView) findViewById(R.id.iv_coustem_back);
		rl_my_personal_head = (RelativeLayout) findViewById(R.id.rl_personol_photo);
		head = (RoundImageView) findViewById(R.id.iv_person_icon);

		tv_personol_name = (TextView) findViewById(R.id.tv_personol_name);
		rl_personol_name = (RelativeLayout) findViewById(R.id.rl_personol_name);
		rl_personol_sex = (RelativeLayout) findViewById(R.id.rl_personol_sex);
		rl_myaddress = (RelativeLayout) findViewById(R.id.rl_myaddress);// 地址
		rl_bangding = (RelativeLayout) findViewById(R.id.rl_bangding);// 绑定
		tv_bangding = (TextView) findViewById(R.id.tv_bangding);
		tv_personol_bangding = (TextView) findViewById(R.id.tv_personol_bangding);
		// When a phone number is stored, it is shown masked.
		if (!Futil.getValue(this, "phone", 2).equals("")
				&& Futil.getValue(this, "phone", 2) != null) {
			String phone = Futil.getValue(this, "phone", 2).toString();

			// Keeps the first three and the characters from index 7 on. For example, "12345678901"
			// becomes "123***8901". The value needs at least seven characters, or substring
			// throws.
			String phone_first = phone.substring(0, 3);
			String phone_last = phone.substring(7, phone.length());
			String phone_end = phone_first + "***" + phone_last;
			tv_personol_bangding.setText(phone_end);
		} else {
			tv_personol_bangding.setText("暂未绑定");
		}

		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_person_icon = (TextView) findViewById(R.id.tv_person_icon);// 头像
		tv_personol_sex = (TextView) findViewById(R.id.tv_personol_sex);
		tv_coustem_title.setText("个人信息");

		// A separate inner listener handles these four rows. The activity's own onClick handles
		// the avatar row, the back button and the popup buttons.
		rl_personol_name.setOnClickListener(new mOnClickListener());
		rl_personol_sex.setOnClickListener(new mOnClickListener());
		rl_myaddress.setOnClickListener(new mOnClickListener());
		rl_bangding.setOnClickListener(new mOnClickListener());

	}

	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_personol_name:
				startActivity(new Intent(PersonolActivity.this,
						MyNameActivity.class));
				break;
			case R.id.rl_personol_sex:
				// Inflated again on each tap, so the TextView fields always refer to the views in
				// the dialog currently shown.
				view = View
						.inflate(PersonolActivity.this, R.layout.personolsex,
								null);
				tv_men = (TextView) view.findViewById(R.id.tv_men);
				tv_women = (TextView) view.findViewById(R.id.tv_women);

				dialog = new android.app.AlertDialog.Builder(
						PersonolActivity.this).setView(view).show();

				tv_men.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						map = new HashMap<String, String>();
						// The label is set before the request is sent, because handler case -6
						// saves whatever this TextView shows once the server replies with state
						// "1".
						tv_personol_sex.setText("男");

						map.put("type", "alter");
						map.put("upid", "2");
						map.put("upcontent", tv_men.getText().toString());

						Futil.AddHashMap(map);
						Futil.xutils("https://www.shop.example/api/member_info.php",
								map, handler, -6);
						dialog.dismiss();

					}
				});
				tv_women.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						map = new HashMap<String, String>();
						tv_personol_sex.setText("女");
						map.put("type", "alter");
						map.put("upid", "2");
						map.put("upcontent", tv_women.getText().toString());

						Futil.AddHashMap(map);
						Futil.xutils("https://www.shop.example/api/member_info.php",
								map, handler, -6);
						dialog.dismiss();
					}
				});
				break;
			case R.id.rl_bangding:
				showBangding();
				break;

			case R.id.rl_myaddress:
				startActivity(new Intent(PersonolActivity.this,
						MyAddressActivity.class));
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当返回时 看本地有没有保存过 如果有 就设置本地的作为头像
		showSavedHead();

		// The check uses "name", but the label shows "nick_name".
		if (Futil.isLogin() && Futil.getValue(this, "name", 2) != null
				&& !Futil.getValue(this, "name", 2).toString().equals("")) {
			tv_personol_name.setText(Futil.getValue(this, "nick_name", 2)
					.toString());
		}
		if (Futil.getValue(this, "sex", 2) != null
				&& !Futil.getValue(this, "sex", 2).toString().equals("")) {
			tv_personol_sex.setText(Futil.getValue(this, "sex", 2).toString());
		}
	}

	// 弹出绑定
	private void showBangding() {
		// The choice depends on whether "phone" is stored. Request code 60 (bind) and 100 (unbind)
		// are matched against result codes 60 and 100 in onActivityResult.
		if (Futil.getValue(this, "phone", 2).equals("")
				|| Futil.getValue(this, "phone", 2) == null) {
			Futil.showDialog(PersonolActivity.this, "尚未绑定手机，是否绑定？", "绑定",
					"暂不绑定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent i = new Intent(getApplication(),
										BindingActivity.class);
								
								// The "JIEBANG" extra tells BindingActivity which mode to use:
								// "bangding" here, "jiebang" for unbinding.
								i.putExtra("JIEBANG", "bangding");
								startActivityForResult(i, 60);
								break;
							case DialogInterface.BUTTON_NEGATIVE: // No
								break;
							default:
								break;
							}
						}
					});
		} else {
			Futil.showDialog(PersonolActivity.this, "您已绑定手机，是否解绑？", "解绑",
					"取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent i = new Intent(getApplication(),
										BindingActivity.class);
								// Passes the current number so the unbind screen has it.
								i.putExtra("PHONE_BANGDING", Futil
										.getValue(PersonolActivity.this,
												"phone", 2).toString());
								i.putExtra("JIEBANG", "jiebang");
								startActivityForResult(i, 100);
								break;
							case DialogInterface.BUTTON_NEGATIVE: // No
								break;
							default:
								break;
							}
						}
					});
		}
	}

	/**
	 * 当返回时 看本地有没有保存过 如果有 就设置本地的作为头像
	 */
	private void showSavedHead() {
		// Reads the file name saved as "head" after the last crop. The decode happens only if that
		// value is non-empty.
		String fileName = (String) Futil.getValue(this, "head", 2);

		if (!fileName.equals("")) {
			// 根据名称加载到XXXactivity中
			sub = portraitName;
			bm = BitmapFactory
					.decodeFile(Command.IMAGE_DIR + fileName);
			// decodeFile returns null if the file is missing or unreadable. In that case the
			// current image stays.
			if (bm != null)
				head.setImageBitmap(bm);

		}

	}

	// 重写回调方法，刷新UI
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Binding results are recognised only when the request code and result code are equal,
		// either 100 or 60. Any other result falls through to the photo cases.
		if(requestCode==100&&resultCode==100){
			tv_personol_bangding.setText("暂未绑定");
		}else if(requestCode==60&&resultCode==60){
			// By the time the bind screen returns, it is expected to have stored the new "phone".
			// That value is masked the same way as in intViews.
			String phone = Futil.getValue(this, "phone", 2).toString();

			String phone_first = phone.substring(0, 3);
			String phone_last = phone.substring(7, phone.length());
			String phone_end = phone_first + "***" + phone_last;
			tv_personol_bangding.setText(phone_end);
		}
		else if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// Rebuilds the same external-storage path that was given as EXTRA_OUTPUT when the
			// camera was launched. The result code is not checked, so the crop is started even if
			// capture was cancelled.
			file = new File(Environment.getExternalStorageDirectory(),
					portraitName);
			startPhotoZoom(Uri.fromFile(file));
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// Reads the bitmap returned because of "return-data". With no result data, this
				// step throws, the exception is printed, and nothing is saved or uploaded.
				bm = data.getParcelableExtra("data");
				head.setImageBitmap(bm);
				String randomString = "";
				// Builds four digits, each 0 to 8, because nextInt(9) excludes 9.
				for (int i = 0; i < 4; i++) {
					randomString += new Random().nextInt(9);
				}
				// For example, member_id 42 gives "_42_" plus the 14-digit yyyyMMddHHmmss time
				// plus "_3071.jpg". A new name each time means showSavedHead and BitmapUtils do
				// not reuse a stale image.
				portraitName = "_"
						+ Futil.getValue(this, "member_id", 2)
								.toString()
						+ "_"
						+ new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date()) + "_" + randomString
						+ ".jpg";

				// "head" is saved before the file is written, so a write failure leaves "head"
				// naming a file that may be missing. showSavedHead then keeps the current image.
				Futil.saveValue(this, "head", portraitName, 2);
				// 将图片存储到这个路径之下
				file = new File(Command.IMAGE_DIR,
						portraitName);// 保存图片
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				// 质量压缩方法，初始质量80，把压缩后的数据存放到baos中
				int quality = 80;
				bm.compress(Bitmap.CompressFormat.JPEG, quality,
						byteArrayOutputStream);
				// Integer division by 1024 means output below 101 KB passes. For example, 120 KB
				// at quality 80 is reset and retried at 70, then 60, and so on, until it is small
				// enough.
				while (byteArrayOutputStream.toByteArray().length / 1024 > 100) {
					byteArrayOutputStream.reset(); // 重置baos即清空baos
					quality -= 10; // 每次都减少10
					bm.compress(Bitmap.CompressFormat.JPEG, quality,
							byteArrayOutputStream);// 这里压缩quality%，把压缩后的数据存放到baos中
				}

				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(byteArrayOutputStream.toByteArray());// 写到本地中
				fileOutputStream.flush();
				fileOutputStream.close();

				// Must run after the file is written, because the upload reads Command.IMAGE_DIR
				// plus portraitName from disk.
				uploadFile();// 将照片上传到服务器
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 头像的裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 250 by 250 crop, returned as a bitmap in the
		// "data" extra. The PHOTO_REQUEST_CUT branch reads that extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 图片上传
	 */
	private void uploadFile() {
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map);
		// Posts the saved avatar file with the common parameters that Futil.AddHashMap adds. Only
		// the JSON "state" field decides success: "1" succeeds and "0" fails.
		new GetJSONObjectPostFile("https://www.shop.example/api/upload.php", map,
				Command.IMAGE_DIR + portraitName, new GetJsonListener() {
					@Override
					public void onSuccessed(JSONObject jsonObject) {
						try {
							String return_data = jsonObject
									.getString("return_data");
							System.out.println("这里就是修改之后图片的数据"
									+ return_data);
							if (jsonObject.getString("state").equals("1")) {// 图片设置成功
								Futil.showMessage("图片设置成功");
								// Stores the local path, not a server address, so the next
								// onCreate shows the avatar from disk through BitmapUtils.
								Futil.saveValue(getApplication(),"photohead", Command.IMAGE_DIR+ portraitName, 2);
							
							} else if (jsonObject.getString("state").equals("0")) {
								Futil.showMessage("图片设置失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(HttpException arg0, String arg1) {
						// A network failure leaves "head" and the local file in place, so the new
						// avatar still shows on this device.
						Futil.showMessage("头像上传失败");
					}
				});
	}

	/**
	 * 用于控件的点击事件处理
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_personol_photo:

			popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

			break;

		case R.id.iv_coustem_back:
			// Going back explicitly starts MainActivity before this screen finishes, instead of
			// returning to whatever screen is below it.
			startActivity(new Intent(getApplication(), MainActivity.class));
			finish();
			break;

		case R.id.tv_takephoto:
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 拍照
			// 判断存储卡是否可以用，可用进行存储
			if (hasSdcard()) {
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						portraitName)));
			}
			startActivityForResult(i, PHOTO_REQUEST_CAMERA);
			popwindow.dismiss();
			break;

		case R.id.tv_chose:// 从相册中选取
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			popwindow.dismiss();
			break;

		case R.id.tv_cencel:
			popwindow.dismiss();
			break;
		}
	}

	/*
	 * 判断是否存在SD卡
	 */
	private boolean hasSdcard() {
		// Returns true only when external storage is mounted with read and write access.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles only code -6, which both sex choices send. Any other code is ignored.
			switch (msg.what) {
			case -6:// 属性设置
				JSONObject o = (JSONObject) msg.obj;
				try {
					Futil.showMessage(o.getString("return_data"));
					// The stored sex is taken from the label, which was already changed before the
					// request was sent.
					if (o.get("state").equals("1")) {// 成功
						Futil.saveValue(getApplication(), "sex",
								tv_personol_sex.getText().toString(), 2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		}
	};
}
