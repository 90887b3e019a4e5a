/*
 * Walks the main screen's content sections through the helpers imported from LibraryJobsTest: news
 * and board detail with paging, blog comments, the product notice and list, image menus, and the
 * contact entries. Each step taps a view by id, visible text or "id#index" and waits until an
 * expected label or view shows. Contact actions are checked through the intents gathered in
 * host.outside rather than by opening other apps.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.Host;

import static jp.cybevel.ebookset.app1.creatine7.LibraryJobsTest.mainScreen;
import static jp.cybevel.ebookset.app1.creatine7.LibraryJobsTest.shows;
import static jp.cybevel.ebookset.app1.creatine7.LibraryJobsTest.tap;
import static jp.cybevel.ebookset.app1.creatine7.LibraryJobsTest.texts;
import static jp.cybevel.ebookset.app1.creatine7.LibraryJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Movies, boards, blogs and products, image menus, phone and mail. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    /** A side-menu entry by its name. */
    static void menu(Host host, String name, String then) {
        // The entry is only tappable once the side menu is open, marked by its close button; the
        // step then waits for then to show.
        tap(host, "lay_bottom_menu", () -> shows(host, "btn_menu_item_close"));
        tap(host, name, () -> shows(host, then));
    }

    @Test
    public void newsDetailWithItsImageAndBoardPaging() {
        Host host = mainScreen();
        tap(host, "lay_bottom_catalog", () -> shows(host, "Shop opens"));
        tap(host, "Shop opens", () -> shows(host, "txt_board_detail_title"));
        // The detail's texts in order: title, date, body.
        assertEquals(Arrays.asList("Shop opens", "2024-04-01", "Our new shop opens in April."), texts(host, "lin_board_detail"));
        ViewGroup content = (ViewGroup) host.find("lay_board_content");
        // The second child is an ImageView whose drawable loads asynchronously, hence the wait.
        assertEquals(2, content.getChildCount());
        until(host, () -> ((ImageView) content.getChildAt(1)).getDrawable() != null);
        // Back returns to the board list, recognised by another of its entries.
        tap(host, "btn_board_back", () -> shows(host, "Holiday hours"));

        // 14 events: 13 on the first page, the 14th on the next
        menu(host, "Events", "Workshop 13");
        tap(host, "Next", () -> shows(host, "Workshop 1"));
        // Index 0 is skipped; items 1 to 3 are the Previous button, the fourteenth event and its
        // date.
        assertEquals(Arrays.asList("Previous", "Workshop 1", "2024-04-01"), texts(host, "page_board").subList(1, 4));
        tap(host, "Previous", () -> shows(host, "Next"));
        // Back on the first page there is no Previous button and the fourteenth event is gone.
        assertTrue(!shows(host, "Previous") && !shows(host, "Workshop 1"));
    }

    @Test
    public void blogCommentsAndPostingOne() {
        Host host = mainScreen();
        menu(host, "Blog", "Blog: first drive");
        tap(host, "Blog: first drive", () -> shows(host, "Great photos!"));
        // The comment button opens CommentActivity, where the name and comment are typed.
        tap(host, "btn_blog_comment", () -> host.top() instanceof CommentActivity);
        host.step("type:et_name=Ann");
        host.step("type:et_comment=Lovely coast road");
        tap(host, "btn_request", () -> shows(host, "OK"));
        // After confirming, the main screen shows the new comment next to the existing one.
        tap(host, "OK", () -> host.top() instanceof EBookMainTop && shows(host, "Lovely coast road"));
        assertTrue(shows(host, "Great photos!"));
    }

    @Test
    public void productNoticeAndItsProductList() {
        Host host = mainScreen();
        menu(host, "New products", "New accessories");
        tap(host, "New accessories", () -> shows(host, "Roof boxes and mats."));
        // The second pass checks that reopening the list gives exactly the same entries.
        for (int visit = 0; visit < 2; visit++) {
            menu(host, "Product list", "Floor mats");
            assertEquals(Arrays.asList("Product list", "Roof box", "2024-04-05", "Floor mats", "2024-04-06"), texts(host, "page_board"));
        }
    }

    @Test
    public void imageMenuAndImageMenu2() {
        Host host = mainScreen();
        menu(host, "Showcase", "Service");
        tap(host, "Service", () -> shows(host, "Book an inspection."));
        assertTrue(shows(host, "img_image_img"));

        for (int visit = 0; visit < 2; visit++) {
            menu(host, "Food menu", "gridView#0");
            GridView grid = (GridView) host.find("gridView");
            assertEquals(2, grid.getCount());
            // A positive height shows the grid cells were given a computed height on each visit.
            assertTrue(grid.getChildAt(0).getLayoutParams().height > 0);
        }
        // The second cell opens ImgMenu2Activity, which keeps the menu's title.
        tap(host, "gridView#1", () -> host.top() instanceof ImgMenu2Activity);
        until(host, () -> shows(host, "Dinner set"));
        assertEquals("Food menu", texts(host, "textViewTitle").get(0));
    }

    @Test
    public void contactDialsAndMails() {
        Host host = mainScreen();
        tap(host, "lay_bottom_menu", () -> shows(host, "btn_menu_item_close"));
        // Dialling is not performed; the intent is recorded as the first entry in host.outside.
        tap(host, "Call us", () -> host.outside.size() == 1);
        assertEquals(Intent.ACTION_DIAL, host.outside.get(0).getAction());
        assertEquals("tel:0312345678", host.outside.get(0).getDataString());
        tap(host, "lay_bottom_menu", () -> shows(host, "btn_menu_item_close"));
        // The mail intent is recorded as the second entry in host.outside.
        tap(host, "Mail us", () -> host.outside.size() == 2);
        assertEquals(Intent.ACTION_SENDTO, host.outside.get(1).getAction());
        assertEquals("mailto:info@sample.example", host.outside.get(1).getDataString());
    }
}
