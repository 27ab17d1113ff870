/*
 * Lists the device's albums from the media store and passes the chosen album's images on to
 * ImageChooseActivity. Once read permission is confirmed, loadBuckets joins the thumbnail table to
 * the image table by image id, groups the images by bucket name in newest-first order, and fills
 * two parallel lists that BucketAdapter reads by position. putFrom relays the caller's FROM with
 * either order_id or order_product_id, whether the user goes forward or back, and this screen
 * finishes itself either way.
 */
package com.ralvotro.multiphotopicker.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratia.xishou.MyCommentActivity;
import com.lanratia.xishou.R;
import com.lanratia.xishou.control.Futil;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.ralvotro.multiphotopicker.util.ImageDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表：按相册列出媒体库里的图片，选一个相册后进入 ImageChooseActivity 选图。
 * 返回时重新打开评价界面（评价界面打开本界面时已关闭自己）。
 */
public class ImageBucketChooseActivity extends Activity {

	/**
	 * Request code checked in onRequestPermissionsResult.
	 */
	private static final int REQUEST_READ = 1;

	private TextView tv_coustem_back;
	private TextView tv_coustem_title;
	private ListView lv_image_bucket;
	private TextView tv_image_bucket_empty;
	/**
	 * bucketNames and buckets are parallel: index i of each is the same album, and both the
	 * adapter and the click handler depend on that.
	 */
	private List<String> bucketNames = new ArrayList<String>();
	private List<ArrayList<ImageItem>> buckets = new ArrayList<ArrayList<ImageItem>>();
	private BucketAdapter adapter;
	/**
	 * Cover decode size, 60 dp in pixels.
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket_choose);
		// Computed before the adapter is attached, since getView passes it to ImageDisplayer.
		size = (int) (60 * getResources().getDisplayMetrics().density);
		tv_coustem_back = (TextView) findViewById(R.id.tv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("相册");
		lv_image_bucket = (ListView) findViewById(R.id.lv_image_bucket);
		tv_image_bucket_empty = (TextView) findViewById(R.id.tv_image_bucket_empty);
		// The empty view shows while no album is loaded, which includes the case where permission
		// is refused.
		lv_image_bucket.setEmptyView(tv_image_bucket_empty);
		adapter = new BucketAdapter();
		lv_image_bucket.setAdapter(adapter);

		tv_coustem_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToComment();
			}
		});
		lv_image_bucket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
				// The album's list is serialized into the Intent as an extra.
				intent.putExtra("image_list", buckets.get(position));
				intent.putExtra("buck_name", bucketNames.get(position));
				// The number of images that may still be added, defaulting to 3 when the caller
				// gave none; it is passed on unchanged.
				intent.putExtra("can_add_image_size", getIntent().getIntExtra("can_add_image_size", 3));
				putFrom(intent);
				startActivity(intent);
				// This screen finishes, so it does not stay on the back stack below the next one.
				finish();
			}
		});

		// Below API 23 the permission is granted at install time, so loading starts at once.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_READ);
		} else {
			loadBuckets();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_READ) {
			// An empty grantResults means the request was interrupted, and it is treated the same
			// as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadBuckets();
			} else {
				Futil.showMessage("没有读取相册的权限");
			}
		}
	}

	/** 从媒体库读出全部图片，按相册分组（最新的在前） */
	private void loadBuckets() {
		// Maps an image id to its thumbnail file path, looked up while the images are read below.
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor thumbCursor = null;
		try {
			// If this query fails, thumbnails stays partly or wholly empty, and those images fall
			// back to their source path in ImageDisplayer.
			thumbCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
					null, null, null);
			while (thumbCursor != null && thumbCursor.moveToNext()) {
				thumbnails.put(thumbCursor.getString(0), thumbCursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (thumbCursor != null) {
				thumbCursor.close();
			}
		}

		// LinkedHashMap keeps albums in the order their first image appears, which with the
		// descending sort puts the album with the newest image first.
		LinkedHashMap<String, ArrayList<ImageItem>> map = new LinkedHashMap<String, ArrayList<ImageItem>>();
		Cursor cursor = null;
		try {
			// Sorted by modification date, newest first, so images inside each album come out
			// newest first as well.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.sourcePath = cursor.getString(1);
				item.thumbnailPath = thumbnails.get(item.imageId);
				// A row with no file path is skipped, so it is never added to any album.
				if (item.sourcePath == null) {
					continue;
				}
				String name = cursor.getString(2);
				if (name == null) {
					// All images with no bucket name are gathered into one shared album under this
					// fallback name.
					name = "其他";
				}
				ArrayList<ImageItem> bucket = map.get(name);
				if (bucket == null) {
					bucket = new ArrayList<ImageItem>();
					map.put(name, bucket);
				}
				bucket.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Both lists are cleared and refilled together so that they keep the same length and order
		// before the list is redrawn.
		bucketNames.clear();
		buckets.clear();
		bucketNames.addAll(map.keySet());
		buckets.addAll(map.values());
		adapter.notifyDataSetChanged();
	}

	private void putFrom(Intent intent) {
		// Only an exact "order" value keeps the order route; any other value, or none, is relayed
		// as the "ad" route with order_product_id.
		if (getIntent().getStringExtra("FROM") != null && getIntent().getStringExtra("FROM").equals("order")) {
			intent.putExtra("FROM", "order");
			intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
		} else {
			intent.putExtra("FROM", "ad");
			intent.putExtra("order_product_id", getIntent().getStringExtra("order_product_id"));
		}
	}

	private void backToComment() {
		// Starts the comment screen again with the relayed extras and then finishes, so both the
		// back key and the title's back button end up in the same place.
		Intent intent = new Intent(this, MyCommentActivity.class);
		putFrom(intent);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back does not simply finish this screen; it goes through backToComment, like the title
		// button.
		backToComment();
	}

	class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts the names; buckets always has the same length, because loadBuckets fills both
			// lists from the same map.
			return bucketNames.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.item_image_bucket_row, null);
				holder.iv_bucket_cover = (ImageView) convertView.findViewById(R.id.iv_bucket_cover);
				holder.tv_bucket_name = (TextView) convertView.findViewById(R.id.tv_bucket_name);
				holder.tv_bucket_count = (TextView) convertView.findViewById(R.id.tv_bucket_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every album holds at least one image, because a bucket is created only when an image
			// is added to it, so get(0) always exists; with the newest-first order it is the
			// newest image, used as the cover.
			ImageItem cover = buckets.get(position).get(0);
			ImageDisplayer.display(holder.iv_bucket_cover, cover.thumbnailPath, cover.sourcePath, size);
			holder.tv_bucket_name.setText(bucketNames.get(position));
			// The number of images in this album.
			holder.tv_bucket_count.setText(buckets.get(position).size() + "张");
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView iv_bucket_cover;
		TextView tv_bucket_name, tv_bucket_count;
	}
}
