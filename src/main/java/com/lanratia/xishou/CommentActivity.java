/*
 * Shows a product's comments page by page, filtered by grade tab, and lets the user open a
 * comment's pictures full screen. onCreate binds the views and requests the first page: getData
 * passes the parameters, the handler and the code -27 to Futil.xutils, and handleMessage acts only
 * on that code. It parses the JSON into list_commtent and installs a fresh mAdapter. The tab
 * clicks and both pull gestures change the shared fields level and pager, then call getData again.
 * The row adapter, its grid adapter and the popup pager all read list_commtent or an image list
 * taken from it.
 */
package com.lanratia.xishou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lanratia.xishou.bean.COMMENT_IMG_BEAN;
import com.lanratia.xishou.bean.CommentBean;
import com.lanratia.xishou.control.Futil;
import com.lanratia.xishou.httptools.LoadNetImageView;
import com.lanratia.xishou.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private TextView tv_coment_bad;

	private TextView tv_coment_ok;

	private TextView tv_coment_good;

	private TextView tv_coment_all;

	private LinearLayout ll_bg1_bad;

	private LinearLayout ll_bg1_ok;

	private LinearLayout ll_bg1_good;

	private LinearLayout ll_bg1_all;

	/**
	 * Sent as comment_type. The tab handler sets 0 for ll_title_all, 1 for ll_title_good, 2 for
	 * ll_title_ok and 3 for ll_title_bad.
	 */
	private int level = 0;
	/**
	 * Overwritten from return_data.page.page_total on every successful reply and compared with
	 * pager before the next reply is used.
	 */
	private int page_total = 1;//总页数
	private int pager = 1;//当前页面
	private PullToRefreshListView lv_comment;

	private LinearLayout ll_title_bad;

	private LinearLayout ll_title_ok;

	private LinearLayout ll_title_good;

	private LinearLayout ll_title_all;

	private ImageView iv_comment_back;

	private TextView tv_comment_wantcomment;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -27) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// Called before any branch, so the pull indicator stops on the last-page,
					// error and success paths alike. Example: page_total is 3 and pager is 3, so a
					// pull-up makes pager 4; the reply then rolls pager back to 3 and the rows of
					// page 3 stay on screen.
					lv_comment.onRefreshComplete();
					// page_total comes from the previous reply (it starts at 1), so a page past
					// the last is undone here and the "last page" message is shown instead of a
					// request result.
					if (pager > page_total) {
						pager--;
						Futil.showMessage("已经是最后一页了");
					} else {
						// Any state other than "1" is treated as a failure, and return_data is
						// shown as a plain message string rather than parsed as an object.
						if (obj.getString("state").equals("1")) {
							JSONArray jsonArray = obj.getJSONObject("return_data").getJSONArray("list");
							page_total = Integer.parseInt(obj.getJSONObject("return_data").getJSONObject("page").getString("page_total"));
							// A fresh list is built for every reply, so each page replaces the
							// rows of the previous one instead of being appended to them.
							list_commtent = new ArrayList<CommentBean>();
							for (int i = 0; i < jsonArray.length(); i++) {
								CommentBean item = new CommentBean();
								item.setContent(jsonArray.getJSONObject(i).getString("content"));
								item.setId(jsonArray.getJSONObject(i).getString("id"));
								item.setMember_head(jsonArray.getJSONObject(i).getString("member_head"));
								item.setMember_id(jsonArray.getJSONObject(i).getString("member_id"));
								item.setMember_name(jsonArray.getJSONObject(i).getString("member_name"));
								item.setTime(jsonArray.getJSONObject(i).getString("time"));
								item.setGrade(jsonArray.getJSONObject(i).getString("grade"));
								// A missing comment_img key throws JSONException, which ends
								// parsing for the whole reply at the catch below.
								JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("comment_img");
								// Each comment gets its own image list, so the list_img field ends
								// up holding only the last comment's images.
								list_img = new ArrayList<COMMENT_IMG_BEAN>();
								for (int j = 0; j < jsonArray2.length(); j++) {
									COMMENT_IMG_BEAN item2 = new COMMENT_IMG_BEAN();
									item2.setImg(jsonArray2.getJSONObject(j).getString("img"));
									list_img.add(item2);
								}
								item.setComment_img(list_img);
								list_commtent.add(item);
							}
							// An empty page hides the list entirely. The tab handler has already
							// hidden it, so it only becomes visible again when rows exist.
							if (list_commtent.size() > 0) {
								lv_comment.setVisibility(View.VISIBLE);
								// A new adapter is set on every reply instead of notifying the old
								// one; this also resets the scroll position.
								adapter = new mAdapter();
								lv_comment.setAdapter(adapter);
							} else {
								lv_comment.setVisibility(View.GONE);
							}
						} else {
							Futil.showMessage(obj.getString("return_data"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};
	private List<CommentBean> list_commtent;
	private mAdapter adapter;
	private List<COMMENT_IMG_BEAN> list_img;
	private vpmAdapter vpAdapter;
	private ViewPager vp_big_icon;
	private TextView tv_vp;
	private PopupWindow pw;
	private int img_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		init();
		getData();
		initData();
	}

	/**
	 * Builds the request for the current state: advance_id comes from the order_product_id intent
	 * extra, dpage is pager and comment_type is level, each sent as a string. The map then goes
	 * through Futil.AddHashMap before it is sent.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "comment_list");
		map.put("advance_id", getIntent().getStringExtra("order_product_id"));
		map.put("dpage", pager + "");
		map.put("comment_type", level + "");

		Futil.AddHashMap(map);
		Futil.xutils("http://www.shop.example/api/advance.php", map, handler, -27);
	}

	/**
	 * Each view gets its own listener instance; all of them dispatch on the clicked view's id.
	 */
	private void initData() {
		ll_title_all.setOnClickListener(new mOnClickListener());
		ll_title_good.setOnClickListener(new mOnClickListener());
		ll_title_ok.setOnClickListener(new mOnClickListener());
		ll_title_bad.setOnClickListener(new mOnClickListener());
		iv_comment_back.setOnClickListener(new mOnClickListener());
		tv_comment_wantcomment.setOnClickListener(new mOnClickListener());
	}

	/**
	 * Must run before getData, because the handler uses lv_comment as soon as a reply arrives.
	 */
	private void init() {
		tv_coment_bad = (TextView) findViewById(R.id.tv_coment_bad);
		tv_coment_ok = (TextView) findViewById(R.id.tv_coment_ok);
		tv_coment_good = (TextView) findViewById(R.id.tv_coment_good);
		tv_coment_all = (TextView) findViewById(R.id.tv_coment_all);

		ll_title_bad = (LinearLayout) findViewById(R.id.ll_title_bad);
		ll_title_ok = (LinearLayout) findViewById(R.id.ll_title_ok);
		ll_title_good = (LinearLayout) findViewById(R.id.ll_title_good);
		ll_title_all = (LinearLayout) findViewById(R.id.ll_title_all);

		ll_bg1_all = (LinearLayout) findViewById(R.id.ll_bg1_all);
		ll_bg1_good = (LinearLayout) findViewById(R.id.ll_bg1_good);
		ll_bg1_ok = (LinearLayout) findViewById(R.id.ll_bg1_ok);
		ll_bg1_bad = (LinearLayout) findViewById(R.id.ll_bg1_bad);
		
		lv_comment = (PullToRefreshListView)findViewById(R.id.lv_comment);
		// BOTH enables pull-down and pull-up, which this activity receives through
		// onPullDownToRefresh and onPullUpToRefresh.
		lv_comment.setMode(PullToRefreshBase.Mode.BOTH);
		lv_comment.setOnRefreshListener(this);
		tv_comment_wantcomment = (TextView) findViewById(R.id.tv_comment_wantcomment);
		iv_comment_back = (ImageView)findViewById(R.id.iv_comment_back); 
	}

	/**
	 * Each tab turns its label red and the others black, shows only its own ll_bg1 underline, sets
	 * level, resets pager to 1, hides the list and refetches. The back arrow and the write-comment
	 * link are handled in the same switch.
	 */
	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_title_all:
				pager = 1;
				tv_coment_bad.setTextColor(Color.BLACK);
				tv_coment_good.setTextColor(Color.BLACK);
				tv_coment_ok.setTextColor(Color.BLACK);
				tv_coment_all.setTextColor(Color.RED);

				ll_bg1_all.setVisibility(View.VISIBLE);
				ll_bg1_good.setVisibility(View.INVISIBLE);
				ll_bg1_ok.setVisibility(View.INVISIBLE);
				ll_bg1_bad.setVisibility(View.INVISIBLE);
				level = 0;
				// Hiding the list keeps the previous tab's rows off screen until the new reply
				// decides whether to show it again.
				lv_comment.setVisibility(View.GONE);
				getData();
				break;
			case R.id.ll_title_good:
				tv_coment_all.setTextColor(Color.BLACK);
				tv_coment_good.setTextColor(Color.RED);
				tv_coment_ok.setTextColor(Color.BLACK);
				tv_coment_bad.setTextColor(Color.BLACK);

				ll_bg1_all.setVisibility(View.INVISIBLE);
				ll_bg1_good.setVisibility(View.VISIBLE);
				ll_bg1_ok.setVisibility(View.INVISIBLE);
				ll_bg1_bad.setVisibility(View.INVISIBLE);
				level = 1;
				lv_comment.setVisibility(View.GONE);
				pager = 1;
				getData();
				break;
			case R.id.ll_title_ok:
				tv_coment_all.setTextColor(Color.BLACK);
				tv_coment_good.setTextColor(Color.BLACK);
				tv_coment_ok.setTextColor(Color.RED);
				tv_coment_bad.setTextColor(Color.BLACK);

				ll_bg1_all.setVisibility(View.INVISIBLE);
				ll_bg1_good.setVisibility(View.INVISIBLE);
				ll_bg1_ok.setVisibility(View.VISIBLE);
				ll_bg1_bad.setVisibility(View.INVISIBLE);
				level = 2;
				lv_comment.setVisibility(View.GONE);
				pager = 1;
				getData();
				break;
			case R.id.ll_title_bad:
				tv_coment_all.setTextColor(Color.BLACK);
				tv_coment_good.setTextColor(Color.BLACK);
				tv_coment_ok.setTextColor(Color.BLACK);
				tv_coment_bad.setTextColor(Color.RED);

				ll_bg1_all.setVisibility(View.INVISIBLE);
				ll_bg1_good.setVisibility(View.INVISIBLE);
				ll_bg1_ok.setVisibility(View.INVISIBLE);
				ll_bg1_bad.setVisibility(View.VISIBLE);
				level = 3;
				lv_comment.setVisibility(View.GONE);
				pager = 1;
				getData();
				break;
			case R.id.iv_comment_back:
				finish();
				break; 
			case R.id.tv_comment_wantcomment:

				// Reads the ISLOGIN flag through SPUtils. When it is set, the same
				// order_product_id extra is forwarded to MyCommentActivity.
				if (SPUtils.getBoolean(getApplication(), "ISLOGIN")) {//判断是否登录
					Intent intent = new Intent(CommentActivity.this, MyCommentActivity.class);
					intent.putExtra("order_product_id", getIntent().getStringExtra("order_product_id"));
					startActivity(intent);
				} else {
					Futil.showMessage("请先登录");
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Starts again from page 1. The handler builds its own list on reply, so this empty list
		// only matters until that reply arrives.
		list_commtent = new ArrayList<CommentBean>();
		pager = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request is sent; the handler steps it back when it goes
		// past page_total.
		pager++;
		getData();
	}
	/**
	 * Shared by both adapters. The picture grid's cells fill only iv_comment_head and leave the
	 * other fields null.
	 */
	static class ViewHolder {
		
		ImageView iv1,iv2,iv3,iv4,iv5;
		LoadNetImageView iv_comment_head;
		TextView tv_comment_name;
		TextView tv_comment_time;
		TextView tv_comment_content;
		GridView gv_comment_img;
	}

	/**
	 * Every method reads the list_commtent field at call time, so the adapter shows whatever list
	 * the field currently holds.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_commtent.size();
		}

		@Override
		public Object getItem(int position) {
			return list_commtent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentActivity.this, R.layout.item_comment_1, null);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
				holder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);
				holder.iv5 = (ImageView) convertView.findViewById(R.id.iv5);
				
				holder.iv_comment_head = (LoadNetImageView) convertView.findViewById(R.id.iv_comment_head1);
				holder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name1);
				holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time1);
				holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content1);
				holder.gv_comment_img = (GridView) convertView.findViewById(R.id.gv_comment_img);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set in both branches because a recycled row may still carry the state
			// of the comment it showed before.
			if (list_commtent.get(position).getComment_img().size() == 0) {
				holder.gv_comment_img.setVisibility(View.GONE);
			} else if (list_commtent.get(position).getComment_img().size() != 0) {
				holder.gv_comment_img.setVisibility(View.VISIBLE);
			}
			// A null or empty head URL falls back to the bundled icon_head2 drawable instead of a
			// network load.
			if (list_commtent.get(position).getMember_head() == null || list_commtent.get(position).getMember_head().equals("")) {
				holder.iv_comment_head.setImageResource(R.drawable.icon_head2);
			} else {
				holder.iv_comment_head.setImageUrl(getApplication(), list_commtent.get(position).getMember_head());
			}
			holder.tv_comment_content.setText(list_commtent.get(position).getContent());
			holder.tv_comment_name.setText(list_commtent.get(position).getMember_name());
			holder.tv_comment_time.setText(list_commtent.get(position).getTime());

			// A new grid adapter is created on every bind and is tied to this row's index in
			// list_commtent.
			holder.gv_comment_img.setAdapter(new mmAdapter(position));

			// position2 is the picture's index within this comment's grid, while position is the
			// comment's row.
			holder.gv_comment_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
					// Must be stored before showBigPic, which reads it to pick the first page and
					// the counter text.
					img_position = position2;
					showBigPic(list_commtent.get(position).getComment_img());
					// pw exists only after showBigPic has built it, so that call has to come
					// first. A background drawable together with focus lets the popup take the
					// back key and touches outside it.
					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setFocusable(true);
					pw.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			});
			// Grade "0" to "5" fills that many leading stars with jnyg_1x04 and shows jnyg_1x05
			// for the rest. For example, "3" gives iv1 to iv3 jnyg_1x04 and iv4 and iv5 jnyg_1x05.
			// Any other value leaves a recycled row's stars as they were.
			if(list_commtent.get(position).getGrade().equals("0")){
				holder.iv1.setImageResource(R.drawable.jnyg_1x05);
				holder.iv2.setImageResource(R.drawable.jnyg_1x05);
				holder.iv3.setImageResource(R.drawable.jnyg_1x05);
				holder.iv4.setImageResource(R.drawable.jnyg_1x05);
				holder.iv5.setImageResource(R.drawable.jnyg_1x05);
			}else if(list_commtent.get(position).getGrade().equals("1")){
				holder.iv1.setImageResource(R.drawable.jnyg_1x04);
				holder.iv2.setImageResource(R.drawable.jnyg_1x05);
				holder.iv3.setImageResource(R.drawable.jnyg_1x05);
				holder.iv4.setImageResource(R.drawable.jnyg_1x05);
				holder.iv5.setImageResource(R.drawable.jnyg_1x05);
			}else if(list_commtent.get(position).getGrade().equals("2")){
				holder.iv1.setImageResource(R.drawable.jnyg_1x04);
				holder.iv2.setImageResource(R.drawable.jnyg_1x04);
				holder.iv3.setImageResource(R.drawable.jnyg_1x05);
				holder.iv4.setImageResource(R.drawable.jnyg_1x05);
				holder.iv5.setImageResource(R.drawable.jnyg_1x05);
			}else if(list_commtent.get(position).getGrade().equals("3")){
				holder.iv1.setImageResource(R.drawable.jnyg_1x04);
				holder.iv2.setImageResource(R.drawable.jnyg_1x04);
				holder.iv3.setImageResource(R.drawable.jnyg_1x04);
				holder.iv4.setImageResource(R.drawable.jnyg_1x05);
				holder.iv5.setImageResource(R.drawable.jnyg_1x05);
			}else if(list_commtent.get(position).getGrade().equals("4")){
				holder.iv1.setImageResource(R.drawable.jnyg_1x04);
				holder.iv2.setImageResource(R.drawable.jnyg_1x04);
				holder.iv3.setImageResource(R.drawable.jnyg_1x04);
				holder.iv4.setImageResource(R.drawable.jnyg_1x04);
				holder.iv5.setImageResource(R.drawable.jnyg_1x05);
			}else if(list_commtent.get(position).getGrade().equals("5")){
				holder.iv1.setImageResource(R.drawable.jnyg_1x04);
				holder.iv2.setImageResource(R.drawable.jnyg_1x04);
				holder.iv3.setImageResource(R.drawable.jnyg_1x04);
				holder.iv4.setImageResource(R.drawable.jnyg_1x04);
				holder.iv5.setImageResource(R.drawable.jnyg_1x04);
			}

			return convertView;
		}

		/**
		 * Inflates the full-screen picture pager for one comment's images, opens it at
		 * img_position and keeps an "n/total" counter in tv_vp. For example, tapping the second of
		 * four pictures shows "2/4".
		 */
		protected void showBigPic(final List<COMMENT_IMG_BEAN> comment_img) {
			View popupWindow_view = View.inflate(getApplication(), R.layout.pw_home_detail_vpbig, null);

			vp_big_icon = (ViewPager) popupWindow_view.findViewById(R.id.vp_big_icon);
			getWindowManager().getDefaultDisplay().getWidth();
			vp_big_icon.getLayoutParams();
			vpAdapter = new vpmAdapter(comment_img);
			tv_vp = (TextView) popupWindow_view.findViewById(R.id.tv_vp);

			vp_big_icon.setAdapter(vpAdapter);
			tv_vp.setText((img_position + 1) + "/" + comment_img.size());
			vp_big_icon.setCurrentItem(img_position);
			Log.e("TAG", "pager==" + img_position);
			// Keeps the counter in step as the user swipes; only page selection matters, so the
			// other two callbacks are empty.
			vp_big_icon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					tv_vp.setText(position + 1 + "/" + comment_img.size());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			// The popup fills the screen and is focusable. It is stored in pw so that a tap on a
			// picture in vpmAdapter can dismiss it.
			pw = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		}

		/**
		 * Grid adapter for the pictures of the single comment at row posi, read from list_commtent
		 * each time it is called.
		 */
		class mmAdapter extends BaseAdapter {

			private int posi;

			public mmAdapter(int posi) {
				this.posi = posi;
			}

			@Override
			public int getCount() {
				return list_commtent.get(posi).getComment_img().size();
			}

			@Override
			public Object getItem(int position) {
				return list_commtent.get(posi).getComment_img().get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder ;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(getApplication(), R.layout.item_comment_item, null);
					holder.iv_comment_head = (LoadNetImageView) convertView.findViewById(R.id.iv_img_comment_item);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				// The URL is loaded by LoadNetImageView with no placeholder, so a reused cell
				// shows its old picture until the new one arrives.
				holder.iv_comment_head.setImageUrl(getApplication(), list_commtent.get(posi).getComment_img().get(position).getImg());

				return convertView;
			}

		}

	}

	/**
	 * Creates one ImageView per picture when the pager asks for it; a tap on any picture closes
	 * the popup.
	 */
	class vpmAdapter extends PagerAdapter {

		private List<COMMENT_IMG_BEAN> comment_img;

		public vpmAdapter(List<COMMENT_IMG_BEAN> comment_img2) {
			comment_img = comment_img2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added. This works because the view itself is
			// the key object that isViewFromObject compares.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView1 = new ImageView(getApplication());

			// A new BitmapUtils is built for every page and loads the picture URL into the view.
			BitmapUtils bitmapUtils = new BitmapUtils(getApplication());
			imageView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			bitmapUtils.display(imageView1, comment_img.get(position).getImg());
			container.addView(imageView1);
			return imageView1;
		}

		@Override
		public int getCount() {
			return comment_img.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

}
