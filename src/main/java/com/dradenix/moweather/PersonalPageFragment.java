/*
 * Shows the signed-in user's personal page: avatar, nickname, photo, fans and attention counts,
 * and a three-page message area (comment, praise, notification). A ViewPager drives that area and
 * is kept in step with a TabHost, a RadioGroup and a ScrollerControl indicator. onCreateView looks
 * up the views; onActivityCreated, which runs after it, wires the listeners and registers the tab
 * fragments. onResume either refreshes the page for a logged-in user or swaps in a LoginFragment.
 * Unread counts read from StatusBarUtil as strings drive the per-tab badges, and page changes and
 * a user change send a message-load broadcast whose kindid says which list to reload.
 */
package com.dradenix.moweather;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.MenuType;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.view.ScrollerControl;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.PersonalSettingActivity;
import com.dradenix.moweather.sns.PersonalTabActivity;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.sns.model.MessageCounter;
import com.dradenix.moweather.sns.friend.MyAttentionActivity;
import com.dradenix.moweather.sns.friend.MyFansActivity;
import com.dradenix.moweather.sns.message.MsgCommentFragment;
import com.dradenix.moweather.sns.message.MsgNoticeFragment;
import com.dradenix.moweather.sns.message.MsgPraiseFragment;
import com.dradenix.moweather.sns.view.MsgFragmentTabsAdapter;
import com.dradenix.moweather.view.liveview.RemoteImageView;
import com.dradenix.moweather.activity.main.MainActivity;

public class PersonalPageFragment extends Fragment implements OnPageChangeListener, OnClickListener {
    /**
     * Log tag, package-visible so code in this package can log under the same name.
     */
    static final String TAG = PersonalPageFragment.class.getSimpleName();
    private ViewPager viewPager;
    private TabHost tabHost;
    private View rootView;
    
    /**
     * Photo, fans and attention count labels are package-visible, unlike most views here;
     * requestPersonalInfo and setPhotoNum fill them from PhotoShareManager.
     */
    TextView photoCountText;
    TextView fansCountText;
    TextView attentionCountText;
    private TextView nickNameText;
    /**
     * Profile shown on the page; onResume clears the previous instance before replacing it on each
     * resume while logged in.
     */
    SnsUserInfo userInfo;
    private RemoteImageView avatarImage;
    private ImageView settingsButton;
    private TextView fansNotifyText;
    private FrameLayout fansNotifyFrame;
    private RelativeLayout notificationTabLayout;
    private RelativeLayout commentTabLayout;
    private RelativeLayout praiseTabLayout;
    private RadioButton notificationRadio;
    private RadioButton praiseRadio;
    private RadioButton commentRadio;
    private RelativeLayout commentNotifyLayout;
    private RelativeLayout notificationNotifyLayout;
    private RelativeLayout praiseNotifyLayout;
    private TextView commentNumText;
    private TextView noticeNumText;
    private TextView praiseNumText;
    /**
     * SNS id of the user whose info was last loaded; requestPersonalInfo starts a new load only
     * when the current id differs, so repeated resumes for the same user do not reload.
     */
    private String lastUserId;
    /**
     * Unread counts parsed in updateMsgCountView; zero hides the matching badge.
     */
    private int notificationCount;
    private int praiseCount;
    private int commentCount;
    private int fansCount;
    private MsgFragmentTabsAdapter tabsAdapter;
    private RadioGroup tabRadioGroup;
    private LinearLayout photoLayout;
    private LinearLayout fansLayout;
    private LinearLayout attentionLayout;
    private ScrollerControl scroller;
    
    /**
     * While true, selecting the praise or notification page sends a refresh broadcast (kinds 2 and
     * 3); these public flags are only read in this class.
     */
    public boolean mPraiseFristTime = true;
    public boolean mNotificationFristTime = true;

    /**
     * Package-visible flag set once onDestroy has run.
     */
    boolean destroyed = false;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListeners();
        
        // With three pages, a limit of 2 keeps every page alive whichever one is shown, so
        // switching tabs does not recreate the message fragments.
        viewPager.setOffscreenPageLimit(2);
        
