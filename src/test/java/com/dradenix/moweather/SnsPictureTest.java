/*
 * Drives PictureActivity as the hot waterfall opens it, against the local server that StubServer
 * starts, and checks the ShareSDK, WeChat and KakaoLink classes through the records they keep.
 * setUp prepares the app the way a real start does. It marks external storage mounted, runs the
 * launcher, binds SnsApiService to its bind intent, and seeds PhotoShareManager.hotFlowIDs so the
 * picture pager has ids 101, 102 and 105 to page through. login is static and shared with the
 * other SNS tests. It stores a session taken from the server's login reply, so no login screen is
 * needed. page and loaded pick the PictureFragment that is currently shown and wait for its data
 * and image before a test touches it.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.PictureActivity;
import com.dradenix.moweather.sns.PictureFragment;
import com.dradenix.moweather.sns.PictureShow;
import com.dradenix.moweather.sns.PraiseActivity;
import com.dradenix.moweather.sns.SnsApiService;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.sns.WechatShareActivity;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.net.api.ApiClient;
import com.kakao.KakaoLink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.SnsHandlers;
import stubserver.StubServer;

/**
 * Picture detail and sharing: PictureActivity opened as the hot waterfall opens it,
 * against the stand-in photo community server (stubs/data/sns) and the ShareSDK, WeChat and
 * KakaoLink stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsPictureTest {

    /**
     * Application context from Robolectric, set in setUp and used for intents, services and string
     * resources.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        SnsHandlers.reset();
        app = RuntimeEnvironment.getApplication();
        // the phone has its storage card in; the launcher's start makes the app's folders
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRunner.launch(AppRunner.launcherIntent());
        // Takes the intent the launcher started, so later nextStarted calls in a test return the
        // test's own intents.
        AppRunner.nextStarted();
        // Android binds the app's own service by its action
        SnsApiService service = Robolectric.setupService(SnsApiService.class);
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SnsApiService.class), service.onBind(new Intent("com.dradenix.moweather.sns")));
        // Clearing first makes the list exactly 101, 102 and 105, in that order, whatever an
        // earlier test added.
        PhotoShareManager.getInstance().hotFlowIDs.clear();
        PhotoShareManager.getInstance().hotFlowIDs.addAll(Arrays.asList("101", "102", "105"));
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        Gl.clearSnsAccount();
    }

    /** Logs in as the stand-in server's user, as the login screen does. */
    static void login(String email, String password) throws Exception {
        // The server's login reply carries snsId, sessionId, nick and face; all four go into Gl as
        // the current session.
        JSONObject user = new JSONObject(ApiClient.getInstance().login(email, password));
        Gl.setSnsSession(user.getString("snsId"), user.getString("sessionId"), user.getString("nick"), user.getString("face"));
    }

    /** The hot waterfall's tap on a picture. */
    private PictureActivity open(String picId) throws Exception {
        Intent it = new Intent(app, PictureActivity.class);
        // Marks the source as the hot waterfall, so the screen pages over hotFlowIDs; picPraised
        // false starts the praise state as not praised.
        it.putExtra("picFrom", "HotPictureFragment");
        it.putExtra("picPraised", false);
        it.putExtra("picID", picId);
        return (PictureActivity) AppRunner.launch(it);
    }

    private static PictureFragment page(PictureActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Several PictureFragments can be attached at once; only the one whose mPosition
            // equals the activity's mCurrentPos is the page shown. Returns null until it exists.
            if (f instanceof PictureFragment && ((PictureFragment) f).mPosition == activity.mCurrentPos) {
                return (PictureFragment) f;
            }
        }
        return null;
    }

    private static PictureFragment loaded(PictureActivity activity) throws Exception {
        // Waits up to 8 s for the shown page to exist, hold its picture info and report a
        // successful image load.
        assertTrue("picture loaded", AppRunner.waitFor(() -> page(activity) != null
                && page(activity).mPictureInfo != null && page(activity).isLoadImageSucceed, 8000));
        return page(activity);
    }

    private static void menu(Activity activity, int id) {
        // Dispatches the menu item as if the user chose it from the options menu.
        shadowOf(activity).clickMenuItem(id);
    }

    private static void send(PictureActivity activity, String text) {
        // Fills the activity's comment field and taps send, so an empty or blank text reaches the
        // app's own check.
        activity.mEditComment.setText(text);
        activity.findViewById(R.id.send_btn).performClick();
    }

    /** Opens Ben's picture: comments shown; a comment and a reply listed; praise counted and listed; full size. */
    @Test
    public void detailCommentsPraiseAndFullSize() throws Exception {
        login("dora@mail.example", "secret4");
        PictureActivity activity = open("101");
        PictureFragment f = loaded(activity);
        assertEquals("Ben", activity.getSupportActionBar().getTitle());
        assertEquals("Morning sky", f.mTvAutherCM.getText().toString());
        // Picture 101 starts with two comments; the newest, a reply, is shown with an "@nick "
        // prefix.
        assertTrue(AppRunner.waitFor(() -> f.mPicCmList.size() == 2, 5000));
        assertEquals("@Chen Thanks", text(f, 0));

        send(activity, "Lovely light");
        // Three comments once the new one is listed at row 0, newest first.
        assertTrue("comment listed", AppRunner.waitFor(() -> f.mPicCmList.size() == 3, 5000));
        assertEquals("Lovely light", text(f, 0));
        // reply to Chen's "Beautiful!" (the oldest, last row)
        View row = f.mCmAdapter.getView(2, null, f.mLvPicCM);
        row.findViewById(R.id.tv_recomment).performClick();
        // Tapping reply sets the reply label to "@Chen", so the next send is stored as a reply to
        // Chen.
        assertEquals("@Chen", f.tReplyText.getText().toString());
        send(activity, "Agreed, Chen");
        assertTrue("reply listed", AppRunner.waitFor(() -> f.mPicCmList.size() == 4, 5000));
        assertEquals("@Chen Agreed, Chen", text(f, 0));

        menu(activity, R.id.favorite_menu_item);
        // Liking raises the count to 3 and puts Dora first in the praise list.
        assertTrue("praised", AppRunner.waitFor(() -> "3".equals(f.mTvPraiseCnt.getText().toString()), 5000));
        assertTrue(activity.curIsPraise);
        assertEquals("Dora", f.mPicPraiseList.get(0).nick);
        // A click at position PRAISE_LIST_MAX, with a null view, is what opens PraiseActivity
        // here.
        f.mPraiseFace.performItemClick(null, PictureFragment.PRAISE_LIST_MAX, 0);
        Intent praises = AppRunner.nextStarted();
        assertEquals(PraiseActivity.class.getName(), praises.getComponent().getClassName());
        Activity list = AppRunner.launch(praises);
        // The praise screen's list is the first child of its content view; it shows all three
        // likes.
        ListView listView = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, listView.getAdapter().getCount());

        // Tapping the picture opens PictureShow; the wait checks that its image view receives a
        // drawable.
        f.mImgvPicture.performClick();
        Intent full = AppRunner.nextStarted();
        assertEquals(PictureShow.class.getName(), full.getComponent().getClassName());
        Activity show = AppRunner.launch(full);
        assertTrue("full picture shown", AppRunner.waitFor(() ->
                ((ImageView) ((android.view.ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0)).getDrawable() != null, 5000));
    }

    private static String text(PictureFragment f, int position) {
        // Builds a fresh row for the position and reads its comment text, whether or not the row
        // is on screen.
        return ((TextView) f.mCmAdapter.getView(position, null, f.mLvPicCM).findViewById(R.id.tv_cm_content)).getText().toString();
    }

    /** Anna reports Chen's picture, shares it to Twitter, WeChat and KakaoTalk, and deletes her own. */
    @Test
    public void reportShareAndDeleteOwn() throws Exception {
        login("anna@mail.example", "secret1");
        PictureActivity activity = open("102");
        PictureFragment f = loaded(activity);
        // The report item sits under the overflow item, so action_more is chosen first; the
        // confirm dialog then needs its OK.
        menu(activity, R.id.action_more);
        menu(activity, R.id.action_reported);
        SettingsTest.clickOk(ShadowDialog.getLatestDialog());
        String reported = ResUtil.getStringById(R.string.sns_report_pictrue_success);
        assertTrue("reported", AppRunner.waitFor(() -> reported.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server's record holds picture 102 and Anna's id, 10001.
        assertTrue("report kept", SnsHandlers.reports.contains("picture|102|10001|1|"));

        // Twitter through ShareSDK: the share screen with its action and share_type
        menu(activity, R.id.share_sms_menu_item);
        Intent share = AppRunner.nextStarted();
        assertEquals(PictureFragment.class.getName(), share.getAction());
        Activity shareScreen = AppRunner.launch(share);
        String text = ((EditText) shareScreen.findViewById(R.id.share_content)).getText().toString();
        // The prefilled share text ends with the app's handle.
        assertTrue(text, text.endsWith("@ForecastApp"));
        shareScreen.findViewById(R.id.share_send).performClick();
        assertTrue("shared", AppRunner.waitFor(shareScreen::isFinishing, 3000));
        // The last share ShareSDK kept must carry the edited text and the temp.jpg image from the
        // app folder.
        String kept = ShareSDK.getShares().get(ShareSDK.getShares().size() - 1);
        assertTrue(kept, kept.startsWith("Twitter: " + text) && kept.endsWith("moweather/temp.jpg]"));

        // WeChat (its menu item shows in Chinese): the stand-in result reaches the picture screen
        f.sharePic(com.dradenix.moweather.sns.friend.ShareType.Wechat);
        Intent wechat = AppRunner.nextStarted();
        assertEquals(WechatShareActivity.class.getName(), wechat.getComponent().getClassName());
        AppRunner.launch(wechat);
        // Gives the WeChat result 700 ms to come back and raise the success toast.
        AppRunner.idle(700);
        assertEquals(ResUtil.getStringById(R.string.weixin_share_success), ShadowToast.getTextOfLatestToast());
        // KakaoTalk (its menu item on Korean phones)
        f.sharePic(com.dradenix.moweather.sns.friend.ShareType.KakaoTalk);
        // KakaoLink's last sent message must start with the picture's text and image address.
        String kakao = KakaoLink.getSentMessages().get(KakaoLink.getSentMessages().size() - 1);
        assertTrue(kakao, kakao.startsWith("text=Sunny noon&image=http://ugc.appsvc.example/sns/image/pic_sun.png,6,8"));

        // Picture 105 is Anna's own, so its overflow menu offers delete.
        PictureActivity own = open("105");
        loaded(own);
        menu(own, R.id.action_more);
        menu(own, R.id.action_delete);
        SettingsTest.clickOk(ShadowDialog.getLatestDialog());
        assertTrue("closed", AppRunner.waitFor(own::isFinishing, 5000));
        // The server is asked directly, since the picture screen has already closed.
        assertEquals(9120, new JSONObject(ApiClient.getInstance().getPictureDetail("105")).getJSONObject("rc").getInt("c"));
    }

    /** A deleted picture, an empty comment, no login, no network. */
    @Test
    public void errorPaths() throws Exception {
        login("anna@mail.example", "secret1");
        // the waterfall still lists a picture deleted since
        PhotoShareManager.getInstance().hotFlowIDs.add(0, "9999");
        open("9999");
        assertTrue(AppRunner.waitFor(() -> ResUtil.getStringById(R.string.sns_already_delete).equals(ShadowToast.getTextOfLatestToast()), 5000));

        PictureActivity activity = open("101");
        loaded(activity);
        // Text of only spaces counts as an empty comment: the toast appears immediately and
        // nothing is sent.
        send(activity, "  ");
        assertEquals(ResUtil.getStringById(R.string.sns_ugc_comment_null), ShadowToast.getTextOfLatestToast());

        Gl.clearSnsAccount();
        PictureActivity guest = open("101");
        loaded(guest);
        // Without a session, the bottom bar that asks the user to log in is visible.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.login_emoticon_bottom).getVisibility());
        // Liking as a guest starts LoginActivity and shows the failure toast.
        menu(guest, R.id.favorite_menu_item);
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        assertEquals(ResUtil.getStringById(R.string.pic_unlogin_failed), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the picture shows the toast during the launch itself, so
        // no wait is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        open("101");
        assertEquals(ResUtil.getStringById(R.string.sns_net_invalid), ShadowToast.getTextOfLatestToast());
    }
}
