/*
 * Drives a ListView of picture comments: it installs an adapter over its own comments list, binds
 * each row's avatar, name, time, reply line, text and optional rating, and opens a menu dialog
 * when a row's content area is tapped. The menu's buttons depend on whether the viewer owns the
 * picture or wrote the comment. Taps go through MenuActionListener, which checks network and login
 * before forwarding to the registered CommentListener. pageType switches features:
 * "airnut_comment" adds gag items for the owner and emoji text, "skin" shows ratings. Callers fill
 * the list through getComments and set the header count through setCommentCount.
 */
package com.dradenix.moweather.activity.liveview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.PictureData.PicCommentsInfo;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.util.MojiTextUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.image.ImageLoaderUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentListviewWrap {
    private ListView listView;

    /**
     * Created in the constructor and attached to the ListView at once; its rows are read from
     * comments, so it must be refreshed after that list changes.
     */
    public CommentsAdapter adapter;

    private CommentListener listener;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * -1 and null mean nothing is selected; clearSelection restores this state.
     */
    public int selectedIndex = -1;
    public ImageView selectedView = null;

    /**
     * Compared with the logged-in user's snsId to decide whether the picture-owner menu is shown;
     * when empty the owner branch is skipped.
     */
    private String picOwnerSnsId;
    /**
     * Shown only in row 0's header; it is concatenated with an empty string, so a null value
     * displays as the text null.
     */
    public String commentCount;

    public CommentsAdapter getAdapter() {
        return adapter;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Acts only when a view is selected: it restores the unselected background before dropping the
     * reference and resetting the index.
     */
    public void clearSelection() {
        if (selectedView != null) {
            selectedView.setBackgroundResource(R.drawable.sns_recomment_sel);
            selectedView = null;
            selectedIndex = -1;
        }
    }

    public void setCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Null when the two-argument constructor is used, which leaves out the rating, gag and emoji
     * behavior.
     */
    private String pageType;// 页面类型，如 skin、airnut_comment

    public CommentListviewWrap(ListView listView, Activity context, String pageType) {
        this(listView, context);
        this.pageType = pageType;
    }

    /**
     * Binds the adapter immediately, so rows can be requested as soon as comments has items.
     */
    public CommentListviewWrap(ListView listView, Activity context) {
        this.listView = listView;
        this.activity = context;
        adapter = new CommentsAdapter(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setSelector(R.color.transparent);
        listView.setDrawSelectorOnTop(true);
    }

    /**
     * Holds the holder of the row it was created for, but reads the position from the tapped
     * view's tag at click time, because getView rewrites that position each time a recycled row is
     * bound.
     */
    private class ItemMenuListener implements View.OnClickListener {
        final ViewHolder h;

        public ItemMenuListener(View v) {
            this.h = (ViewHolder) v.getTag();
        }

        @Override
        public void onClick(View v) {
            // Only taps on the content container open the menu.
            if (v.equals(h.contentContainer)) {
                final int position = ((ViewHolder) v.getTag()).position;
                final ArrayList<String> menuList = new ArrayList<String>();
                final PicCommentsInfo tempPicCmInfo = comments.get(position);

                MojiLog.debug("tl", "position = " + position + ", comment = " + tempPicCmInfo.comment + ", isGag = " + tempPicCmInfo.isGag);

                if (tempPicCmInfo != null) {
                    final Dialog dialog = new Dialog(activity, R.style.dialog_report);
                    View view = inflater.inflate(R.layout.sns_picture_menu, null);
                    dialog.setContentView(view);
                    TextView btnReply = (TextView) view.findViewById(R.id.btn_save_to_sd);
                    TextView btnReport = (TextView) view.findViewById(R.id.btn_report);
                    ImageView ivReport = (ImageView) view.findViewById(R.id.iv_report);
                    TextView btnDelete = (TextView) view.findViewById(R.id.btn_delete);
                    ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                    TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancle);
                    TextView btnGag = (TextView) view.findViewById(R.id.btn_gag);
                    ImageView ivGag = (ImageView) view.findViewById(R.id.iv_gag);
                    TextView btnUngag = (TextView) view.findViewById(R.id.btn_ungag);
                    ImageView ivUngag = (ImageView) view.findViewById(R.id.iv_ungag);

                    // The save-to-SD button is reused as the reply button; MenuActionListener
                    // still matches it by that id.
                    btnReply.setText(R.string.reply);
                    btnReport.setText(R.string.liveview_popwindow_report_comment);
                    btnCancel.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);

                    // Three cases: the viewer owns the picture (delete shown, report hidden on
                    // their own comment, gag or ungag offered on others' comments in airnut
                    // pages), the viewer wrote the comment (report hidden, delete shown), or
                    // neither (delete hidden, report shown). In each case the last visible button
                    // gets the bottom-corner background and a height of density times 57 px, e.g.
                    // 171 px at density 3.
                    if (!Util.isEmpty(picOwnerSnsId) && picOwnerSnsId.equals(Gl.getSnsUserInfo().snsId)) {
                        btnDelete.setBackgroundResource(R.drawable.common_dialog_bottom_selector);
                        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
                        btnParams.height = (int) (ResUtil.getDensity() * 57);
                        btnDelete.requestLayout();
                        if (Gl.getSnsUserInfo().snsId.equals(tempPicCmInfo.snsId)) {
                            btnReport.setVisibility(View.GONE);
                            ivReport.setVisibility(View.GONE);
                        }
                        // 增加屏蔽功能
                        if (!Util.isEmpty(pageType)) {
                            if (pageType.equals("airnut_comment")) {
                                if (!Gl.getSnsUserInfo().snsId.equals(tempPicCmInfo.snsId)) {
                                    // Ungag is offered for a comment already gagged, gag
                                    // otherwise.
                                    if (tempPicCmInfo.isGag) {
                                        btnUngag.setVisibility(View.VISIBLE);
                                        ivUngag.setVisibility(View.VISIBLE);
                                    } else {
                                        btnGag.setVisibility(View.VISIBLE);
                                        ivGag.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else if (Gl.getSnsUserInfo().snsId.equals(tempPicCmInfo.snsId)) {
                        btnReport.setVisibility(View.GONE);
                        ivReport.setVisibility(View.GONE);
                        btnDelete.setBackgroundResource(R.drawable.common_dialog_bottom_selector);
                        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
                        btnParams.height = (int) (ResUtil.getDensity() * 57);
                        btnDelete.requestLayout();
                    } else {
                        btnDelete.setVisibility(View.GONE);
                        ivReport.setVisibility(View.GONE);
                        btnReport.setBackgroundResource(R.drawable.common_dialog_bottom_selector);
                        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btnReport.getLayoutParams();
                        btnParams.height = (int) (ResUtil.getDensity() * 57);
                        btnReport.requestLayout();
                    }

                    // One listener serves every button and dispatches on the clicked view's id.
                    MenuActionListener menuListener = new MenuActionListener(tempPicCmInfo, dialog, position);
                    btnReport.setOnClickListener(menuListener);
                    btnDelete.setOnClickListener(menuListener);
                    btnReply.setOnClickListener(menuListener);
                    btnGag.setOnClickListener(menuListener);
                    btnUngag.setOnClickListener(menuListener);
                    // Dialog width is a fixed fraction of screen width, about 795 px on a 1080 px
                    // wide screen.
                    dialog.getWindow().getAttributes().width = (int)(UiUtil.getScreenWidth() * 0.7361111f);

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        }
    }

    private class MenuActionListener implements View.OnClickListener {
        PicCommentsInfo comment;
        int position;
        Dialog dialog;

        public MenuActionListener(PicCommentsInfo comment, Dialog dialog, int position) {
            this.comment = comment;
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Without network a toast is shown and the dialog stays open; without login the dialog
            // closes with no callback.
            if (!Util.isNetworkAvailable(activity)) {
                Toast.makeText(activity, R.string.network_exception, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Gl.isSnsLogin()) {
                dialog.dismiss();
                return;
            }
            switch (v.getId()) {
                case R.id.btn_report:
                    if (listener != null)
                        listener.onReport(comment);
                    dialog.dismiss();
                    break;
                // Delete closes the dialog before notifying the listener, while report notifies
                // first.
                case R.id.btn_delete:
                    dialog.dismiss();
                    if (listener != null)
                        listener.onDelete(comment);
                    break;
                case R.id.btn_save_to_sd://回复
                    StatUtil.reportTag(STAT_TAG.liveview_pic_reply);
                    // Scrolls the list to the replied row before handing off.
                    listView.setSelection(position);

                    dialog.dismiss();
                    // checkLogin repeats the network and login checks done above, so the reply
                    // callback still requires both.
                    if (checkLogin()) {
                        if (listener != null) {
                            listener.onReply(comment);
                        }
                    }
                    break;
                case R.id.btn_gag://屏蔽
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onGag(comment);
                    }
                    break;
                case R.id.btn_ungag://取消屏蔽
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onUngag(comment);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the network toast and returns false when offline; otherwise the result is the SNS
     * login state.
     */
    private boolean checkLogin() {
        if (!Util.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.network_exception, Toast.LENGTH_SHORT).show();
            return false;
        }
        return Gl.isSnsLogin();
    }

    /**
     * Row source for the ListView; getItem and getItemId both return the position, so comment data
     * is read from comments rather than from getItem.
     */
    public class CommentsAdapter extends BaseAdapter {
        private String serviceName = Context.LAYOUT_INFLATER_SERVICE;
        private LayoutInflater inflater;

        public CommentsAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(serviceName);
        }

        @Override
        public int getCount() {
            return (comments != null ? comments.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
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
                convertView = inflater.inflate(R.layout.layout_sns_piclist, null);
                holder.avatar = (RemoteImageView) convertView.findViewById(R.id.iv_passerby);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_listName);
                holder.recommentView = (TextView) convertView.findViewById(R.id.tv_recomment);
                holder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.comment_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_listTime);

                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.skin_comment_item_rating);

                holder.commentCountView = (TextView) convertView.findViewById(R.id.commentCount);
                holder.commentCountLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment_count);
                holder.topDivider = (ImageView) convertView.findViewById(R.id.iv_divider_line);
                holder.bottomDivider = (ImageView) convertView.findViewById(R.id.item_divider_line);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_listContent);

                convertView.setTag(holder);
                holder.contentContainer.setTag(holder);
                bindClickListener(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            final PicCommentsInfo tempPicCmInfo = comments.get(position);

            // Row 0 carries the header with the comment count and the top divider; other rows show
            // only the bottom divider. Both branches set every one of these views, so a recycled
            // row never keeps the other layout.
            if (position == 0) {
                holder.bottomDivider.setVisibility(View.GONE);
                holder.commentCountLayout.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.VISIBLE);
                holder.commentCountView.setVisibility(View.VISIBLE);
                holder.commentCountView.setText(commentCount + "");
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.GONE);
                holder.commentCountLayout.setVisibility(View.GONE);
                holder.commentCountView.setVisibility(View.GONE);
            }

            // A face of exactly /120 after trimming is treated as no avatar; the stored comment is
            // changed so bindFace falls back to the default drawable.
            if (tempPicCmInfo.face != null && tempPicCmInfo.face.trim().equals("/120")) {
                tempPicCmInfo.face = "";
            }

            bindFace(position, holder);
            // The date string is preferred; otherwise the timestamp is parsed as epoch
            // milliseconds, formatted as yyyy/MM/dd HH:mm and passed to Util.formatDate. If
            // parsing fails, or both fields are empty, the time text is not set during this bind.
            if (!Util.isEmpty(tempPicCmInfo.date)) {
                bindDate(position, holder);
            } else {
                if (!Util.isEmpty(tempPicCmInfo.timestamp)) {
                    try {
                        String dateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new Date(Long.parseLong(tempPicCmInfo.timestamp)));
                        String date = Util.formatDate(dateStr, "yyyy/MM/dd HH:mm", true);
                        holder.timeView.setText(date);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Non-airnut pages prefix the reply string with the localized reply label; an empty
            // reply string hides the line.
            if (!Util.isEmpty(tempPicCmInfo.recommentStr)) {
                holder.recommentView.setVisibility(View.VISIBLE);
                if ("airnut_comment".equals(pageType)) {
                    holder.recommentView.setText(tempPicCmInfo.recommentStr);
                } else {
                    holder.recommentView.setText(ResUtil.getStringById(R.string.reply) + tempPicCmInfo.recommentStr);
                }

            } else {
                holder.recommentView.setVisibility(View.GONE);
            }
            holder.nameView.setText(tempPicCmInfo.name);
            // Airnut pages render the raw comment with emoji spans; other pages show the prebuilt
            // whole comment string.
            if ("airnut_comment".equals(pageType)) {
                holder.contentView.setText(MojiTextUtil.createEmojiSpannable(tempPicCmInfo.comment));
            } else {
                holder.contentView.setText(tempPicCmInfo.wholeCommentStr);
            }

            bindRating(holder, tempPicCmInfo);
            return convertView;
        }

        /**
         * Only skin pages show ratings: voteScore is parsed as a float and a rating of 0 hides the
         * bar, so "3.5" shows three and a half stars while "0" hides it. If parsing fails the bar
         * keeps whatever rating it already had, and visibility follows that value.
         */
        private void bindRating(ViewHolder h, PicCommentsInfo tempPicCmInfo) {
            if ("skin".equals(pageType) && tempPicCmInfo != null) {
                try {
                    MojiLog.debug("skintest", "tempPicCmInfo.voteScore : " + tempPicCmInfo.voteScore);
                    h.ratingBar.setRating(Float.parseFloat(tempPicCmInfo.voteScore));
                } catch (Exception e) {
                    MojiLog.error("e", "");
                }

                if (h != null) {
                    if (h.ratingBar.getRating() != 0) {
                        h.ratingBar.setVisibility(View.VISIBLE);
                    } else {
                        h.ratingBar.setVisibility(View.GONE);
                    }
                }
            } else {
                h.ratingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One holder per inflated row, stored as the tag of both the row and its content container.
     */
    public static class ViewHolder {
        //为PicCommentsInfo的holder类型
        public RemoteImageView avatar;
        public TextView nameView; // 名称
        public TextView timeView; // 时间
        public TextView contentView; // 内容
        public TextView recommentView; // 回复

        public RatingBar ratingBar;
        public RelativeLayout contentContainer;
        /**
         * Rewritten on every bind; the menu listener reads it to find the tapped comment.
         */
        public int position;
        public TextView commentCountView;
        public LinearLayout commentCountLayout;
        public ImageView topDivider;
        public ImageView bottomDivider;
    }

    /**
     * Tags the avatar with the face URL and loads it with the default face as placeholder; a new
     * avatar click listener replaces the old one on every bind.
     */
    private void bindFace(int position, ViewHolder holder) {
        holder.avatar.setTag(comments.get(position).face);
        ImageLoaderUtil.displayImage(holder.avatar, comments.get(position).face, R.drawable.sns_face_default);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnsUserInfo userInfo = Gl.getSnsUserInfo();
                if (userInfo != null && userInfo.nickName != null
                        && comments.get(position).name != null
                        && comments.get(position).name.endsWith(userInfo.nickName)
                        && userInfo.faceImageUrl.endsWith(comments.get(position).face)) {
                    new Intent();
                } else {
                    if (!Util.isEmpty(comments.get(position).snsId)) {
                        ;
                    }
                }
            }
        });
    }

    /**
     * If Util.formatDate throws, the raw date string is shown unchanged.
     */
    private void bindDate(int position, ViewHolder holder) {
        String date = comments.get(position).date;
        try {
            date = Util.formatDate(date, "yyyy-MM-dd HH:mm", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.timeView.setText(date);
    }

    /**
     * Called only for newly inflated rows, so each content container gets a single menu listener.
     */
    private void bindClickListener(View view) {
        ((ViewHolder) view.getTag()).contentContainer.setOnClickListener(new ItemMenuListener(view));
    }

    /**
     * Called from the menu after the network and login checks pass; with no listener set, the
     * action is dropped.
     */
    public interface CommentListener {
        void onDelete(PicCommentsInfo deleteComment);

        void onReport(PicCommentsInfo reportComment);
        
        void onReply(PicCommentsInfo comment);

        void onGag(PicCommentsInfo gagComment);
        
        void onUngag(PicCommentsInfo ungagComment);
    }

    /**
     * The comments the adapter shows; the screen holding this wrap fills them (getComments).
     */
    private ArrayList<PicCommentsInfo> comments = new ArrayList<PicCommentsInfo>();

    /**
     * Returns the same list the adapter reads, not a copy; callers change it in place.
     */
    public List<PicCommentsInfo> getComments() {
        return comments;
    }

}
