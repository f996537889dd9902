/*
 * Binds a ListView of app-store comments to an in-memory ArrayList of CommentInfo through the
 * inner CommentsAdapter, which the constructor installs. Callers change the list returned by
 * getComments and then notify the adapter, since the adapter reads that same list directly. Each
 * row shows an avatar, the nickname and content as an emoji-aware span, a star rating hidden when
 * zero, and a time that shrinks to time-of-day for comments from today. Only the first row shows
 * the text given to setCommentCount; selectedView and selectedPosition hold a highlighted icon
 * that clearSelection resets.
 */
package com.dradenix.moweather.activity.appstore;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.appstore.CommentInfo;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.MojiTextUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.image.ImageLoaderUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.util.ArrayList;

//显示评论的list
public class AppCommentListWrap {
	
	/**
	 * Sole data source of the adapter; getComments hands out this same instance, so edits made
	 * through it are what the rows display.
	 */
	private ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();

	private Activity activity;
	private ListView listView;
	public CommentsAdapter adapter;

	public ImageView selectedView = null;
	public int selectedPosition = -1;

    public String commentCount;

	public static interface CommentListener{

	}
	
	public AppCommentListWrap(ListView listView, Activity activity) {
		this.listView = listView;
		this.activity = activity;
		adapter = new CommentsAdapter(this.activity);
		listView.setAdapter(adapter);
        // A transparent cache hint and transparent selector keep scrolling and pressed rows from
        // drawing an opaque background over the row layout.
        this.listView.setCacheColorHint(0);
        this.listView.setSelector(R.color.transparent);
        this.listView.setDrawSelectorOnTop(true);
    }
	
	/**
	 * Compares the dateFormat output of now and of the comment; equal strings mean the same day,
	 * so a comment from earlier today shows its timeFormat output while one from yesterday keeps
	 * the date.
	 */
	private String formatTime(long time) {
		String now = MojiDateUtil.dateFormat.format(System.currentTimeMillis());
		String cString = MojiDateUtil.dateFormat.format(time);
		if (now.equals(cString)) {
			cString = MojiDateUtil.timeFormat.format(time);
		}
		return cString;
	}
	
	/**
	 * If the stored string does not parse with dateTimeFormat, the exception is logged and the raw
	 * string is shown unchanged.
	 */
	private void bindTime(final int position, final ViewHolder holder) {
		String displayTime = comments.get(position).getTime();
		try {
			long time = MojiDateUtil.dateTimeFormat.parse(displayTime).getTime();
			displayTime = formatTime(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.timeView.setText(displayTime);
	}

	private void bindIcon(final int position, final ViewHolder holder) {
		// Tags the icon view with the URL this row is showing before the loader runs, with
		// sns_face_default as the fallback drawable.
		holder.iconView.setTag(comments.get(position).getIcon());
        ImageLoaderUtil.displayImage(holder.iconView, comments.get(position).getIcon(), R.drawable.sns_face_default);
		holder.iconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	public CommentsAdapter getAdapter() {
		return adapter;
	}

	public ArrayList<CommentInfo> getComments() {
		return comments;
	}

	/**
	 * Only acts when something is selected; it restores the sns_recomment_sel background and
	 * resets both selection fields together.
	 */
	public void clearSelection() {
		if(selectedView != null) {
			selectedView.setBackgroundResource(R.drawable.sns_recomment_sel);
			selectedView = null;
			selectedPosition = -1;
		}
	}

	public class CommentsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String inflaterServiceName = Context.LAYOUT_INFLATER_SERVICE;

		public CommentsAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(inflaterServiceName);
		}

		@Override
		public int getCount() {
			return comments != null ? comments.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the CommentInfo, so callers must index
			// getComments() to reach the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row inflates the layout and caches its child views in a
			// ViewHolder tag, while a reused row takes them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_appstore_comment_piclist, null);
                holder.iconView = (RemoteImageView) convertView.findViewById(R.id.iv_passerby);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_listName);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_listTime);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.skin_comment_item_rating);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.commentCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            holder.position = position;

			final CommentInfo comment = comments.get(position);

            // The else branch is needed because recycled rows would otherwise keep the count;
            // string concatenation shows "null" if setCommentCount was never called.
            if(position == 0){
                holder.commentCountView.setVisibility(View.VISIBLE);
                holder.commentCountView.setText(commentCount + "");
            }else{
                holder.commentCountView.setVisibility(View.GONE);
            }

            // An icon of exactly "/120" after trimming is blanked, and this change is written into
            // the CommentInfo held in the list.
            if (comment.getIcon()!= null && comment.getIcon().trim().equals("/120")) {
                comment.setIcon("");
            }
            bindIcon(position, holder);
            // When the time is empty the time view is not touched, so a recycled row keeps the
            // text it last showed.
            if (!Util.isEmpty(comment.getTime())) {
                bindTime(position, holder);
            }

            // Nickname and content share one TextView, joined by a full-width colon and a space.
            holder.nameView.setText(MojiTextUtil.createEmojiSpannable(comment.getNickName() + "： " + comment.getContent()));

            bindRating(holder, comment);

			return convertView;
		}

		/**
		 * Parses the stars string into the bar; e.g. "3.5" shows the bar, "0" hides it, and on a
		 * parse failure the bar keeps its previous rating and visibility follows that value.
		 */
		private void bindRating(ViewHolder holder, CommentInfo comment) {
			if (comment != null) {

				try {
				holder.ratingBar.setRating(Float.parseFloat(comment.getStars()));
				}catch (Exception e){
					MojiLog.e("e","");
				}
				if (holder != null) {

					if (holder.ratingBar.getRating() != 0) {
						holder.ratingBar.setVisibility(View.VISIBLE);
					} else {
						holder.ratingBar.setVisibility(View.GONE);
					}
				}
			} else {
				holder.ratingBar.setVisibility(View.GONE);
			}
		}
		

	}

	/**
	 * Per-row cache of child views, stored as the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView commentCountView;
		public RemoteImageView iconView;
		public RelativeLayout contentLayout;
		public TextView nameView;
		public RatingBar ratingBar;
		public TextView timeView;
		public int position;
	}

    public void setCommentCount(String commentCount){
        this.commentCount = commentCount;
    }
}
