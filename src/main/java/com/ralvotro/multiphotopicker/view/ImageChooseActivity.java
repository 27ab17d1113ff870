/*
 * A grid picker that lets the user tick images from a list passed in the intent, up to a set
 * limit, then goes back to MyCommentActivity. Each ImageItem's isSelected flag drives how the grid
 * shows it, and selectedImgs, keyed by imageId, holds the current choice. The item click keeps the
 * two in step. Both finish and cancel start MyCommentActivity with the same routing extras and
 * close this screen; only finish attaches the chosen images.
 */
package com.ralvotro.multiphotopicker.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotro.multiphotopicker.adapter.ImageGridAdapter;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.lanratia.xishou.MyCommentActivity;
import com.lanratia.xishou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片选择器
 */
public class ImageChooseActivity extends Activity {

	private GridView mGridView;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private ImageGridAdapter mAdapter;
	private TextView cancelTv;

	private Button mFinishBtn;//完成按钮
	
	private String mBucketName; //当前相册名字
	private TextView mBucketNameTv;
	
	/**
	 * Upper limit on selected images, 3 when the caller passes none.
	 */
	private int availableSize;
	
	/**
	 * Keyed by imageId, so two items sharing an id count as one selection.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_choose);

		// Unchecked cast of the serialized list; a missing extra becomes an empty grid.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if(mDataList == null) {
			mDataList = new ArrayList<ImageItem>();
		}
		mBucketName = getIntent().getStringExtra("buck_name");
		if(TextUtils.isEmpty(mBucketName)) {
			mBucketName = "请选择";
		}
		
		availableSize = getIntent().getIntExtra("can_add_image_size", 3);
		
		initView();
		initListener();

	}

	private void initView() {
		mBucketNameTv = (TextView) this.findViewById(R.id.title);
		mBucketNameTv.setText(mBucketName);
		
		//设置GridView
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mAdapter = new ImageGridAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		
		mFinishBtn = (Button) findViewById(R.id.finish_btn);
		cancelTv = (TextView) findViewById(R.id.action);
		
		// With nothing selected and the default limit this reads "完成(0/3)".
		mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
		mAdapter.notifyDataSetChanged();
	}
	private void initListener() {
		mFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageChooseActivity.this,MyCommentActivity.class);
				// Sent as a new list of the map's values, so the order follows the HashMap, not
				// the order of the taps.
				intent.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs.values()));
				// "order" forwards order_id; any other or missing FROM is sent on as "ad" with
				// order_product_id.
				if(getIntent().getStringExtra("FROM") != null && getIntent().getStringExtra("FROM").equals("order")){
					intent.putExtra("FROM","order");
					intent.putExtra("order_id",getIntent().getStringExtra("order_id"));
				}else {
					intent.putExtra("FROM","ad");
					intent.putExtra("order_product_id",getIntent().getStringExtra("order_product_id"));
				}
				startActivity(intent);
				finish();
			}
		});
		
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				//1.将点击的图片标为选中
				//2.完成按钮文字变了
				//3.1、图片变成选中的了2、有选中的图片变成未选中了
				
				ImageItem image = mDataList.get(position);
				// Deselecting is always allowed. Selecting is refused once the count reaches the
				// limit: with a limit of 3 and three picked, a fourth tap only shows a toast and
				// changes nothing.
				if(image.isSelected) {
					image.isSelected = false;
					selectedImgs.remove(image.imageId);
				} else {
					if(selectedImgs.size() >= availableSize) {
						Toast.makeText(ImageChooseActivity.this, "最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					
					image.isSelected = true;
					selectedImgs.put(image.imageId, image);
				}
				
				// The label and the grid are refreshed after every change, so the counter and the
				// selected marks follow the map and the flags.
				mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
				mAdapter.notifyDataSetChanged();
				
					
			}
			
		});
		
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel uses the same routing as finish but sends no image_list.
				Intent intent = new Intent(ImageChooseActivity.this,MyCommentActivity.class);
				if(getIntent().getStringExtra("FROM") != null && getIntent().getStringExtra("FROM").equals("order")){
					intent.putExtra("FROM","order");
					intent.putExtra("order_id",getIntent().getStringExtra("order_id"));
				}else {
					intent.putExtra("FROM","ad");
					intent.putExtra("order_product_id",getIntent().getStringExtra("order_product_id"));
				}
				startActivity(intent);
				finish();
				
			}
		});
	}
	
}
