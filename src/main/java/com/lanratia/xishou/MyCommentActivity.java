/*
 * Screen where the user writes a review with a 1 to 5 star grade, text checked to be at least 10
 * characters (the counter shows it against 500), and up to three photos, then posts it all as one
 * upload. The photos live in the static mDataList, which the album picker and zoom screens also
 * receive. In onCreate the list is restored from preferences and the "image_list" extra is
 * appended. Camera results add to it, and it is saved to preferences on pause and state save. It
 * is cleared on back, on a successful upload and on destroy. The "FROM" extra chooses order mode
 * or the other mode, and that choice is passed on to every screen started here.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.ralvotro.multiphotopicker.adapter.ImagePublishAdapter;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.ralvotro.multiphotopicker.view.ImageBucketChooseActivity;
import com.ralvotro.multiphotopicker.view.ImageZoomActivity;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.GetJSONObjectPostFile4;
import com.lanratia.xishou.httptools.GetJsonListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends Activity {

	private ImageView iv_statr_1, iv_statr_2, iv_statr_3, iv_statr_4,
			iv_statr_5, iv_mycomment_back;
	private Context context;
	private TextView tv_mycomment_save, tv_tvSize;
	private LinearLayout ll_photos;
	private GridView gv_myComment;
	private ImagePublishAdapter mAdapter;
	private EditText et_toast;
	private CharSequence commentText;
	/**
	 * Request code for the camera intent; onActivityResult matches on it.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Target file of the latest camera capture. takePhoto sets it before the camera starts, and
	 * onActivityResult reads it to add the photo.
	 */
	private String path = "";
	/**
	 * Sent as "grade" by upload. It stays at five until a star is tapped, and each star sets it to
	 * its own digit.
	 */
	private String grade="5";
	private String type;
	/**
	 * Progress dialog shown while the upload runs; both upload callbacks cancel it.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		context = this;
		Init();
		initData();
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both branches leave the shared list empty. The loop runs from the last index down, so
		// each remove(i) targets an element that still exists.
		if (mDataList.size() == 1) {
			mDataList.clear();
		} else {
			for (int i = mDataList.size() - 1; i >= 0; i--) {
				if (i + 1 <= mDataList.size()) {
					mDataList.remove(i);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the photo list so getTempFromPref can restore it when this screen is created
		// again.
		saveTempToPref();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTempToPref();
	}

	private void saveTempToPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		// fastjson writes the list as a JSON array string under the key pref_temp_images.
		String prefStr = JSON.toJSONString(mDataList);
		sp.edit().putString("pref_temp_images", prefStr).commit();
	}

	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		String prefStr = sp.getString("pref_temp_images", null);

		// A null or empty stored value leaves mDataList as it is. Otherwise the parsed array
		// replaces the static field with a new list object.
		if (!TextUtils.isEmpty(prefStr)) {
			mDataList = JSON.parseArray(prefStr,
					ImageItem.class);
		}
	}

	private void removeTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		sp.edit().remove("pref_temp_images").commit();
	}


	private void initData() {
		// Saved photos are restored first and the intent's list is appended after them. Init must
		// already have run, because initView uses gv_myComment, which Init finds.
		getTempFromPref(); 
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
	    if (incomingDataList != null) {
	        mDataList.addAll(incomingDataList);
	    }
		}
	/**
	 * Static, so the list outlives any one instance and other classes can reach it. That is why
	 * back, success and destroy clear it by hand.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume so that photos added in onActivityResult, which
		// runs before onResume, appear in the grid.
		mAdapter=new ImagePublishAdapter(this, mDataList);
		gv_myComment.setAdapter(mAdapter);
	}

	public void initView() {
		gv_myComment.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImagePublishAdapter(this, mDataList);
		gv_myComment.setAdapter(mAdapter);
		gv_myComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the cell whose index equals the photo count opens the chooser popup.
				// For example, with two photos position 2 opens the popup, while positions 0 and 1
				// open the zoom screen at that image.
				if (position == getDataSize()) {
					new PopupWindows(MyCommentActivity.this, gv_myComment);
				} else {
					Intent intent = new Intent(MyCommentActivity.this,
							ImageZoomActivity.class);
					intent.putExtra("image_list", (Serializable) mDataList);
					intent.putExtra("current_img_position", position);
					// Passes the same mode on: "order" with order_id, or "ad" with
					// order_product_id.
					if (getIntent().getStringExtra("FROM")!=null&&
							getIntent().getStringExtra("FROM").equals("order")) {
						intent.putExtra("FROM", "order");
						intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					}else{
						intent.putExtra("FROM", "ad");
						intent.putExtra("order_product_id", getIntent().getStringExtra("order_product_id"));
					}
					startActivity(intent);
				}
			}
		});
	}

	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	/**
	 * 根据已选择图片数目和总可选图片数目，计算还可以选择的图片数目
	 * 
	 * @return
	 */
	private int getAvailableSize() {
		// Three is the photo cap. With one photo held this returns 2, and it is clamped to 0 if
		// the list somehow holds more than three.
		int availSize = 3 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * 跳转到调用系统相机
	 **/
	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// New file in a myimage folder on external storage, named with the current millisecond
		// time.
		File imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/",String.valueOf(System.currentTimeMillis()) + ".jpg");
		// A new file only needs its parent folder created. An existing file with the same name is
		// deleted first.
		if (!imageFile.exists()) {
			File parent = imageFile.getParentFile();
			parent.mkdirs();
		} else {
			if (imageFile.exists()) {
				imageFile.delete();
				}
		}
		path = imageFile.getPath();
		// Passing a file Uri as EXTRA_OUTPUT makes the camera write the image to path. The result
		// intent is therefore never read.
		Uri imageUri = Uri.fromFile(imageFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The capture is added only when the list is under three photos, the camera reported
			// RESULT_OK, and a target path was set.
			if (mDataList.size() < 3 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
				ImageItem item=new ImageItem();
				item.sourcePath=path;
				mDataList.add(item);
			}

			break;

		default:
			break;
		}
	}
	
	private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

	public void Init() {
		context = this;
		iv_statr_1 = (ImageView) findViewById(R.id.iv_statr_1);
		iv_statr_2 = (ImageView) findViewById(R.id.iv_statr_2);
		iv_statr_3 = (ImageView) findViewById(R.id.iv_statr_3);
		iv_statr_4 = (ImageView) findViewById(R.id.iv_statr_4);
		iv_statr_5 = (ImageView) findViewById(R.id.iv_statr_5);
		iv_mycomment_back = (ImageView) findViewById(R.id.iv_mycomment_back);
		tv_mycomment_save = (TextView) findViewById(R.id.tv_mycomment_save);
		tv_tvSize = (TextView) findViewById(R.id.tv_tvSize);
		ll_photos = (LinearLayout) findViewById(R.id.ll_photos);
		et_toast = (EditText) findViewById(R.id.et_toast);
		et_toast.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				commentText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against the 500 limit, for example "12/500" after
				// twelve characters.
				tv_tvSize.setText(commentText.length() + "/500");
			}
		});
		iv_mycomment_back.setOnClickListener(new mOnClickListener());
		tv_mycomment_save.setOnClickListener(new mOnClickListener());
		iv_statr_1.setOnClickListener(new mOnClickListener());
		iv_statr_2.setOnClickListener(new mOnClickListener());
		iv_statr_3.setOnClickListener(new mOnClickListener());
		iv_statr_4.setOnClickListener(new mOnClickListener());
		iv_statr_5.setOnClickListener(new mOnClickListener());

		gv_myComment = (GridView) findViewById(R.id.gv_myComment1);
		gv_myComment.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// This replaces the save listener set just above, so save taps land here. Text shorter
		// than 10 characters only shows a message. Otherwise a progress dialog opens and upload
		// starts.
		tv_mycomment_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (et_toast.length()<10) {
					Futil.showMessage("评价长度在10-500字之间");
				}else {
					dialog = new ProgressDialog(context);
					dialog.setMessage("上传中...请稍后");
					dialog.show();
					upload();
				}
			}
		});
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Clears the shared photo list before finishing so that the next review starts without
		// photos.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			mDataList.clear();
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	public void upload() {
		try{
			HashMap<String,String> map=new HashMap<>();
			// Order mode sends type "comment" with order_id under the key order_product_id. The
			// other mode sends "comment_only" with the order_product_id extra under the key
			// advance_id.
			if (getIntent().getStringExtra("FROM")!=null&&
					getIntent().getStringExtra("FROM").equals("order")) {
				map.put("type", "comment");
				Log.e("TAG", getIntent().getStringExtra("order_id"));
				map.put("order_product_id", getIntent().getStringExtra("order_id"));
			}else{
				map.put("type", "comment_only");
				map.put("advance_id", getIntent().getStringExtra("order_product_id"));
				Log.e("TAG", getIntent().getStringExtra("order_product_id"));
				}
			map.put("grade", grade);
			map.put("content", et_toast.getText().toString().trim());
			Futil.AddHashMap(map);
			Log.e("TAG", "执行了=========");
			for (int i = 0; i < mDataList.size(); i++) {
				Log.e("TAG",mDataList.get(i).sourcePath);
			}
			// Posts the form fields together with every photo in mDataList. The outcome comes back
			// through the listener below.
			new GetJSONObjectPostFile4("http://www.shop-app.example/api/advance.php",map,mDataList,new GetJsonListener() {
				
				@Override
				public void onSuccessed(JSONObject result) {
					try {
						// State "1" counts as success: the list is cleared and the screen closes.
						// Any other state shows the server's return_data and keeps the screen open
						// with its photos.
						if (result.getString("state").equals("1")) {
							Futil.showMessage("评价成功");
							dialog.cancel();
							mDataList.clear();
							finish();
						}else {
							Futil.showMessage(result.getString("return_data"));
							dialog.cancel();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailed(HttpException error, String msg) {
					dialog.cancel();
					Futil.showMessage("上传失败，错误号"+msg);
				}
			}).getHttpHandler();
		}catch(Exception e){
			
		}
	}

	/**
	 * Full-screen popup anchored at the bottom with camera, album and cancel buttons. The
	 * constructor shows it right away, so creating one is enough to open it.
	 */
	@SuppressWarnings("deprecation")
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt_camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt_album = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt_camera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					takePhoto();
					dismiss();
				}
			});
			bt_album.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MyCommentActivity.this,
							ImageBucketChooseActivity.class);
					// Tells the picker how many more photos may be chosen, using the three-photo
					// cap.
					intent.putExtra("can_add_image_size", getAvailableSize());
					if (getIntent().getStringExtra("FROM")!=null&&
							getIntent().getStringExtra("FROM").equals("order")) {
						intent.putExtra("FROM", "order");
						intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					}else{
						intent.putExtra("FROM", "ad");
						intent.putExtra("order_product_id", getIntent().getStringExtra("order_product_id"));
					}
					startActivity(intent);
					dismiss();
					// This screen closes after starting the picker. The chosen photos stay in the
					// static list, and onPause has written them to preferences.
					finish();
				}
			});
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	/**
	 * Handles the back icon and the five stars. Tapping star n sets grade to n, gives the first n
	 * stars jnyg_1x04 and the rest jnyg_1x05. For example, star 3 gives grade "3" with three stars
	 * of one image and two of the other.
	 */
	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_mycomment_back:
				mDataList.clear();
				finish();
				break;
			case R.id.iv_statr_1:
				grade="1";
				iv_statr_1.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_2.setImageResource(R.drawable.jnyg_1x05);
				iv_statr_3.setImageResource(R.drawable.jnyg_1x05);
				iv_statr_4.setImageResource(R.drawable.jnyg_1x05);
				iv_statr_5.setImageResource(R.drawable.jnyg_1x05);
				break;
			case R.id.iv_statr_2:
				grade="2";
				iv_statr_1.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_2.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_3.setImageResource(R.drawable.jnyg_1x05);
				iv_statr_4.setImageResource(R.drawable.jnyg_1x05);
				iv_statr_5.setImageResource(R.drawable.jnyg_1x05);
				break;
			case R.id.iv_statr_3:
				grade="3";
				iv_statr_1.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_2.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_3.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_4.setImageResource(R.drawable.jnyg_1x05);
				iv_statr_5.setImageResource(R.drawable.jnyg_1x05);
				break;
			case R.id.iv_statr_4:
				grade="4";
				iv_statr_1.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_2.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_3.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_4.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_5.setImageResource(R.drawable.jnyg_1x05);
				break;
			case R.id.iv_statr_5:
				grade="5";
				iv_statr_1.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_2.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_3.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_4.setImageResource(R.drawable.jnyg_1x04);
				iv_statr_5.setImageResource(R.drawable.jnyg_1x04);
				break;

			default:
				break;
			}

		}

	}

}
