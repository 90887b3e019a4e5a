/*
 * Tests the service menus (stores with map and coupon, points and tickets, stamp cards v1 and v2,
 * survey, reservation) as a returning member on the main screen. Steps come as one
 * semicolon-separated script: steps waits for each step's view, plays it, then lets 1.5 seconds
 * pass. Codes the app shows are checked by reading the QR bitmap with ZXing and decrypting it in
 * readQr, and the camera is given a code through host.cameraSees before a scan is tapped.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.Host;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Stores, points, stamp cards v1 and v2, survey, reservation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceJobsTest {
    /**
     * Starts the server once before any test of the class runs.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void freshProcess() {
        // The static location is cleared before each test, so no fix left over from an earlier
        // test is used.
        EBookUtil.currentLocation = null; // a new process has no location fix yet
    }

    /** A returning member: id and password kept from an earlier login, the survey answered then. */
    static Host returning(String id, String pw) {
        // Uses the shared launch helper with the given credentials, then lets two more seconds run
        // for the resume content check.
        Host host = MainMenuJobsTest.launchReturningMember(new Host(), id, pw, new Intent(Intent.ACTION_MAIN));
        host.run(2);
        return host;
    }

    /**
     * Splitting on ";" means no single step can hold a semicolon in its text.
     */
    static void steps(Host host, String steps) {
        for (String step : steps.split(";")) {
            // Waiting for the step's view first keeps a step from failing while its screen is
            // still opening.
            host.awaitView(step);
            host.step(step);
            host.run(1.5);
        }
    }

    static void until(Host host, BooleanSupplier done, double seconds) {
        assertTrue(host.runUntil(done, seconds));
    }

    /**
     * Returns null when no view matches, so callers can poll it inside until without a null check.
     */
    static String text(Host host, String key) {
        View v = host.find(key);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The text when a showing dialog holds it. */
    static String dialogText(Host host, String text) {
        // Returns the searched text itself, so a non-null result only means some showing dialog
        // holds it.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && Host.byText(d.getWindow().getDecorView(), text) != null) {
                return text;
            }
        }
        return null;
    }

    /** What a shop's reader gets from a QR code the app shows: the text, decrypted with the app's uid. */
    static String readQr(ImageView image) throws Exception {
        // Copies the bitmap's pixels into an ARGB array for ZXing's luminance source.
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The hybrid binarizer turns the pixels black and white before the QR reader decodes the
        // Base64 text.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The AES key is the 32-byte SHA-256 digest of the UTF-8 bytes of "sampleUser", so the
        // cipher runs as AES-256.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("sampleUser".getBytes("UTF-8")), "AES"));
        // NO_WRAP matches Base64 text without line breaks, and PKCS5 padding is removed by
        // doFinal.
        return new String(c.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    @Test
    public void storesNearestFirstOnTheMapThenDetailAndItsCoupon() {
        // The fix is set before the launch, so the map screen can work out distances from it.
        Host.gps(34.6990, 135.4990); // the device is in Osaka
        Host host = returning("member1", "pass1");
        steps(host, "tap:lay_bottom_menu;tap:Stores");
        assertNotNull(host.find("Tokyo shop"));
        steps(host, "tap:Nearby stores");
        // Rows show "0 m" until a distance is worked out, so the wait ends only when real
        // distances are shown.
        until(host, () -> host.top() instanceof EBookStore2MapActivity && !"0 m".equals(text(host, "textViewDistance")), 10);
        ListView rows = (ListView) host.find("listViewContents");
        // The nearest store comes first, with a distance in metres, and the farther store follows
        // in kilometres.
        assertEquals("Osaka shop", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewStoreName)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.textViewDistance)).getText().toString().endsWith(" m"));
        assertEquals("Tokyo shop", ((TextView) rows.getChildAt(1).findViewById(R.id.textViewStoreName)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.textViewDistance)).getText().toString().endsWith(" Km"));
        // the user's marker and one per store; a store's marker can be tapped
        assertNotNull(host.find("\u25cf"));
        assertNotNull(host.find("\u25bc Osaka shop"));
        // Tapping a marker opens its store; back returns to the map so the list row can be tapped
        // as well.
        steps(host, "tap:\u25bc Tokyo shop;back;tap:Tokyo shop");
        until(host, () -> host.top() instanceof EBookStore2DetailActivity, 10);
        assertEquals("0312345678", text(host, "textViewTel"));
        steps(host, "tap:Route");
        // Route sends a navigation intent with the store's coordinates.
        assertEquals("google.navigation:q=35.6812,139.7671", host.outside.get(host.outside.size() - 1).getDataString());
        // The count reads "( used / allowed )", so a one-use coupon starts at 0 of 1.
        assertEquals("( 0 / 1 )", text(host, "textViewUseCount"));
        steps(host, "tap:ImageView_coupon1;tap:Use");
        assertNotNull(dialogText(host, "Thank you for using the coupon."));
        // used up: the count shows it and the coupon no longer opens
        steps(host, "back;back;tap:Tokyo shop");
        until(host, () -> "( 1 / 1 )".equals(text(host, "textViewUseCount")), 10);
        // Once it is used up, the coupon image loses its click listener.
        assertFalse(host.find("ImageView_coupon1").hasOnClickListeners());
    }

    @Test
    public void pointIdIsCreatedAfterAWrongOneAndItsQrCarriesIt() throws Exception {
        // guest has no stamp id, so the points screen offers login by id or creating one.
        Host host = returning("guest", "guest1"); // a member without a stamp id
        steps(host, "tap:lay_bottom_menu;tap:Points;tap:buttonIdLogin;type:=999999;tap:OK");
        assertEquals("This ID does not exist.", ShadowToast.getTextOfLatestToast().toString());
        steps(host, "tap:lay_bottom_menu;tap:Points;tap:buttonCreateId");
        String id = EBookMainTop.getStampUserId(RuntimeEnvironment.getApplication());
        // A created id is stored for the app and has at least six digits.
        assertTrue(id.matches("\\d{6,}"));
        until(host, () -> id.equals(text(host, "textViewStampId")), 10);
        steps(host, "tap:buttonQrCode");
        until(host, () -> host.top() instanceof EBookPointQrCodeActivity
                && ((ImageView) host.find("imageViewQrCode")).getDrawable() != null, 10);
        String plain = readQr((ImageView) host.find("imageViewQrCode"));
        // The decoded text starts with "og//" and today's date and ends with the new id.
        assertTrue(plain, plain.startsWith("og//" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(plain, plain.endsWith("//" + id));
    }

    @Test
    public void pointTicketsHistoryAndATicketQrOnlyWithEnoughPoints() throws Exception {
        Host host = returning("member1", "pass1"); // has the day's visit points
        steps(host, "tap:lay_bottom_menu;tap:Points");
        // member1's stamp id is 100001, which the ticket QR check below relies on.
        until(host, () -> "100001".equals(text(host, "textViewStampId")), 10);
        steps(host, "tap:buttonHistoryTicket;tap:History");
        until(host, () -> text(host, "textViewPoint") != null && text(host, "textViewPoint").endsWith("P"), 10);
        steps(host, "tap:Tickets;tap:Oil change ticket;tap:Show QR code");
        assertEquals("Not enough points.", ShadowToast.getTextOfLatestToast().toString());
        // A ticket without enough points shows only a toast and opens no QR dialog.
        assertNull(host.dialog());
        steps(host, "back;tap:Car wash ticket");
        assertEquals("You can use this ticket.", text(host, "textViewPointState"));
        steps(host, "tap:Show QR code");
        until(host, () -> host.dialog() != null && ((ImageView) host.find("imageViewQrCode")).getDrawable() != null, 10);
        String plain = readQr((ImageView) host.find("imageViewQrCode"));
        // The ticket QR text ends with the stamp id and then 1.
        assertTrue(plain, plain.startsWith("ticket//") && plain.endsWith("//100001//1"));
    }

    /** Seals shown on the v1 card's grid. */
    static int seals(Host host) {
        // The card's grid is a group of rows, each holding slots; a slot counts as sealed when it
        // is visible and its second child (the seal) is visible.
        ViewGroup rows = (ViewGroup) host.find("layoutStamps");
        int n = 0;
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View slot = row.getChildAt(c);
                n += slot.getVisibility() == View.VISIBLE
                        && ((ViewGroup) slot).getChildAt(1).getVisibility() == View.VISIBLE ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void stampCardFillsByQrCodeIssuesItsCouponAndUsesIt() {
        Host host = returning("guest", "guest1");
        steps(host, "tap:lay_bottom_menu;tap:Stamp card;tap:buttonCreateId");
        // Only a newly created id asks for a name, so this step is skipped when it does not
        // appear.
        if (host.find("editTextName") != null) { // a new id is asked for its name
            steps(host, "type:editTextName=Guest;tap:buttonConfirm");
        }
        steps(host, "tap:Visit card");
        until(host, () -> host.find("layoutStamps") != null, 10);
        int before = seals(host);
        // The next scan returns this code.
        host.cameraSees("ABC123");
        steps(host, "tap:layoutStampRegistration");
        // A good scan returns to the main screen with exactly one more seal.
        until(host, () -> host.top() instanceof EBookMainTop && seals(host) == before + 1, 15);
        // a code of another card is refused
        host.cameraSees("CUS777");
        steps(host, "tap:layoutStampRegistration");
        until(host, () -> host.top() instanceof EBookMainTop, 10);
        assertEquals("This QR code cannot be used here.", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(before + 1, seals(host));
        host.cameraSees("ABC123");
        // Scans until five seals; with before = 0 the loop runs for i = 1 to 4, which after the
        // first scan gives 5.
        for (int i = before + 1; i < 5; i++) {
            steps(host, "tap:layoutStampRegistration");
            until(host, () -> host.top() instanceof EBookMainTop, 10);
        }
        until(host, () -> dialogText(host, "A coupon was issued.") != null && seals(host) == 5, 10);
        // A full card disables further scans.
        assertFalse(host.find("layoutStampRegistration").isEnabled());
        steps(host, "back;tap:buttonMyCoupon;tap:OK;tap:Use");
        // Using the issued coupon empties the card back to zero seals.
        until(host, () -> dialogText(host, "The coupon was used.") != null && seals(host) == 0, 10);
    }

    /** On a display wider than the card's 600 px background the marks grow with it. */
    @Test
    @Config(qualifiers = "w640dp-h960dp")
    public void stampRallyPlacesMarksOnItsImageIgnoresASecondScanOfAFullCardAndUsesIt() {
        Host host = returning("member1", "pass1");
        steps(host, "tap:lay_bottom_menu;tap:Stamp rally;tap:Rally card");
        until(host, () -> host.find("c_v_mark") != null, 10);
        ViewGroup marks = (ViewGroup) host.find("c_v_mark");
        assertEquals(0, marks.getChildCount());
        // The rally scan code is a URL, unlike the plain code of the v1 card.
        host.cameraSees("http://admin.example/forapp_stamp2/stamp2_on/1");
        for (int i = 1; i <= 3; i++) {
            int marked = i;
            steps(host, "tap:layoutStampRegistration");
            until(host, () -> host.top() instanceof EBookMainTop && host.find("c_v_mark") != null
                    && ((ViewGroup) host.find("c_v_mark")).getChildCount() == marked, 10);
        }
        // Marks scale 100 px by display width over the 600 px background: 640 * 100 / 600 = 106
        // with integer division.
        assertEquals(640 * 100 / 600, ((ViewGroup) host.find("c_v_mark")).getChildAt(0).getLayoutParams().width);
        // the card is full: a further scan is answered "already" and passed over without a word
        int toasts = ShadowToast.shownToastCount();
        steps(host, "tap:layoutStampRegistration");
        until(host, () -> host.top() instanceof EBookMainTop, 10);
        host.run(2);
        assertEquals(3, ((ViewGroup) host.find("c_v_mark")).getChildCount());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // the background and the marks come from cms.example
        until(host, () -> !(((ImageView) host.find("c_img_bg2")).getDrawable() instanceof ColorDrawable), 10);
        assertTrue(host.find("buttonMyCoupon").isEnabled());
        steps(host, "tap:buttonMyCoupon;tap:OK;tap:Use");
        until(host, () -> dialogText(host, "The coupon was used.") != null
                && ((ViewGroup) host.find("c_v_mark")).getChildCount() == 0, 10);
    }

    @Test
    public void surveyKeepsTheUserUntilTheRequiredAnswersAreSent() {
        // Only the login is saved and the survey marker is not set, so the launcher stops at the
        // survey.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit()
                .putString("sampleUser_member_id", "member1").putString("sampleUser_member_pw", "pass1").apply();
        Host host = new Host();
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        until(host, () -> host.top() instanceof EBookSurveyActivity && host.find("buttonAnswer") != null, 40);
        steps(host, "back");
        // Back is refused while required answers are missing, and a dialog tells the user so.
        assertNotNull(dialogText(host, "「必須」は必ず選択して送信ボタンをクリックしてください。"));
        // the name given, the required question not: sending is refused too
        steps(host, "back;tap:Please enter your name;type:=Hana;tap:OK;scroll:listViewContents;tap:buttonOk");
        assertTrue(host.top() instanceof EBookSurveyActivity);
        assertNotNull(dialogText(host, "「必須」は必ず選択して送信ボタンをクリックしてください。"));
        steps(host, "back");
        View title = host.find("How did you find us?");
        ((View) title.getParent().getParent()).findViewById(R.id.buttonAnswer).performClick();
        steps(host, "tap:Web;tap:buttonOk");
        until(host, () -> host.top() instanceof EBookMainTop && dialogText(host, "Your answers were sent.") != null, 10);
        // from the menu the survey shows the answers given
        steps(host, "tap:lay_bottom_menu;tap:Survey");
        until(host, () -> host.top() instanceof EBookSurveyActivity && host.find("Hana") != null && host.find("Web") != null, 10);
    }

    @Test
    public void reservationFromTheCalendarThroughTheFormBackToTheCalendar() {
        Host host = returning("member1", "pass1");
        steps(host, "tap:lay_bottom_menu;tap:Reservation");
        until(host, () -> host.find("Reserve") != null, 10);
        steps(host, "tap:Reserve");
        until(host, () -> host.top() instanceof EBookReser2_1Activity && ((ListView) host.find("listViewTime")).getChildCount() > 0, 10);
        String time = ((TextView) ((ListView) host.find("listViewTime")).getChildAt(0)).getText().toString();
        steps(host, "tap:" + time + ";type:editTextName=Ken;tap:Reserve");
        // no phone number: nothing is sent
        assertTrue(host.top() instanceof EBookReser2_2Activity);
        assertNull(host.dialog());
        // The first Reserve sends the form now that a phone number is given; the second tap
        // answers the confirmation.
        steps(host, "type:editTextTel=0311112222;tap:Reserve;tap:Reserve");
        assertNotNull(dialogText(host, "Your reservation was received."));
        steps(host, "tap:OK");
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Builds the slot's start time from today's date, characters 0–1 of the row text as the
        // hour and characters 5–6 as the minutes, with zero seconds.
        String start = String.format("%s %s:%s:00", day, time.substring(0, 2), time.substring(5, 7));
        // The calendar on the main screen then lists the new reservation by its start time.
        until(host, () -> host.top() instanceof EBookMainTop && host.find(start) != null, 10);
    }

}