        // Tab order fixes page indices: comment is 0, praise is 1, notification is 2; onClick,
        // onPageSelected and the ScrollerControl all rely on this order.
        tabsAdapter = new MsgFragmentTabsAdapter(getActivity(), tabHost, viewPager);
        tabsAdapter.addTab(tabHost.newTabSpec("comment").setIndicator(getResources().getString(R.string.msg_comment)), MsgCommentFragment.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec("praise").setIndicator(getResources().getString(R.string.msg_praise)), MsgPraiseFragment.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec("notification").setIndicator(getResources().getString(R.string.msg_notification)), MsgNoticeFragment.class, null);
        Logger.d(TAG, "onActivityCreated");
     }
    
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
          // Views are looked up here, before onActivityCreated runs, so setListeners there can
          // rely on every field being set.
          rootView = inflater.inflate(R.layout.personal_display, null);
          initViews(rootView);
          Logger.d(TAG, "onCreateView");
          return rootView;
      }
  
  private void initViews(View view) {
    avatarImage = (RemoteImageView)view.findViewById(R.id.personal_head_img);
    nickNameText = (TextView)view.findViewById(R.id.personal_nickname);
    photoCountText = (TextView)view.findViewById(R.id.personal_photo_count);
    fansCountText = (TextView)view.findViewById(R.id.personal_fans_count);
    attentionCountText = (TextView)view.findViewById(R.id.personal_attention_count);
    settingsButton = (ImageView)view.findViewById(R.id.personal_settings_btn);
    fansNotifyText = (TextView)view.findViewById(R.id.personal_fans_notify);
    fansNotifyFrame = (FrameLayout)view.findViewById(R.id.fans_frame);
    tabHost = (TabHost)view.findViewById(android.R.id.tabhost);
    // setup() must run before any tab is added, because this TabHost is found by id rather than
    // hosted by a TabActivity.
    tabHost.setup();
    viewPager = (ViewPager)view.findViewById(R.id.viewpager);
    notificationTabLayout = (RelativeLayout)view.findViewById(R.id.rl_notification);
    commentTabLayout = (RelativeLayout)view.findViewById(R.id.rl_comment);
    praiseTabLayout = (RelativeLayout)view.findViewById(R.id.rl_praise);
    notificationRadio = (RadioButton)view.findViewById(R.id.rb_notification);
    praiseRadio = (RadioButton)view.findViewById(R.id.rb_praise);
    commentRadio = (RadioButton)view.findViewById(R.id.rb_comment);
    commentNotifyLayout = (RelativeLayout)view.findViewById(R.id.layout_notify_comment);
    notificationNotifyLayout = (RelativeLayout)view.findViewById(R.id.layout_notify_notification);
    praiseNotifyLayout = (RelativeLayout)view.findViewById(R.id.layout_notify_praise);
    photoLayout = (LinearLayout)view.findViewById(R.id.request_photo_layout);
    // The field names and view ids are crossed here (fansLayout holds request_attention_layout and
    // attentionLayout holds request_fans_layout); onClick dispatches on the ids, not the fields.
    fansLayout = (LinearLayout)view.findViewById(R.id.request_attention_layout);
    attentionLayout = (LinearLayout)view.findViewById(R.id.request_fans_layout);
    commentNumText = (TextView)view.findViewById(R.id.msg_comment_num);
    noticeNumText = (TextView)view.findViewById(R.id.msg_notice_num);
    praiseNumText = (TextView)view.findViewById(R.id.msg_praise_num);
    tabRadioGroup = (RadioGroup)view.findViewById(R.id.rg_tab);
    scroller = (ScrollerControl)view.findViewById(R.id.scroller);
    // Three pages match the three message tabs, so the indicator is a third of the scroller's
    // width.
    scroller.setNumPages(3);
  }

    private void setListeners() {
        avatarImage.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        // This fragment receives page events so onPageScrolled can move the indicator and
        // onPageSelected can sync the tabs.
        viewPager.setOnPageChangeListener(this);
        commentTabLayout.setOnClickListener(this);
        notificationTabLayout.setOnClickListener(this);
        praiseTabLayout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        Logger.d(TAG, "onclick");

        switch (view.getId()) {

        case R.id.personal_head_img:
        case R.id.request_photo_layout:
            // 点击头像/我发布的 去看自己的分享个人页
            if (StatusBarUtil.isSnsLogin()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PersonalTabActivity.class);
                intent.putExtra("from_camera", false);
                // has_msg passes on whether MessageCounter currently reports new messages.
                intent.putExtra("has_msg", MessageCounter.getInstance().isHasNewMsg());

                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.non_login, Toast.LENGTH_LONG).show();
            }
            // The event is logged whether or not the user is logged in.
            FlurryAgent.logEvent("ppv_personal");
            break;
        case R.id.personal_settings_btn:
            // Logged-in users go to settings; others are sent straight to login with no toast.
            if (StatusBarUtil.isSnsLogin()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PersonalSettingActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.request_fans_layout:
            // The fans-layout id passes true, which opens MyAttentionActivity; the
            // attention-layout id passes false, which opens MyFansActivity.
            openFriendList(true);
            break;
        case R.id.request_attention_layout:
            openFriendList(false);
            break;
        // Each tab click hides that tab's badge, then moves TabHost, ViewPager and RadioGroup to
        // the same index, keeping the three controls in agreement.
        case R.id.rl_notification:
            notificationNotifyLayout.setVisibility(View.INVISIBLE);
            tabHost.setCurrentTabByTag("notification");
            viewPager.setCurrentItem(2);
            tabRadioGroup.check(R.id.rb_notification);
            break;
        case R.id.rl_comment:
            commentNotifyLayout.setVisibility(View.INVISIBLE);
            tabHost.setCurrentTabByTag("comment");
            viewPager.setCurrentItem(0);
            tabRadioGroup.check(R.id.rb_comment);
            break;
        case R.id.rl_praise:
            praiseNotifyLayout.setVisibility(View.INVISIBLE);
            tabHost.setCurrentTabByTag("praise");
            viewPager.setCurrentItem(1);
            tabRadioGroup.check(R.id.rb_praise);
            break;
        default:
            break;
        }
    }

    /**
     * When logged out, shows a short toast and opens LoginActivity instead of a list.
     */
    private void openFriendList(boolean isFans) {
        Intent intent = new Intent();
        if (StatusBarUtil.isSnsLogin()) {
            if (isFans) {
                intent.setClass(getActivity(), MyAttentionActivity.class);
            } else {
                intent.setClass(getActivity(), MyFansActivity.class);
            }
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.non_login, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }
    
    /**
     * Each count string must parse as an int or parseInt throws. A count over 99 shows as "N" (120
     * gives "N", 7 gives "7"). The fans badge uses GONE when zero, while the tab badges use
     * INVISIBLE and keep their space.
     */
    private void updateMsgCountView() {
        Logger.d(TAG, "doMsgCountView");

        notificationCount = Integer.parseInt(StatusBarUtil.getNewNotificationCount());
        praiseCount = Integer.parseInt(StatusBarUtil.getNewPraiseCount());
        commentCount = Integer.parseInt(StatusBarUtil.getNewCommentCount());
        fansCount = Integer.parseInt(StatusBarUtil.getNewFansCount());

        if (fansCount == 0) {
            fansNotifyFrame.setVisibility(View.GONE);
        } else {
            if (fansCount > 99) {
                fansNotifyText.setText("N");
            } else {
                fansNotifyText.setText("" + fansCount);
            }
            fansNotifyFrame.setVisibility(View.VISIBLE);
        }

        if (notificationCount == 0) {
            notificationNotifyLayout.setVisibility(View.INVISIBLE);
        } else {
            Logger.d(TAG, "CountNotice not 0");
            if (notificationCount > 99) {
                noticeNumText.setText("N");
            } else {
                noticeNumText.setText(notificationCount + "");
            }
            notificationNotifyLayout.setVisibility(View.VISIBLE);

        }

        if (praiseCount == 0) {
            praiseNotifyLayout.setVisibility(View.INVISIBLE);
        } else {
            Logger.d(TAG, "CountPraise not 0");
            if (praiseCount > 99) {
                praiseNumText.setText("N");
            } else {
                praiseNumText.setText(praiseCount + "");
            }
            praiseNotifyLayout.setVisibility(View.VISIBLE);

        }

        if (commentCount == 0) {
            commentNotifyLayout.setVisibility(View.INVISIBLE);
        } else {
            Logger.d(TAG, "CountComment not 0");
            if (commentCount > 99) {
                commentNumText.setText("N");
            } else {
                commentNumText.setText(commentCount + "");
            }
            commentNotifyLayout.setVisibility(View.VISIBLE);

        }
        // Resetting the stored total to "0" makes later requestPersonalInfo calls skip this method
        // until the total changes again.
        StatusBarUtil.saveNewMsgCount("0");
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart");
    }
    @Override
    public void onResume() {
        super.onResume();
        
        // isSnsLogin is checked again after userInfo is replaced, and avatar and nickname are set
        // only when present, so a null URL or name leaves the old text or image.
        if (StatusBarUtil.isSnsLogin()) {
            if (userInfo != null) {
                userInfo.clear();
            }
            userInfo = Gl.getUserInfo();
            if (StatusBarUtil.isSnsLogin() && userInfo != null) {
                if (userInfo.faceImageUrl != null) {
                    avatarImage.loadImage(userInfo.faceImageUrl);
                    // The main screen's avatar view, when that screen and view exist, gets the
                    // same image so both stay in sync.
                    if (MainActivity.instance != null && MainActivity.instance.mFace != null) {
                        MainActivity.instance.mFace.loadImage(userInfo.faceImageUrl);
                    }
                }
                if (userInfo.nickName != null) {
                    nickNameText.setText(userInfo.nickName);
                }
            }
            // Only hides the fans badge here; showing it with a number is left to
            // updateMsgCountView.
            if (Integer.parseInt(StatusBarUtil.getNewFansCount()) == 0) {
                fansNotifyFrame.setVisibility(View.GONE);
            }
            requestPersonalInfo();

        } else {
            Logger.d(TAG, "clear");
            // When logged out, clears the message tabs and puts a LoginFragment in place of this
            // one: full screen inside LoginActivity, otherwise in the second-menu container.
            // tabsAdapter is already set, because onActivityCreated runs before onResume.
            tabsAdapter.clear();

            if (getActivity() instanceof LoginActivity) {
                this.getFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment(MenuType.FullScreen)).commit();
            } else {
            this.getFragmentManager().beginTransaction().replace(R.id.second_menu_content, new LoginFragment(MenuType.Secondmenu)).commit();
            }
        }
        Logger.d(TAG, "onResume");
    }
    
    public void requestPersonalInfo() {
        // Nothing is refreshed while the main screen's second menu has not been shown; full
        // screen (LoginActivity) always refreshes.
        if (MainActivity.instance == null || !MainActivity.instance.mHasNotShowSecondMenu) {
            // 更新消息数
            if (StatusBarUtil.getNewMsgCount() != null && !"0".equals(StatusBarUtil.getNewMsgCount())) {
                updateMsgCountView();
            }

            Logger.d(TAG, "lastUserID:" + lastUserId);
            // 加载用户模块信息
            if (StatusBarUtil.isSnsLogin() 
                    && Gl.getUserInfo() != null 
                    && Gl.getUserInfo().getSnsUserSnsId() != null
                    && !Gl.getUserInfo().getSnsUserSnsId().equals(lastUserId)) {

                // lastUserId is updated right after starting the load, so a resume before the load
                // finishes does not start a second one.
                new PersonalInfoLoadTask(this).execute();

                lastUserId = Gl.getUserInfo().getSnsUserSnsId();

                Logger.d(TAG, "lastUserID:" + lastUserId);

                // 延迟100毫秒后发送刷新广播
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... msgWait) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String arrow) {
                        sendRefreshBroadcast(1);
                    }

                }.execute();

            }
            Logger.d(TAG, "set photo and fans");
            // 设置用户模块图片和粉丝数量
            Logger.d(TAG, "photo num = " + PhotoShareManager.getInstance().selfPhotoCount);

            // These three counts are set on every call that passes the outer check, even when no
            // new load was started, so they show whatever PhotoShareManager holds at the time.
            photoCountText.setText(DeviceUtil.convertNum(PhotoShareManager.getInstance().selfPhotoCount));
            fansCountText.setText(DeviceUtil.convertNum(PhotoShareManager.getInstance().selfFansCount));
            attentionCountText.setText(DeviceUtil.convertNum(PhotoShareManager.getInstance().selfAttentionCount));
        }
    }
    
    /**
     * Refreshes only the photo count from PhotoShareManager, leaving the fans and attention labels
     * as they are.
     */
    public void setPhotoNum() {
        photoCountText.setText(DeviceUtil.convertNum(PhotoShareManager.getInstance().selfPhotoCount));
    }

    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        // Set after super.onDestroy; nothing else in this class is torn down here.
        destroyed = true;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView");
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach");
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int scrollerPostion = positionOffsetPixels / 3;
        int positionOffsetPixels2 = scroller.getWidth() * position / 3;

        if (scrollerPostion > scroller.getWidth() / 3) {
            scrollerPostion = scroller.getWidth() / 3;
        } else if (scrollerPostion < 0) {
            scrollerPostion = 0;
        }
        scroller.setPosition(positionOffsetPixels2 + scrollerPostion);
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageSelected(int position) {
        Logger.d(TAG, "onPageSelected = " + Integer.toString(position));
        // Blocking descendant focus while switching tabs keeps the tab widget's children from
        // taking focus from the pager; the old setting is restored right after.
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);

        switch (position) {
        // setCurrentTab has already chosen the tab by index; the tag call, radio check and
        // highlight make the radio text and badges match the page.
        case 0:
            // 评论 ---滑动到了评论
            tabHost.setCurrentTabByTag("comment");
            tabRadioGroup.check(R.id.rb_comment);
            this.highlightCommentTab();
            break;
        case 1:
            // 赞 ---滑动到了赞
            tabHost.setCurrentTabByTag("praise");
            tabRadioGroup.check(R.id.rb_praise);
            this.highlightPraiseTab();
            if (mPraiseFristTime) {
                sendRefreshBroadcast(2);
            }
            break;
        case 2:
            // 通知 ---滑动到了通知
            tabHost.setCurrentTabByTag("notification");
            tabRadioGroup.check(R.id.rb_notification);
            this.highlightNotificationTab();
            if (mNotificationFristTime) {
                sendRefreshBroadcast(3);
            }
            break;
        }
    }

    /**
     * Sends the com.dradenix.moweather.sns.msgload action with kindid set to kind. Kind 1 follows
     * a user change, and kinds 2 and 3 follow selecting pages 1 and 2. Nothing is sent while
     * getActivity() is null.
     */
    public void sendRefreshBroadcast(int kind) {
        Logger.d(TAG, "sendRefreshBroadcast = " + kind);
        Intent intent = new Intent();
        intent.setAction("com.dradenix.moweather.sns.msgload");
        intent.putExtra("kindid", kind);
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Each highlight method hides its own tab's badge, gives its radio titleColor and turns the
     * other two yellow, so exactly one tab looks selected.
     */
    private void highlightNotificationTab() {
        notificationNotifyLayout.setVisibility(View.INVISIBLE);
        notificationRadio.setTextColor(getResources().getColor(R.color.titleColor));
        commentRadio.setTextColor(getResources().getColor(R.color.yellow));
        praiseRadio.setTextColor(getResources().getColor(R.color.yellow));
    }

    private void highlightPraiseTab() {
        praiseNotifyLayout.setVisibility(View.INVISIBLE);
        praiseRadio.setTextColor(getResources().getColor(R.color.titleColor));
        notificationRadio.setTextColor(getResources().getColor(R.color.yellow));
        commentRadio.setTextColor(getResources().getColor(R.color.yellow));
    }

    private void highlightCommentTab() {
        commentNotifyLayout.setVisibility(View.INVISIBLE);
        commentRadio.setTextColor(getResources().getColor(R.color.titleColor));
        praiseRadio.setTextColor(getResources().getColor(R.color.yellow));
        notificationRadio.setTextColor(getResources().getColor(R.color.yellow));
    }
}
