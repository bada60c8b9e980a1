/*
 * Binds a list of Comment objects to item_comment rows: name, date, avatar label, avatar, up to
 * four album thumbnails that open ImagePagerActivity, three star ratings and a collapsible text.
 * getView fills a reused Holder, then initIntroduceText defers to a pre-draw listener whose
 * mesureDescription picks the short or full text, and the arrow's click listener flips that choice
 * later. isClickMap and isInit are keyed by list position, not by view, so a row's state survives
 * view recycling. The report button starts a login when there is no global token, and otherwise
 * opens a ReportJsInfoDialog whose chosen reason is posted through HttpHelper.
 */
package com.mibezo.c.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.activity.ImagePagerActivity;
import com.mibezo.c.dialog.ReportJsInfoDialog;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.LoginManager;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.model.Comment;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.UIUtils;
import com.mibezo.c.util.Urls;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListAdapterOld extends BaseAdapter {
	Context ctx;
	List<Comment> listData;
	/**
	 * True means the row is collapsed (short text shown), and a tap on the arrow expands it.
	 * Entries are seeded false for every position present at construction, set by the first
	 * mesureDescription of a position and kept by later ones, so an expanded row stays expanded.
	 */
	private Map<Integer, Boolean> isClickMap = new HashMap<Integer, Boolean>();
	/**
	 * True once a position has been measured as overflowing. Until then mesureDescription starts
	 * the row collapsed whatever isClickMap holds. A position with no entry reads as null, which
	 * Boolean.TRUE.equals also treats as not yet measured.
	 */
	private Map<Integer, Boolean> isInit = new HashMap<Integer, Boolean>();

	DisplayImageOptions options;

	private ReportJsInfoDialog dlg;
	/**
	 * Created when the field is initialised, so it uses the Looper of the thread that builds the
	 * adapter. It is handed to postReportJsInfo, and its replies show the result dialogs.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Fills the {waiter_id} placeholder of the report URL and is sent with every report.
	 */
	private String jid;

	/**
	 * One instance is shared by all four thumbnails of every row, which gives each of them the
	 * same square size.
	 */
	private LinearLayout.LayoutParams params;

	public CommentListAdapterOld(Context ctx, List<Comment> listData, String jid) {
		this.ctx = ctx;
		this.listData = listData;
		this.jid = jid;
		// Screen width minus 100 px, split into four equal squares. For example, 1080 px gives
		// (1080 - 100) / 4 = 245 px per side; integer division drops any remainder.
		int w = (UIUtils.getScreenW(ctx) - 100) / 4;
		params = new LinearLayout.LayoutParams(w, w);

		// Memory and disk caching are off, so every bind loads its images again. default_img is
		// shown while loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(false)
				.cacheOnDisk(false)
				.build();

		// Seeds both maps only for the positions present now; setData adds no entries.
		for (int i = 0; i < listData.size(); i++) {
			isClickMap.put(i, false);
			isInit.put(i, false);
		}
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the view does not refresh until
	 * the caller notifies it. Both maps keep their entries for the old positions.
	 */
	public void setData(List<Comment> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder h = null;
		if (convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_comment, null);
			h.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.time = (TextView) convertView.findViewById(R.id.comment_time);
			h.content = (TextView) convertView.findViewById(R.id.content);
			h.pics[0] = (RoundedImageView) convertView
					.findViewById(R.id.pic0);
			h.report = (TextView) convertView
					.findViewById(R.id.report);
			h.pics[0].setLayoutParams(params);
			h.pics[1] = (RoundedImageView) convertView
					.findViewById(R.id.pic1);
			h.pics[1].setLayoutParams(params);
			h.pics[2] = (RoundedImageView) convertView
					.findViewById(R.id.pic2);
			h.pics[2].setLayoutParams(params);
			h.pics[3] = (RoundedImageView) convertView
					.findViewById(R.id.pic3);
			h.pics[3].setLayoutParams(params);
			h.serve_level[0] =(ImageView)convertView.findViewById(R.id.serve_level1);
			h.serve_level[1] =(ImageView)convertView.findViewById(R.id.serve_level2);
			h.serve_level[2] =(ImageView)convertView.findViewById(R.id.serve_level3);
			h.serve_level[3] =(ImageView)convertView.findViewById(R.id.serve_level4);
			h.serve_level[4] =(ImageView)convertView.findViewById(R.id.serve_level5);
			h.serve_attitude[0] =(ImageView)convertView.findViewById(R.id.serve_attitude1);
			h.serve_attitude[1] =(ImageView)convertView.findViewById(R.id.serve_attitude2);
			h.serve_attitude[2] =(ImageView)convertView.findViewById(R.id.serve_attitude3);
			h.serve_attitude[3] =(ImageView)convertView.findViewById(R.id.serve_attitude4);
			h.serve_attitude[4] =(ImageView)convertView.findViewById(R.id.serve_attitude5);
			h.pace_environment[0] =(ImageView)convertView.findViewById(R.id.pace_environment1);
			h.pace_environment[1] =(ImageView)convertView.findViewById(R.id.pace_environment2);
			h.pace_environment[2] =(ImageView)convertView.findViewById(R.id.pace_environment3);
			h.pace_environment[3] =(ImageView)convertView.findViewById(R.id.pace_environment4);
			h.pace_environment[4] =(ImageView)convertView.findViewById(R.id.pace_environment5);
			h.is_real_avatar = (TextView) convertView.findViewById(R.id.is_real_avatar);
			h.content_short = (TextView) convertView.findViewById(R.id.content_short);
			h.more_text = (ImageView) convertView.findViewById(R.id.more_text);
			h.content_layout = (FrameLayout) convertView.findViewById(R.id.content_layout);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		// These finals are captured by the listeners below. Each bind installs new listeners, so a
		// recycled view never keeps the previous row's comment or position.
		final Comment c = listData.get(position);
		final TextView tv_desc_short = h.content_short;
		final TextView tv_desc_long = h.content;
		final ImageView moreText = h.more_text; 
		// Sets the text on both views and shows both. Which one shows is decided at the next
		// pre-draw, once their heights are known.
		initIntroduceText(c.comment_content, tv_desc_short, tv_desc_long, h.content_layout, moreText, position);

		h.name.setText(c.nickname);

		h.time.setText(JcUtil.convertDate(c.comment_time, "yyyy-MM-dd"));
		// When isClickMap holds true (collapsed), a tap shows the full text, stores false and
		// shows the up arrow; otherwise it collapses the row. The state is stored per position, so
		// the next mesureDescription for this position restores it.
		h.more_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickMap.get(position)) {
					tv_desc_short.setVisibility(View.GONE);
					tv_desc_long.setVisibility(View.VISIBLE);
					isClickMap.put(position, false);
					moreText.setImageResource(R.drawable.intrudue_up);
				} else {
					tv_desc_short.setVisibility(View.VISIBLE);
					tv_desc_long.setVisibility(View.GONE);
					isClickMap.put(position, true);
					moreText.setImageResource(R.drawable.near_coupon_down_arrow_normal);
				}

			}
		});

		// Only the exact string "1" selects the first label; any other value, null included,
		// selects the second.
		h.is_real_avatar.setText( "1".equals( c.is_real_avatar) ? "真实" : "虚假");
		
		
		// Both avatar and its small_image_url must be non-null. With an empty URL no load starts
		// and the default image replaces the recycled row's avatar.
		if (!c.avatar.small_image_url.equals("")) {
		ImageLoader.getInstance().displayImage(
				
				c.avatar.small_image_url, h.pic, options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(h.pic);
			h.pic.setImageResource(R.drawable.default_img);
		}

		// Slots past the album's size become INVISIBLE and keep their space, while an empty or
		// null album hides all four with GONE. For example, two images leave pics 0 and 1 visible
		// and pics 2 and 3 invisible.
		if (c.comment_album != null && c.comment_album.size() != 0) {
			for (int i = 0; i < c.comment_album.size(); i++) {
				h.pics[i].setVisibility(View.VISIBLE);
				// The index is stored as a tag so the click handler can read it from whichever
				// view was tapped.
				h.pics[i].setTag(i);
				h.pics[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole album goes through Session before the activity starts, and the
						// intent itself carries only image_index.
						Session.getInstance().getCommentList(c.comment_album);
						Intent intent = new Intent(ctx,
								ImagePagerActivity.class);
						intent.putExtra("image_index", (Integer) v.getTag());
						ctx.startActivity(intent);
					}
				});
				ImageLoader.getInstance().displayImage(
						c.comment_album.get(i).small_image_url, h.pics[i],
						options);
			}
			for (int i = c.comment_album.size(); i < 4; i++) {
				h.pics[i].setVisibility(View.INVISIBLE);
			}
		} else {
			for (int i = 0; i < h.pics.length; i++) {
				h.pics[i].setVisibility(View.GONE);
			}
		}
		// Each of the three scores is drawn on its own five star views, using the full, half and
		// gray drawables.
		JcUtil.judeRatingLevel(c.star_service, h.serve_level, R.drawable.middle_star, R.drawable.middle_star_half, R.drawable.middle_star_gray);
		JcUtil.judeRatingLevel(c.star_attitude, h.serve_attitude, R.drawable.middle_star, R.drawable.middle_star_half, R.drawable.middle_star_gray);
		JcUtil.judeRatingLevel(c.star_environment, h.pace_environment, R.drawable.middle_star, R.drawable.middle_star_half, R.drawable.middle_star_gray);
		
		
		// Built at bind time by replacing the three placeholders with jid and this comment's order
		// and comment ids.
		final String url = Urls.postCommentReport.replace("{waiter_id}", jid).replace("{order_id}", c.order_id).replace("{comment_id}", c.comment_id);
		h.report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null global token leads to the login screen. afterLogin does nothing, so no
				// report dialog follows the login.
				if (GlobalCacheUtils.getGlobalToken() == null) {
					
					JcUtil.startActivityNeedLogin(ctx, new LoginManager.OnLoginListener() {
						
						@Override
						public void afterLogin() {
							
							
						}
					});
					
				} else {
					
					// A new dialog is made on every tap and stored in dlg. Because dlg is now
					// non-null, the reportJsInfo methods show this dialog instead of building
					// their own.
					dlg = new ReportJsInfoDialog(ctx,
							new ReportJsInfoDialog.OnChooseListener() {
								public void onChoose(String str) {
									// Choosing the "取消" entry sends nothing.
									if (!str.equals("取消")) {
										
										HttpHelper.postReportCommentInfo_new(ctx, url, jid, c.order_id, c.comment_id, str);
										
									}
								}
							});
					dlg.show();
				}

			}
		});

		return convertView;
	}

	/**
	 * Caches one row's views: four album thumbnails and three groups of five star views.
	 */
	class Holder {
		FrameLayout content_layout;
		TextView name, time, content, content_short, report, is_real_avatar;
		RoundedImageView pic;
		RoundedImageView[] pics = new RoundedImageView[4];
		ImageView[] serve_attitude = new ImageView[5];
		ImageView[] serve_level = new ImageView[5];
		ImageView[] pace_environment = new ImageView[5];
		ImageView more_text;
	}

	/**
	 * Builds the dialog only when dlg is null, then shows it. A chosen reason is posted with the
	 * token's mid, and mHandler receives the reply.
	 */
	private void reportJsInfo() {
		if (dlg == null) {
			dlg = new ReportJsInfoDialog(ctx,
					new ReportJsInfoDialog.OnChooseListener() {
						public void onChoose(String str) {
							if (!str.equals("取消")) {
								HttpHelper.postReportJsInfo(ctx, jid, GlobalCacheUtils.getGlobalToken().mid, str, mHandler);
								
							}
						}
					});
		}
		dlg.show();
	}
	
	/**
	 * The height comparison needs a finished layout, so it runs in a pre-draw listener, once per
	 * bind: the listener removes itself. Returning true lets the draw proceed.
	 */
	private void initIntroduceText(final String content, final TextView tv_desc_short,
			final TextView tv_desc_long, final FrameLayout fl_desc,
			final ImageView moreText, final int position) {
		tv_desc_short.setText(content);
		tv_desc_long.setText(content);
		tv_desc_short.setVisibility(View.VISIBLE);
		tv_desc_long.setVisibility(View.VISIBLE);
		ViewTreeObserver vto = fl_desc.getViewTreeObserver();
		
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removing the listener before measuring makes it run only once for each time it
				// is registered.
				fl_desc.getViewTreeObserver().removeOnPreDrawListener(this);
				mesureDescription(tv_desc_short, tv_desc_long, moreText, position);
				return true;
			}
		});
	}

	/**
	 * Overflow means the full text is taller than the short view, so the arrow shows, and the short
	 * view too on a row's first measure or while the row stays collapsed. Otherwise the full text
	 * shows, the arrow hides and the row is marked not collapsed.
	 */
	private boolean mesureDescription(TextView shortView, TextView longView, ImageView moreText, int position) {
		boolean mOverflow = false;
		// Both views hold the same text, so the full view is taller only when the text exceeds the
		// short view's height limit set by the layout.
		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();
		if (longHeight > shortHeight) {
			// 超过限制高度，收缩
			mOverflow = true;
			// First measure of an overflowing row: isInit is false, so collapsed is true. After
			// the user expands it, isClickMap is false and isInit is true, so collapsed is false
			// and the row stays expanded when it is bound again.
			boolean collapsed = !Boolean.TRUE.equals(isInit.get(position)) || isClickMap.get(position);
			shortView.setVisibility(collapsed ? View.VISIBLE : View.GONE);
			longView.setVisibility(collapsed ? View.GONE : View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
			moreText.setImageResource(collapsed ? R.drawable.near_coupon_down_arrow_normal : R.drawable.intrudue_up);
			isClickMap.put(position, collapsed);
			isInit.put(position, true);
			
		} else {
			// isInit is left unchanged here, so text that later overflows is still treated as a
			// first measure.
			mOverflow = false;
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			isClickMap.put(position, false);
		}
		return mOverflow;
	}
	
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success shows a fixed thank-you dialog. REPORT_JS_INFO_ERROR shows the message's
			// "error_str" bundle value under the same title.
			switch (msg.what) {
			case HttpHelper.REPORT_JS_INFO:
				new AlertDialog.Builder(ctx)
						.setTitle("已举报")
						.setItems(
								new String[] { "感谢你帮助我们维护健康的氛围" },
								null)
						.setNegativeButton("确定", null).show();
				break;
			case HttpHelper.REPORT_JS_INFO_ERROR:
				new AlertDialog.Builder(ctx)
						.setTitle("已举报")
						.setItems(
								new String[] { msg.getData().getString(
										"error_str") }, null)
						.setNegativeButton("确定", null).show();
			}
		}

	}
	
	
	
	/**
	 * Same lazy dialog as the other overload, but the report URL is built only when a reason is
	 * chosen, from the given ids, and it is posted through postReportCommentInfo_new like the
	 * row's report button.
	 */
	private void reportJsInfo(final String order_id, final String comment_id) {
		if (dlg == null) {
			dlg = new ReportJsInfoDialog(ctx,
					new ReportJsInfoDialog.OnChooseListener() {
						public void onChoose(String str) {
							if (!str.equals("取消")) {
								
								final String url = Urls.postCommentReport.replace("{waiter_id}", jid).replace("{order_id}", order_id).replace("{comment_id}", comment_id);
								HttpHelper.postReportCommentInfo_new(ctx, url, jid, order_id, comment_id, str);
							}
						}
					});
		}
		dlg.show();
	}
	
}
