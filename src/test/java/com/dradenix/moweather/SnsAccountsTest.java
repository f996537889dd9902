/*
 * Exercises account flows against the StubServer photo community: e-mail login and its errors,
 * login after the screen is recreated, Facebook and Kakao login, registration and password reset.
 * It also covers binding and unbinding accounts in SettingActivity and that screen's temperature
 * and widget background choices. setUp starts the server, resets the state SnsHandlers records and
 * keeps the application context. tearDown closes the screens and clears the system properties
 * tests set to give the third-party logins an account. Results are read from Gl, from the fragment
 * LoginActivity shows in its container, from AccountDbHelper and from the latest toast.
 */
package com.dradenix.moweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.RetrievePsdActivity;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.util.db.AccountDbHelper;
import com.dradenix.net.api.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SnsHandlers;
import stubserver.StubServer;

/**
 * Accounts and the old settings: logging in (e-mail, third party), registering,
 * resetting a password and SettingActivity, against the stand-in photo community
 * (stubs/data/sns: anna@mail.example / secret1 is Anna, 10001) and the ShareSDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsAccountsTest {

    /**
     * The application, used to build intents and to read expected strings from resources, so
     * checks follow the current locale.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // SnsHandlers keeps server-side state, such as the mailed addresses, that would otherwise
        // carry from one test into the next.
        SnsHandlers.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
        // These properties name the account a third-party login returns; if left set, the next
        // test's click would log in.
        System.clearProperty("sharesdk.Facebook");
        System.clearProperty("kakao.account");
    }

    /**
     * Replaces the field's whole text; an empty string clears it.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean toasted(String text) {
        // Compares only with the latest toast, so an earlier toast with the same text does not
        // count.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The fragment LoginActivity shows now. */
    private static Object shown(Activity a) {
        // The fragment in R.id.container tells the login form, the register form and the personal
        // page apart.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void emailLoginErrorsThenPersonalPageWithCounts() throws Exception {
        Activity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        // empty field: a tip, nothing sent
        type(login, R.id.et_email, "");
        login.findViewById(R.id.btn_signin).performClick();
        // With the e-mail empty the tip is set at once, so no wait is needed.
        assertEquals(app.getString(R.string.moji_acount_moji_null), DetailScreensTest.text(login, R.id.login_tip));

        // wrong password: the server's code 35
        type(login, R.id.et_email, "anna@mail.example");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_signin).performClick();
        // The expected toast joins the login error text, the error prefix and the server's code,
        // so code 35 appears at the end.
        assertTrue(AppRunner.waitFor(() -> toasted(app.getString(R.string.login_error) + app.getString(R.string.moji_error) + 35), 5000));
        assertFalse(Gl.isSnsLogin());

        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_signin).performClick();
        // A successful login swaps the personal page into the container.
        assertTrue(AppRunner.waitFor(() -> shown(login) instanceof PersonalPageFragment, 5000));
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("10001", Gl.getSnsId());
        assertTrue(Gl.hasSession());
        // the personal page: the user and the server's counts
        String photos = new JSONObject(ApiClient.post("profile/get_info", new JSONObject().put("position", "0"))).getString("photo_count");
        assertTrue(AppRunner.waitFor(() -> photos.equals(DetailScreensTest.text(login, R.id.personal_photo_count)), 5000));
        assertEquals("Anna", DetailScreensTest.text(login, R.id.personal_nickname));

        // logged out (PersonalSettingActivity), the next login form offers the last e-mail; no network
        Gl.clearSnsAccount();
        // A new login screen after the logout must fill in the last e-mail.
        Activity again = AppRunner.launch(new Intent(app, LoginActivity.class));
        assertEquals("anna@mail.example", DetailScreensTest.text(again, R.id.et_email));
        // With no active network the click is refused at once, so the toast is read without
        // waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        again.findViewById(R.id.btn_signin).performClick();
        assertEquals(app.getString(R.string.net_work_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The login screen, recreated by the platform (turned), still signs in to the personal page. */
    @Test
    public void signInAfterTheScreenIsRecreated() throws Exception {
        // setup runs the activity up to resumed, and recreate rebuilds it as a configuration
        // change would; get returns the new instance.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup().recreate();
        Activity login = c.get();
        try {
            type(login, R.id.et_email, "anna@mail.example");
            type(login, R.id.et_password, "secret1");
            login.findViewById(R.id.btn_signin).performClick();
            assertTrue(AppRunner.waitFor(() -> shown(login) instanceof PersonalPageFragment, 5000));
        } finally {
            // Winding the controller down in finally ends the activity even when the wait fails.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void facebookLoginCancelledThenThroughTheStandIn() throws Exception {
        Activity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        // no account named: the user cancelled
        login.findViewById(R.id.fb_login).performClick();
        // With no account property set the login counts as cancelled, so nobody is logged in.
        AppRunner.idle(500);
        assertFalse(Gl.isSnsLogin());

        // Comma-separated: the account id, nickname, token and photo address that the login
        // returns.
        System.setProperty("sharesdk.Facebook", "fb_zoe,Zoe,ftok,http://img.example/z.png");
        login.findViewById(R.id.fb_login).performClick();
        assertTrue(AppRunner.waitFor(() -> shown(login) instanceof PersonalPageFragment, 5000));
        SnsUserInfo user = Gl.getSnsUserInfo();
        assertEquals("Zoe", user.nickName);
        // The login type is stored as the SnsType ordinal in text form.
        assertEquals(String.valueOf(SnsType.Facebook.ordinal()), user.getLoginType());
        // The login also records the account under the Facebook channel, keyed by its id.
        assertEquals("fb_zoe", new AccountDbHelper(app).getBlogByShareType(ShareChannel.CHANNEL_FACEBOOK.toString()).blogId);
    }

    @Test
    public void kakaoLoginAfterTheSystemTurnsKorean() throws Exception {
        AppRunner.launch(new Intent(app, LoginActivity.class));
        AppRunner.closeAll();
        // the user switches the phone to Korean while the app lives: the form follows the system
        RuntimeEnvironment.setQualifiers("ko");
        // Same format for Kakao: id, nickname, token and photo address.
        System.setProperty("kakao.account", "2001,Minsu,ktok1,http://img.example/m.png");
        Activity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        // Layout is forced so the button has a measured height; isShown alone would pass for a
        // zero-height view.
        AppRunner.layout(login);
        assertTrue(login.findViewById(R.id.kakao_login_button).isShown());
        assertTrue("the button has a face to tap", login.findViewById(R.id.kakao_login_button).getHeight() > 0);
        login.findViewById(R.id.kakao_login_button).performClick();
        assertTrue(AppRunner.waitFor(() -> shown(login) instanceof PersonalPageFragment, 5000));
        assertEquals(String.valueOf(SnsType.Kakao.ordinal()), Gl.getSnsUserInfo().getLoginType());
        assertEquals("2001", new AccountDbHelper(app).getBlogByShareType(ShareChannel.CHANNEL_KAKAO.toString()).blogId);
    }

    @Test
    public void registerBadAndTakenEmailThenLoggedIn() throws Exception {
        Activity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        // Swaps the register form into the same container; the short idle lets the fragment
        // transaction run.
        login.findViewById(R.id.btn_goto_reg).performClick();
        AppRunner.idle(300);
        assertTrue(shown(login) instanceof RegisterFragment);
        type(login, R.id.nick_name_edit, "Emil");
        type(login, R.id.password_edit, "secret9");

        type(login, R.id.et_accounts, "emil-at-mail");
        login.findViewById(R.id.register_button).performClick();
        // The malformed address is refused on the device with a tip, without a wait.
        assertEquals(app.getString(R.string.error_email_invalid), DetailScreensTest.text(login, R.id.registerTip));

        type(login, R.id.et_accounts, "anna@mail.example");
        login.findViewById(R.id.register_button).performClick();
        // A taken address comes back from the server as a dialog, which is dismissed before the
        // next try.
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertTrue(AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.error_query_msg)));
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.et_accounts, "emil@mail.example");
        login.findViewById(R.id.register_button).performClick();
        assertTrue(AppRunner.waitFor(() -> shown(login) instanceof PersonalPageFragment, 5000));
        assertEquals("Emil", Gl.getSnsUserInfo().nickName);
        // the new account logs in on the server
        assertEquals(0, new JSONObject(ApiClient.getInstance().login("emil@mail.example", "secret9")).getJSONObject("rc").getInt("c"));
    }

    @Test
    public void resetPasswordMailsTheAccount() throws Exception {
        Activity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_forgetPassword).performClick();
        // The reset screen is a separate activity, launched from the intent the click started.
        Activity reset = AppRunner.launch(AppRunner.nextStarted());
        assertTrue(reset instanceof RetrievePsdActivity);
        type(reset, R.id.et_email, "nobody@mail.example");
        reset.findViewById(R.id.btn_send).performClick();
        // An unknown address gets the unknown-account toast and the screen stays open.
        assertTrue(AppRunner.waitFor(() -> toasted(app.getString(R.string.retrieve_psd_unknown)), 5000));

        type(reset, R.id.et_email, "anna@mail.example");
        reset.findViewById(R.id.btn_send).performClick();
        // For a known address the screen finishes, and the server records a mail to that address.
        assertTrue(AppRunner.waitFor(reset::isFinishing, 5000));
        assertTrue(SnsHandlers.mails.contains("anna@mail.example"));
    }

    @Test
    public void settingsBindUnbindLogsOutAndUnitsReachTheMainVersion() throws Exception {
        // logged in with a Facebook account
        System.setProperty("sharesdk.Facebook", "fb_zoe,Zoe,ftok,http://img.example/z.png");
        Activity login = AppRunner.launch(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.fb_login).performClick();
        assertTrue(AppRunner.waitFor(Gl::isSnsLogin, 5000));
        // The account row is deleted after login so the settings screen starts unbound; the first
        // click then binds it.
        new AccountDbHelper(app).deleteAccountByShareType(ShareChannel.CHANNEL_FACEBOOK.toString());

        Activity settings = AppRunner.launch(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.facebook_setting_layout).performClick();
        // Binding fills in the account's nickname and toasts the authorisation success text.
        assertTrue(AppRunner.waitFor(() -> "Zoe".equals(DetailScreensTest.text(settings, R.id.facebook_name_text)), 5000));
        assertEquals(app.getString(R.string.bars_setting_authorize_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(new AccountDbHelper(app).getBlogByShareType(ShareChannel.CHANNEL_FACEBOOK.toString()));

        // unbinding the channel the user logged in with logs out
        settings.findViewById(R.id.facebook_setting_layout).performClick();
        // SettingsTest.clickOk confirms the unbind dialog.
        SettingsTest.clickOk(ShadowDialog.getLatestDialog());
        assertNull(new AccountDbHelper(app).getBlogByShareType(ShareChannel.CHANNEL_FACEBOOK.toString()));
        // The unbound channel was the one used to log in, so the row, the shown name and the login
        // are all gone.
        assertEquals("", DetailScreensTest.text(settings, R.id.facebook_name_text));
        assertFalse(Gl.isSnsLogin());

        // °F in the old settings is the main version's temperature unit
        assertEquals(0, Gl.getTemperatureUnit());
        settings.findViewById(R.id.degree_switch).performClick();
        assertEquals(1, Gl.getTemperatureUnit());
    }

    /** The old settings' widget background has the effect of the same choice in the main version's skin settings, for the skin in use. */
    @Test
    public void widgetBackgroundIsTheMainVersionsOfTheSkinInUse() throws Exception {
        Activity settings = AppRunner.launch(new Intent(app, SettingActivity.class));
        // the built-in skin keeps its own choice, and "Transparent" as the transparent-background flag
        chooseBackground(settings, 1);
        // For the built-in skin, index 1 is stored as its own background and leaves the
        // transparent flag off.
        assertEquals(1, Gl.getOrgWidgetBackground());
        assertFalse(Gl.isTransparentBackground());
        chooseBackground(settings, 2);
        // Index 2 sets the transparent flag, and the value shown reads "Transparent".
        assertTrue(Gl.isTransparentBackground());
        assertEquals("Transparent", DetailScreensTest.text(settings, R.id.widget_background_setting_value));
        // another skin's choice is its own background
        Gl.setSkinId("skin7");
        chooseBackground(settings, 2);
        assertEquals(2, Gl.getWidgetBackground());
        assertFalse(Gl.isTransparentBackground());
    }

    private static void chooseBackground(Activity settings, int index) {
        // Opens the background dialog, then clicks the child at index in its radio group, counted
        // among all child views.
        settings.findViewById(R.id.weather_background_layout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group_option)).getChildAt(index).performClick();
    }
}
