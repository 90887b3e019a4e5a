package jp.cybevel.ebookset.app1.creatine7;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the start and the main menus, each run as a user runs it from the launcher (or a link,
 * or the preview login) on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuJobsTest {

    /** The stand-in's theme "blue" highlights a chosen footer slot in this colour. */
    static final int BLUE_HIGHLIGHT = Color.parseColor("#0F83BF");

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Refused permissions (location at start, contacts for the web page) stop no menu. */
    @Test
    public void refusedPermissionsStopNoMenu() {
        Host host = new Host();
        host.allowPermissions = false;
        returningMember(host);
        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("Web site") != null, 10));
        host.step("tap:Web site");
        assertTrue(host.runUntil(() -> visible(host, R.id.layWebview)
                && ((ViewGroup) host.find("layWebview")).getChildAt(0) instanceof WebView, 10));
        assertEquals("Web site", text(host.top(), R.id.txt_enterprise_title));
    }

    /** A link with code and page opens that page once, and leaves nothing running. */
    @Test
    public void linkOpensTheBookAtItsPage() {
        Host host = new Host();
        host.launch(EBookEnterpr.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("enterprise://open?code=B001&page=3")), -1);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookViewer
                && "3 / 6".equals(text(host.top(), R.id.txt_seek_page)), 40));
        Activity viewer = host.top();
        host.run(4); // a second book task would start another bridge over the viewer here
        assertTrue(host.top() == viewer);
    }

    /** The enterprise link whose page ends at a ":" is read by hand. */
    @Test
    public void enterpriseLinkReadByHandOpensItsPage() {
        Host host = new Host();
        host.launch(EBookEnterpr.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("enterprise://open?code=B002&page=4:")), -1);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookViewer
                && "4 / 4".equals(text(host.top(), R.id.txt_seek_page)), 40));
        assertEquals("Truck Guide", text(host.top(), R.id.txt_viewer_title));
    }

    /** A link with a code but no page opens that book, without a crash of the launcher. */
    @Test
    public void linkWithoutAPageOpensTheBook() {
        Host host = new Host();
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_VIEW, Uri.parse("enterprise://open?code=B001")), -1);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookViewer, 40));
    }

    /** Each footer slot and a side-menu row reach their menu through goMenu. */
    @Test
    public void footerSlotsAndSideMenuReachTheirMenus() {
        Host host = returningMember();
        host.step("tap:lay_bottom_company_info");
        assertTrue(host.runUntil(() -> visible(host, R.id.lay_lib), 10));
        assertEquals(BLUE_HIGHLIGHT, ((ColorDrawable) host.find("lay_bottom_company_info").getBackground()).getColor());
        host.step("tap:lay_bottom_catalog");
        assertTrue(host.runUntil(() -> visible(host, R.id.page_board), 10));
        assertEquals("News", text(host.top(), R.id.board_title));
        host.step("tap:lay_bottom_mybook");
        assertTrue(host.runUntil(() -> visible(host, R.id.pageMyBooksBtnEdit), 10));
        host.step("tap:lay_bottom_home");
        assertTrue(host.runUntil(() -> visible(host, R.id.lay_top), 10));

        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("About us") != null, 10));
        host.step("tap:About us");
        assertTrue(host.runUntil(() -> visible(host, R.id.page_enterprise)
                && "About us".equals(text(host.top(), R.id.txt_enterprise_title)), 10));
        assertTrue(host.dialog() == null);
        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("btn_menu_item_close") != null, 10));
        host.step("tap:btn_menu_item_close");
        assertTrue(host.runUntil(() -> host.dialog() == null, 5));
    }

    /** Home shows the top image; a home_N menu key shows template N, whose taps go on. */
    @Test
    public void homeShowsTheTopImageOrTheTemplateOfAHomeKey() {
        Host host = returningMember();
        host.step("tap:lay_bottom_home");
        assertTrue(host.runUntil(() -> visible(host, R.id.lay_top), 10));
        assertNotNull(((ImageView) host.find("lay_top")).getDrawable());
        assertFalse(visible(host, R.id.page_home));

        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("Home template") != null, 10));
        host.step("tap:Home template"); // side-menu key home_2
        ViewAnimator home = (ViewAnimator) host.find("page_home");
        assertTrue(host.runUntil(() -> home.isShown() && home.getDisplayedChild() == 2, 10));
        host.step("tap:imageView01"); // the template's first button links to the library
        assertTrue(host.runUntil(() -> visible(host, R.id.lay_lib), 10));

        // as for a home_5 menu key: a template with a background and a pager, sent without main
        // images (no main_cnt)
        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("Home template") != null, 10));
        EBookMainTop.setHomeTemplateNumber(DataManager.MENU.home_5);
        host.step("tap:Home template");
        assertTrue(host.runUntil(() -> home.isShown() && home.getDisplayedChild() == 5, 10));
        host.step("tap:imageView01"); // its first button, not the background, links to the library
        assertTrue(host.runUntil(() -> visible(host, R.id.lay_lib), 10));
    }

    /** On resume new content marks footer and side-menu icons, and the day point is saved once. */
    @Test
    public void resumeMarksNewContentAndSavesTheDayPointOnce() {
        // a new member (the day point not given yet) joins and logs in
        RuntimeEnvironment.getApplication().getSharedPreferences("EBookSurveyActivity", 0).edit()
                .putInt("surveyUptime", 3).commit();
        Host host = new Host();
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && visible(host, R.id.lay_member_login), 40));
        String id = "m" + System.nanoTime() % 100000000;
        steps(host, "tap:tv_join", "type:mb_edt_id=" + id, "type:mb_edt_name=New Member", "type:mb_edt_pw1=pw123",
                "type:mb_edt_pw2=pw123", "type:mb_edt_email=new@example.com", "tap:btn_member_join");
        assertTrue(host.runUntil(() -> visible(host, R.id.lay_member_login), 10));
        steps(host, "type:et_id=" + id, "type:et_pw=pw123", "tap:btn_login");
        assertTrue(host.runUntil(() -> pointNotice() != null, 20));
        assertEquals("10", ((TextView) pointNotice().findViewById(R.id.textViewPoint)).getText().toString());
        pointNotice().onBackPressed();
        assertTrue(marked((ImageView) host.find("img_bottom_menu3"))); // news
        assertFalse(marked((ImageView) host.find("img_bottom_menu4"))); // my books: no marks

        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("Campaigns") != null, 10));
        assertTrue(marked(rowIcon(host.find("Campaigns")))); // news2
        assertFalse(marked(rowIcon(host.find("About us"))));
        host.step("tap:Campaigns");
        host.run(3);

        // back from another screen the marks are drawn again; the day point is not given twice
        host.step("tap:lay_bottom_catalog");
        host.run(3);
        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("Survey") != null, 10));
        host.step("tap:Survey");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookSurveyActivity && visible(host, R.id.layout), 10));
        host.step("back");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop, 10));
        host.run(5);
        assertFalse(marked((ImageView) host.find("img_bottom_menu3")));
        assertTrue(marked((ImageView) host.find("img_bottom_menu2"))); // books still unseen
        assertTrue(pointNotice() == null);
    }

    /** The preview login refuses a wrong password, then opens the library of that user. */
    @Test
    public void previewLoginRefusesAWrongPasswordThenOpensThatUsersLibrary() {
        Host host = new Host();
        try {
            host.launch(EBookLogin.class, new Intent(Intent.ACTION_MAIN), -1);
            host.step("type:id_login=demo");
            host.step("type:id_password=wrong");
            host.step("tap:id_btn");
            assertTrue(host.runUntil(() -> "Login failed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10));
            assertTrue(host.top() instanceof EBookLogin);
            host.step("type:id_password=demo123");
            host.step("tap:id_btn");
            // the library's book list is that user's
            assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && EBookData.getIns() != null
                    && EBookData.getIns().getBookList().containsKey("B001") && "demo".equals(EBookData.getIns()
                    .getBookList().get("B001").get(EBookData.BookListElement.agent.toString())), 30));
            assertEquals("Logged in.", ShadowToast.getTextOfLatestToast());
        } finally {
            EBookAddData.getIns().setUid(EBookCommonData.getIns().getuserId());
        }
    }

    /** Back asks first; No stays, Yes leaves the app. */
    @Test
    public void backAsksBeforeQuitting() {
        Host host = returningMember();
        Activity main = host.top();
        EBookDataViewer.setSecretMode(true);
        host.step("back");
        host.step("tap:No");
        host.run(1);
        assertTrue(host.top() == main && !main.isFinishing());
        host.step("back");
        host.step("tap:Yes");
        host.run(1);
        assertTrue(main.isFinishing());
        assertFalse(EBookDataViewer.isSecretMode());
    }

    /** With auto-rotate off the library asks for the write-settings right and opens anyway. */
    @Test
    public void libraryAsksForTheWriteSettingsRightWhenRotationIsOff() {
        Host host = returningMember();
        Settings.System.putInt(host.top().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        shadowOf(host.top().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), host.top().getPackageName(), AppOpsManager.MODE_ERRORED);
        host.step("tap:lay_bottom_company_info");
        assertTrue(host.runUntil(() -> visible(host, R.id.lay_lib) && host.find("Settings") != null, 10));
        host.step("tap:Settings");
        host.run(1);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, last(host).getAction());
    }

    /** The catalogue app opens when installed, else its market page after a question. */
    @Test
    public void catalogueAppOpensItsPackageElseItsMarketPage() {
        Host host = returningMember();
        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("Catalogue app") != null, 10));
        host.step("tap:Catalogue app");
        assertTrue(host.runUntil(() -> host.find("Yes") != null, 5));
        host.step("tap:Yes");
        host.run(1);
        assertEquals("market://details?id=kr.global.ebookset.cloud", last(host).getDataString());

        ComponentName app = new ComponentName("kr.global.ebookset.cloud", "kr.global.ebookset.cloud.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
        host.step("tap:lay_bottom_menu");
        assertTrue(host.runUntil(() -> host.find("Catalogue app") != null, 10));
        host.step("tap:Catalogue app");
        host.run(1);
        assertEquals(app, last(host).getComponent());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /**
     * A member who logged in and answered the survey on this device before: the launcher, the
     * automatic member login and the survey check lead to the main screen's menus. The content
     * check on resume is let run, and a day-point notice it brings is closed.
     */
    static Host returningMember() {
        return returningMember(new Host());
    }

    static Host returningMember(Host host) {
        launchReturningMember(host, "member1", "pass1", new Intent(Intent.ACTION_MAIN));
        host.run(3);
        if (pointNotice() != null) {
            pointNotice().onBackPressed();
        }
        return host;
    }

    /**
     * A member who logged in before (id and password kept) and answered the survey on this device:
     * the launcher (with intent) logs in again and opens the main screen.
     */
    static Host launchReturningMember(Host host, String id, String pw, Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        String user = EBookCommonData.getIns().getuserId();
        app.getSharedPreferences("pref", 0).edit().putString(user + "_member_id", id)
                .putString(user + "_member_pw", pw).commit();
        app.getSharedPreferences("EBookSurveyActivity", 0).edit().putInt("surveyUptime", 3).commit();
        host.launch(EBookEnterpr.class, intent, -1);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookSurveyActivity, 40));
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && visible(host, R.id.lay_main_bottom), 20));
        return host;
    }

    static void steps(Host host, String... steps) {
        for (String step : steps) {
            host.step(step);
            host.run(0.3);
        }
    }

    /** The day-point notice when it shows. */
    static Dialog pointNotice() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.textViewPoint) != null) {
                return d;
            }
        }
        return null;
    }

    static boolean visible(Host host, int id) {
        View v = host.top().findViewById(id);
        return v != null && v.isShown();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent last(Host host) {
        return host.outside.get(host.outside.size() - 1);
    }

    static ImageView rowIcon(View rowText) {
        return (ImageView) ((ViewGroup) rowText.getParent().getParent()).findViewById(R.id.img_menu_image);
    }

    /** The "new" variant of a menu icon carries a red dot at its top right. */
    static boolean marked(ImageView icon) {
        Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int r = Math.min(b.getWidth(), b.getHeight()) / 8;
        return b.getPixel(b.getWidth() - r, r) == Color.RED;
    }
}
