/*
 * Binds Comment objects to list rows that show author, date, expandable text, avatar realness, up
 * to four album pictures and three five-star ratings. getView fills a Holder cached in each row's
 * tag, then attaches click listeners: a picture opens ImagePagerActivity at that index, and the
 * report link either starts login or shows a ReportJsInfoDialog whose choice is posted through
 * HttpHelper. The dialog field dlg is shared by the report paths, and MyHandler shows the outcome
 * of postReportJsInfo requests as alerts.
 */
package com.mibezo.c.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mibezo.c.util.Urls;
import com.mibezo.c.widget.ExpandableTextView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表adapter
 * 
 */
public class CommentListAdapter extends BaseAdapter {

	Context ctx;
	List<Comment> listData;
	DisplayImageOptions options;
	/**
	 * Both maps are seeded with false for each index present at construction; setData does not
	 * resize them.
	 */
	private Map<Integer, Boolean> isClickMap = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> isInit = new HashMap<Integer, Boolean>();

	/**
	 * Handed to ExpandableTextView with the row position, so each comment's expanded or collapsed
	 * state survives row recycling.
	 */
	private final SparseBooleanArray mCollapsedStatus;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the adapter.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Reassigned on each report click in getView; the private reportJsInfo methods create a dialog
	 * only while it is still null.
	 */
	private ReportJsInfoDialog dlg;
	/**
	 * Substituted for {waiter_id} in the report URL and sent with every report request.
	 */
	private String jid;

	public CommentListAdapter(Context ctx, List<Comment> listData, String jid) {
		this.ctx = ctx;
		this.listData = listData;
		this.jid = jid;
		this.mCollapsedStatus = new SparseBooleanArray();
		// Loading, empty-URI and failure states all show default_img, and images are kept in
		// neither the memory nor the disk cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(false)
				.cacheOnDisk(false).build();
		for (int i = 0; i < listData.size(); i++) {
			this.isClickMap.put(i, false);
			this.isInit.put(i, false);
		}
	}

