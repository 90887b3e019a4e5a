/*
 * Runs through the side-menu pages of a returning member's app: company pages, offices, web pages,
 * sharing, Q&A, the catalogue app, the photo gallery and coupons. start() reuses
 * MainMenuJobsTest's launch. The tap and menu helpers find views by id or by shown text through
 * Host, then wait for the expected text or the page title. Links that leave the app are checked as
 * intents in host.outside, the newest last. Robolectric shadows stand in for the network, the
 * package manager and web view history. The stub server is started once for the class and never
 * stopped here.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company pages, web links, SNS, Q&A, the catalogue app, the photo gallery, coupons. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseJobsTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    final Host host = new Host();
    /**
     * The application context supplies string resources and system services that outlast each
     * activity.
     */
    final android.app.Application app = RuntimeEnvironment.getApplication();

    /** A member who logged in and answered the survey before; the app opens on its main screen. */
    void start(Intent intent) {
        MainMenuJobsTest.launchReturningMember(host, "member1", "pass1", intent);
        // Two units of run time let the first screen and any dialog appear before the test looks.
        host.run(2);
    }

    void start() {
        start(new Intent(Intent.ACTION_MAIN));
        // A dialog left open at start is closed with back so that taps reach the main screen;
        // start(intent) keeps it, which the push test needs.
        if (dialog() != null) host.step("back");
    }

    Dialog dialog() {
        // Only the latest dialog counts, and only while it is showing; a dismissed one gives null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    void tap(String idOrText) {
        // Fails with the key named when the target is missing, instead of tapping nothing.
        assertNotNull("no " + idOrText, host.find(idOrText));
        host.step("tap:" + idOrText);
        host.run(0.5);
    }

    /** Taps what the user sees, then waits until the screen shows the text. */
    void tapUntil(String idOrText, String shown) {
        tap(idOrText);
        // Polls for the text for up to 15, then lets half a unit more pass before the next step.
        assertTrue("no " + shown, host.runUntil(() -> host.find(shown) != null, 15));
        host.run(0.5);
    }

    /** Opens the side menu and taps an entry. */
    void menuTap(String title) {
        tapUntil("lay_bottom_menu", title);
        tap(title);
        host.run(2);
    }

    /** Opens a page from the side menu: its title shows above it. */
    void menu(String title) {
        menuTap(title);
        // A page counts as open only when the title bar reads that title; this throws if the top
        // screen has no such view.
        assertTrue(host.runUntil(() -> title.equals(((TextView) host.top().findViewById(R.id.txt_enterprise_title)).getText().toString()), 15));
    }

    static boolean isIn(View parent, View v) {
        // Walks up from v through its parents; the walk ends at the root, whose parent is not a
        // View.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) return true;
        }
        return false;
    }

    Intent lastOutside() {
        // Throws IndexOutOfBoundsException when no intent has left the app yet.
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void companyPagesAndBusinessSubPages() {
        start();
        menu("About us");
        assertNotNull(host.find("Sample Co."));
        assertNotNull(host.find("1-1 Marunouchi, Tokyo"));
        // menu1: title, image, link and text per item; a tap opens the item's link
        menu("How to order");
        tap("Test drive");
        host.run(1);
        // The item's link leaves the app, so its URL is read from the newest outside intent.
        assertEquals("http://admin.example/users/sampleUser/html/drive.html", lastOutside().getDataString());
        menu("Offices");
        tapUntil("Osaka", "530-0001");
        // The back button returns to the office list, and the Osaka detail's postcode is gone.
        tapUntil("place_back_btn", "Tokyo");
        assertNull(host.find("530-0001"));
        // the CEO page: its first entry is the header (image and caption) above the titles
        menu("CEO message");
        // Header and titles are in one list; isIn tells the header's caption from the body text by
        // its parent chain.
        ViewGroup header = host.top().findViewById(R.id.lay_sub_top);
        assertTrue(isIn(header, host.find("Aoi Mori, President")));
        assertFalse(isIn(header, host.find("Safe cars, fair prices.")));
    }

    @Test
    public void accessPagesNeedANetwork() {
        start();
        tapUntil("lay_bottom_menu", "Nagoya shop");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap("Nagoya shop");
        host.run(2);
        assertNotNull(host.find(app.getString(R.string.msg_no_network)));
        host.step("back");
        // Back closes both the message and the menu.
        assertNull(host.find("Nagoya shop"));
    }

    @Test
    public void webLinksOpenInTheAppOrOutside() {
        start();
        menu("Web site");
        // The web view is the first child of layWebview, not a view with its own id.
        WebView web = (WebView) ((ViewGroup) host.top().findViewById(R.id.layWebview)).getChildAt(0);
        assertEquals("http://admin.example/users/sampleUser/html/home.html", shadowOf(web).getLastLoadedUrl());
        // the page's history once a link inside it is followed; then the toolbar's back and forward
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://admin.example/users/sampleUser/html/page.html");
        tap("btn_left_webview");
        assertEquals(0, web.copyBackForwardList().getCurrentIndex());
        tap("btn_right_webview");
        assertEquals(1, web.copyBackForwardList().getCurrentIndex());
        // now that contacts may be read, the page keeps the top logo (enable "2": logo, no second back button)
        menu("Page 4");
        // The new page has a new web view, so the reference is read again.
        web = (WebView) ((ViewGroup) host.top().findViewById(R.id.layWebview)).getChildAt(0);
        assertEquals("http://admin.example/users/sampleUser/html/list4.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(host.top().findViewById(R.id.layTopLogo).isShown());
        assertFalse(host.top().findViewById(R.id.btn_left_webview1).isShown());
        // web type "1" goes to the browser; a LINE link to the LINE app
        menuTap("Facebook");
        assertEquals("https://www.facebook.com/example", lastOutside().getDataString());
        menuTap("LINE shop");
        assertEquals("jp.naver.line.android", lastOutside().getPackage());
    }

    @Test
    public void snsSharingAndTheCatalogueApp() {
        start();
        // no LINE app on this device: the share goes to LINE's market page
        shadowOf(app).checkActivities(true);
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new android.content.pm.ActivityInfo();
        market.activityInfo.packageName = "market";
        market.activityInfo.name = "market.Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=jp.naver.line.android")), market);
        menu("Share the app");
        tapUntil("layout_line", "Send");
        // The share text is the app's tagline and its intro link, joined by a newline.
        assertEquals("Sample Co. app - catalogues, coupons and news\nhttp://admin.example/intro/sampleUser",
                ((TextView) host.find("textViewContent")).getText().toString());
        tap("buttonOk");
        host.run(1);
        assertEquals("market://details?id=jp.naver.line.android", lastOutside().getDataString());
        // Turned off again so the later intents go out without being resolved.
        shadowOf(app).checkActivities(false);
        // twitter is installed: the text goes to it
        tapUntil("layout_twitter", "Send");
        tap("buttonOk");
        host.run(1);
        assertEquals(Intent.ACTION_SEND, lastOutside().getAction());
        assertEquals("com.twitter.android", lastOutside().getPackage());
        // the catalogue app: its market page while it is missing, the app itself once installed
        menuTap("Catalogue app");
        // With the app missing, answering Yes opens its market page.
        tap("Yes");
        host.run(1);
        assertEquals("market://details?id=kr.global.ebookset.cloud", lastOutside().getDataString());
        ComponentName cloud = new ComponentName("kr.global.ebookset.cloud", "kr.global.ebookset.cloud.Main");
        // Registering an activity with a MAIN/LAUNCHER filter makes the package installed and
        // launchable, so the second tap starts it by component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cloud);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cloud, launcher);
        menuTap("Catalogue app");
        assertEquals(cloud, lastOutside().getComponent());
    }

    @Test
    public void questionsAskedAndDeleted() {
        start();
        menu("Q&A");
        assertNotNull(host.find("Opening hours?"));
        // The question form is open once its body field exists.
        tapUntil("button", "editTextContent");
        host.step("type:editTextTitle=Parking?");
        // without a text nothing is sent
        tap("imageButtonConfirm");
        host.run(2);
        // The form still showing is the proof that nothing was sent.
        assertTrue(host.find("editTextContent").isShown());
        host.step("type:editTextContent=Is there parking?");
        tapUntil("imageButtonConfirm", app.getString(R.string.qna_successful));
        host.step("back");
        assertTrue(host.runUntil(() -> host.find("Parking?") != null, 10));
        // A new question shows as waiting for its answer.
        assertNotNull(host.find(app.getString(R.string.qna_waiting)));
        // A long press offers deletion; tapping the OK answer confirms it.
        host.step("press:Parking?");
        tapUntil(app.getString(R.string.qna_ok), app.getString(R.string.qna_successful));
        host.step("back");
        assertNull(host.find("Parking?"));
        assertNotNull(host.find("Opening hours?"));
    }

    @Test
    public void photoGalleryAlbumsPhotosAndViewer() {
        start();
        menu("Gallery");
        tapUntil("Showroom", "Lounge");
        tap("Lounge");
        // Tapping the second photo opens the full-screen pager at index 1.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookPhotogalleryActivity, 10));
        ViewPager pager = host.top().findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Lounge", ((TextView) host.find("textView0")).getText().toString());
        assertEquals("April 2024", ((TextView) host.find("textView1")).getText().toString());
        View shown = null;
        // The pager keeps neighbour pages as children; the page on screen is the one whose left
        // edge equals the scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i);
        }
        assertTrue(shown instanceof uk.co.senab.photoview.PhotoView);
        // The shown bitmap must be the same object held in photogalleryList at index 1.
        assertEquals(jp.cybevel.ebookset.cloud.utils.EnterpriseUtil.photogalleryList.get(1).bitmap,
                ((android.graphics.drawable.BitmapDrawable) ((uk.co.senab.photoview.PhotoView) shown).getDrawable()).getBitmap());
        host.step("back");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop, 5));
        tapUntil("place_back_btn", "Events");
    }

    @Test
    public void newCouponIsUsedFromTheCarousel() {
        start();
        menu("Coupons");
        assertEquals("Welcome coupon", ((TextView) host.find("textViewTitle")).getText().toString());
        // The count is read before use, so the later check needs no fixed number; a text that is
        // not a number throws here.
        int used = Integer.parseInt(((TextView) host.find("textViewUseCount")).getText().toString());
        // the centre coupon of the carousel
        tapUntil("viewPager", app.getString(R.string.coupon1_use));
        tap(app.getString(R.string.coupon1_use));
        // One use raises the count by exactly one, so 4 becomes 5.
        assertTrue(host.runUntil(() -> String.valueOf(used + 1).equals(((TextView) host.find("textViewUseCount")).getText().toString()), 10));
        assertTrue(shownDialogWith(app.getString(R.string.coupon1_thanks)));
    }

    @Test
    public void pushCouponIsRegistered() {
        // The launch intent carries a coupon's extras: type coupon, idx 6, title, body and an
        // image URL.
        start(new Intent(Intent.ACTION_MAIN).putExtra("type", "coupon").putExtra("idx", "6").putExtra("title", "Birthday coupon")
                .putExtra("body", "Free wash").putExtra("mediaUrl", "http://admin.example/users/sampleUser/images/coupon6_600x300.jpg"));
        TextView message = (TextView) host.find("tv_message");
        assertEquals("Free wash", message.getText().toString());
        tap("btn_ok");
        // The registration message is compared in the Japanese text the app shows; after it the
        // message view is hidden.
        assertTrue(host.runUntil(() -> shownDialogWith("クーポンが登録されました。\nアプリのクーポンページでご確認下さい。"), 10));
        assertFalse(message.isShown());
        host.step("back");
        menu("Coupons");
        // The coupon pager now holds two coupons.
        assertEquals(2, ((ViewPager) host.find("viewPager")).getAdapter().getCount());
    }

    boolean shownDialogWith(String message) {
        // Searches every dialog that has been shown, not just the latest, because another dialog
        // may be the latest when the message shows.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof android.app.AlertDialog
                    && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))) return true;
        }
        return false;
    }
}