	/**
	 * Swaps the list reference only; the caller must call notifyDataSetChanged for rows to
	 * refresh.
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
		final Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_comment, null);
			h.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.time = (TextView) convertView.findViewById(R.id.comment_time);
			// The layout has exactly four picture slots, and the album loop indexes straight into
			// this array.
			h.pics[0] = (RoundedImageView) convertView.findViewById(R.id.pic0);
			h.report = (TextView) convertView.findViewById(R.id.report);
			h.pics[1] = (RoundedImageView) convertView.findViewById(R.id.pic1);
			h.pics[2] = (RoundedImageView) convertView.findViewById(R.id.pic2);
			h.pics[3] = (RoundedImageView) convertView.findViewById(R.id.pic3);
			h.serve_level[0] = (ImageView) convertView
					.findViewById(R.id.serve_level1);
			h.serve_level[1] = (ImageView) convertView
					.findViewById(R.id.serve_level2);
			h.serve_level[2] = (ImageView) convertView
					.findViewById(R.id.serve_level3);
			h.serve_level[3] = (ImageView) convertView
					.findViewById(R.id.serve_level4);
			h.serve_level[4] = (ImageView) convertView
					.findViewById(R.id.serve_level5);

			h.serve_attitude[0] = (ImageView) convertView
					.findViewById(R.id.serve_attitude1);
			h.serve_attitude[1] = (ImageView) convertView
					.findViewById(R.id.serve_attitude2);
			h.serve_attitude[2] = (ImageView) convertView
					.findViewById(R.id.serve_attitude3);
			h.serve_attitude[3] = (ImageView) convertView
					.findViewById(R.id.serve_attitude4);
			h.serve_attitude[4] = (ImageView) convertView
					.findViewById(R.id.serve_attitude5);
			h.pace_environment[0] = (ImageView) convertView
					.findViewById(R.id.pace_environment1);
			h.pace_environment[1] = (ImageView) convertView
					.findViewById(R.id.pace_environment2);
			h.pace_environment[2] = (ImageView) convertView
					.findViewById(R.id.pace_environment3);
			h.pace_environment[3] = (ImageView) convertView
					.findViewById(R.id.pace_environment4);
			h.pace_environment[4] = (ImageView) convertView
					.findViewById(R.id.pace_environment5);
			h.is_real_avatar = (TextView) convertView
					.findViewById(R.id.is_real_avatar);
			h.content_layout = (FrameLayout) convertView
					.findViewById(R.id.content_layout);
			h.ll_comment_pic = (LinearLayout) convertView
					.findViewById(R.id.ll_comment_pic);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		final Comment c = listData.get(position);
		h.name.setText(c.nickname);
		h.time.setText(JcUtil.convertDate(c.comment_time, "yyyy-MM-dd"));
		// Looked up on every bind rather than cached in the Holder.
		ExpandableTextView expand_text_view = (ExpandableTextView) convertView
				.findViewById(R.id.expand_text_view);
		// comment_content must be non-null because trim() is called on it.
		expand_text_view.setText(c.comment_content.trim(), mCollapsedStatus,
				position);
		// Only the exact string "1" selects the real-avatar text, color and background; null or
		// any other value selects the other branch.
		h.is_real_avatar.setText("1".equals(c.is_real_avatar) ? "真实" : "虚假");
		h.is_real_avatar.setTextColor("1".equals(c.is_real_avatar) ? ctx
				.getResources().getColor(R.color.text_greed) : ctx
				.getResources().getColor(R.color.fake_color));
		h.is_real_avatar
				.setBackgroundResource("1".equals(c.is_real_avatar) ? R.drawable.true_bg
						: R.drawable.fake_bg);
		// avatar and its small_image_url must be non-null. An empty URL shows the default image in
		// place of a recycled row's avatar.
		if (!c.avatar.small_image_url.equals("")) {
			ImageLoader.getInstance().displayImage(c.avatar.small_image_url,
					h.pic, options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(h.pic);
			h.pic.setImageResource(R.drawable.default_img);
		}

		// 评论图片
		if (c.comment_album == null || c.comment_album.size() == 0) {
			// GONE removes the picture strip's space entirely when the album is null or empty.
			h.ll_comment_pic.setVisibility(View.GONE);
		} else {
			h.ll_comment_pic.setVisibility(View.VISIBLE);
			int i = 0;
			// Assumes at most four album entries; a fifth would index past the four-slot pics
			// array.
			for (; i < c.comment_album.size(); i++) {
				h.pics[i].setVisibility(View.VISIBLE);
				// The slot index kept in the tag is read back in onClick as the pager's starting
				// image_index.
				h.pics[i].setTag(i);
				h.pics[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The album list goes to the Session singleton before ImagePagerActivity
						// starts, and only the index travels in the Intent.
						Session.getInstance()
								.getCommentList(c.comment_album);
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
			// Hides the unused slots left visible by a recycled row; INVISIBLE keeps their space.
			// With two pictures, slots 2 and 3 are hidden.
			for (i = c.comment_album.size(); i < 4; i++) {
				h.pics[i].setVisibility(View.INVISIBLE);
			}
		}
		// Each of the three ratings is drawn by JcUtil.judeRatingLevel into its own five-view row
		// with the same full, half and gray star drawables.
		JcUtil.judeRatingLevel(c.star_service, h.serve_level,
				R.drawable.middle_star, R.drawable.middle_star_half,
				R.drawable.middle_star_gray);
		JcUtil.judeRatingLevel(c.star_attitude, h.serve_attitude,
				R.drawable.middle_star, R.drawable.middle_star_half,
				R.drawable.middle_star_gray);
		JcUtil.judeRatingLevel(c.star_environment, h.pace_environment,
				R.drawable.middle_star, R.drawable.middle_star_half,
				R.drawable.middle_star_gray);
		// Built once per bind and captured by the report listener; order_id and comment_id must be
		// non-null, since String.replace throws on a null replacement.
		final String url = Urls.postCommentReport
				.replace("{waiter_id}", jid)
				.replace("{order_id}", c.order_id)
				.replace("{comment_id}", c.comment_id);
		// The listener is replaced on every bind, so a recycled row reports the comment it
		// currently shows.
		h.report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a global token the user is sent to login, and the empty afterLogin means
				// the report is not resumed afterwards.
				if (GlobalCacheUtils.getGlobalToken()== null) {
					JcUtil.startActivityNeedLogin(ctx,
							new LoginManager.OnLoginListener() {
								@Override
								public void afterLogin() {
									
								}
							});
				} else {
					dlg = new ReportJsInfoDialog(ctx, new ReportJsInfoDialog.OnChooseListener() {
						@Override
						public void onChoose(String str) {
							// Choosing the cancel entry sends nothing; any other choice is posted
							// as the report reason.
							if (!str.equals("取消")) {
								HttpHelper.postReportCommentInfo_new(ctx, url,
										jid, c.order_id, c.comment_id, str);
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
	 * Reports the waiter rather than a comment, and passes mHandler so the result arrives in
	 * MyHandler. A non-null global token is needed, because its mid is read when a reason is
	 * chosen.
	 */
	private void reportJsInfo() {
		if (dlg == null) {
			dlg = new ReportJsInfoDialog(ctx, new ReportJsInfoDialog.OnChooseListener() {
				@Override
				public void onChoose(String str) {
					if (!str.equals("取消")) {
						HttpHelper
								.postReportJsInfo(ctx, jid, GlobalCacheUtils
										.getGlobalToken().mid, str, mHandler);
					}
				}
			});
		}
		dlg.show();
	}

	/**
	 * The URL is built only when a reason is chosen, from the ids captured here. An already
	 * existing dlg keeps its earlier listener and ids.
	 */
	private void reportJsInfo(final String order_id, final String comment_id) {
		if (dlg == null) {
			dlg = new ReportJsInfoDialog(ctx, new ReportJsInfoDialog.OnChooseListener() {
				@Override
				public void onChoose(String str) {
					if (!str.equals("取消")) {
						String url = Urls.postCommentReport
								.replace("{waiter_id}", jid)
								.replace("{order_id}", order_id)
								.replace("{comment_id}", comment_id);
						HttpHelper.postReportCommentInfo_new(ctx, url, jid,
								order_id, comment_id, str);
					}
				}
			});
		}
		dlg.show();
	}

	/**
	 * Reacts only to the two report message codes and shows an alert for each. The error case
	 * takes its text from the "error_str" entry of the message data.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.REPORT_JS_INFO:
				new AlertDialog.Builder(ctx)
						.setTitle("已举报")
						.setItems(new String[] { "感谢你帮助我们维护健康的氛围" }, null)
						.setNegativeButton("确定", null).show();
				break;
			case HttpHelper.REPORT_JS_INFO_ERROR:
				String error_str = msg.getData().getString("error_str");
				new AlertDialog.Builder(ctx)
						.setTitle("已举报")
						.setItems(new String[] { error_str }, null)
						.setNegativeButton("确定", null).show();
				break;
			}
		}
	}

	class Holder {
		TextView name;
		TextView time;
		RoundedImageView pic;
		/**
		 * The array sizes fix the layout's capacity at four album pictures and five stars per
		 * rating row.
		 */
		RoundedImageView[] pics = new RoundedImageView[4];
		ImageView[] serve_attitude = new ImageView[5];
		ImageView[] serve_level = new ImageView[5];
		ImageView[] pace_environment = new ImageView[5];
		FrameLayout content_layout;
		TextView report, is_real_avatar;
		LinearLayout ll_comment_pic;
	}

}
