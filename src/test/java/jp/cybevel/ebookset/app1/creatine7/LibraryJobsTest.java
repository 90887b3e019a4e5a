/*
 * Drives the library grid and list, their sort orders, categories and search, My Library's
 * bookcases and the movie list against the stub server. mainScreen writes My Library rows straight
 * into the database before it launches a returning member, so the seeded books are there from the
 * first screen. Every tap goes through tap(): it checks the target can be reached, then waits
 * until no progress spinner shows and the expected state holds. If the state never comes, the test
 * dumps the screen and fails. texts() reads the non-empty texts under a container in screen order,
 * and the assertions compare them to whole lists.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The library, My Library with its bookcases and the movies. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * The main screen as a returning member sees it (login kept, survey answered): the launcher,
     * the auto-login and the first footer menu. codeTitles: books already read, in My Library.
     */
    static Host mainScreen(String... codeTitles) {
        // Started here rather than in a class hook, so every test that builds a main screen starts
        // the server first.
        StubServer.start();
        // Arguments come in code/title pairs, so ("B001", "Spring Catalogue") is one book; an odd
        // count throws ArrayIndexOutOfBoundsException on the last code.
        for (int i = 0; i < codeTitles.length; i += 2) {
            EBookDBManager.getInstance(RuntimeEnvironment.getApplication()).insertMyLib(codeTitles[i], false, codeTitles[i + 1]);
        }
        return MainMenuJobsTest.launchReturningMember(new Host(), "member1", "pass1", new Intent(Intent.ACTION_MAIN));
    }

    static void until(Host host, BooleanSupplier done) {
        // On timeout the screen is shown first so the failure can be read, and then the test
        // fails; an error while showing it becomes the failure.
        if (!host.runUntil(done, 20)) {
            try {
                host.show("a step that did not come to its end");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            throw new AssertionError("the screen did not come to the expected state");
        }
    }

    /** Taps what the user sees (id or text) and waits until then holds. */
    static void tap(Host host, String key, BooleanSupplier then) {
        assertNotNull("not on the screen: " + key, host.reach(key));
        host.step("tap:" + key);
        // Waiting for spinners to close keeps a state that appears before loading ends from
        // passing too early.
        until(host, () -> !busy() && then.getAsBoolean());
    }

    /** A progress spinner shows: the app is still loading. */
    static boolean busy() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    static boolean shows(Host host, String key) {
        View v = host.find(key);
        // A view that exists but is hidden, or that sits under a hidden parent, does not count.
        return v != null && v.isShown();
    }

    /** The texts shown under the view with that id, in screen order. */
    static List<String> texts(Host host, String id) {
        List<String> out = new ArrayList<>();
        // The id is looked up by name at run time, and the predicate keeps only TextViews that
        // have text, so blank labels do not shift positions.
        for (View v : Host.all(host.top().findViewById(host.top().getResources().getIdentifier(id, "id", host.top().getPackageName())),
                x -> x instanceof TextView && ((TextView) x).getText().length() > 0, new ArrayList<>())) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Grid order as listed; each NEW follows the title it marks, so six books give nine texts.
     */
    static final List<String> ALL_BOOKS = Arrays.asList("Spring Catalogue", "NEW", "Truck Guide", "Owner Manual (PDF)",
            "Price List (Office)", "Company Story (EPUB)", "NEW", "Photo Book (fixed EPUB)", "NEW");

    @Test
    public void libraryGridListPagingAndLineUps() {
        Host host = mainScreen();
        tap(host, "lay_bottom_company_info", () -> shows(host, "Photo Book (fixed EPUB)"));
        // six books on one grid page; the secret one is not listed
        assertEquals(ALL_BOOKS, texts(host, "linear_library"));

        // list: five a page, then the sixth
        tap(host, "pageLibMenuBtnDisplay", () -> shows(host, "pageLibBtnMoveDown"));
        // Each list row has one Author label, so five labels mean five rows.
        assertEquals(5, texts(host, "linear_library_list").stream().filter(t -> t.startsWith("Author")).count());
        tap(host, "pageLibBtnMoveDown", () -> shows(host, "pageLibBtnMoveUp"));
        // The second page holds only the sixth book with its labels.
        assertEquals(Arrays.asList("NEW", "Photo Book (fixed EPUB)", "Publisher: ", "Sample Co.", "Author: ", "Photo Club"),
                texts(host, "linear_library_list"));

        // a line-up from list mode comes back as a grid whose NEW marks are the new books' own
        tap(host, "pageLibMenuBtnLineup", () -> shows(host, "pageLineupBtnView"));
        tap(host, "pageLineupBtnView", () -> shows(host, "linear_library"));
        // The NEW marks move with their books, so each still follows the same title it does in
        // ALL_BOOKS.
        assertEquals(Arrays.asList("Owner Manual (PDF)", "Spring Catalogue", "NEW", "Truck Guide", "Company Story (EPUB)", "NEW",
                "Price List (Office)", "Photo Book (fixed EPUB)", "NEW"), texts(host, "linear_library"));
        tap(host, "pageLibMenuBtnLineup", () -> shows(host, "pageLineupBtnTitle"));
        tap(host, "pageLineupBtnTitle", () -> shows(host, "linear_library"));
        // Title order is alphabetical: Company, Owner, Photo, Price, Spring, Truck.
        assertEquals(Arrays.asList("Company Story (EPUB)", "NEW", "Owner Manual (PDF)", "Photo Book (fixed EPUB)", "NEW",
                "Price List (Office)", "Spring Catalogue", "NEW", "Truck Guide"), texts(host, "linear_library"));
        tap(host, "pageLibMenuBtnLineup", () -> shows(host, "pageLineupBtnDate"));
        tap(host, "pageLineupBtnDate", () -> shows(host, "linear_library"));
        // By date, the last of the nine texts is Owner Manual, a book with no NEW mark.
        assertEquals("Photo Book (fixed EPUB)", texts(host, "linear_library").get(0));
        assertEquals("Owner Manual (PDF)", texts(host, "linear_library").get(8));
    }

    @Test
    public void categoriesWithSubCategoriesAndBack() {
        Host host = mainScreen();
        tap(host, "lay_bottom_company_info", () -> shows(host, "Truck Guide"));
        tap(host, "pageLibMenuBtnCategory", () -> shows(host, "Manuals"));
        // Vehicles has sub-categories, so tapping it lists them instead of books.
        tap(host, "Vehicles", () -> shows(host, "Sedans"));
        assertEquals(Arrays.asList("Vehicles", "Sedans", "Trucks"), texts(host, "lay_category"));
        // Back returns to the top-level categories.
        tap(host, "pageCategoryBtnBack", () -> shows(host, "Manuals"));
        tap(host, "Vehicles", () -> shows(host, "Trucks"));
        // A category with no sub-categories shows its books in the grid.
        tap(host, "Trucks", () -> shows(host, "linear_library"));
        assertEquals(Arrays.asList("Truck Guide"), texts(host, "linear_library"));

        tap(host, "pageLibMenuBtnCategory", () -> shows(host, "Manuals"));
        tap(host, "Manuals", () -> shows(host, "linear_library"));
        assertEquals(Arrays.asList("Owner Manual (PDF)", "Price List (Office)", "Company Story (EPUB)", "NEW"), texts(host, "linear_library"));
        tap(host, "pageLibMenuBtnCategory", () -> shows(host, "All books"));
        tap(host, "All books", () -> shows(host, "linear_library"));
        assertEquals(ALL_BOOKS, texts(host, "linear_library"));
    }

    @Test
    public void catalogueSearchIgnoresAnEmptyField() {
        Host host = mainScreen();
        tap(host, "lay_bottom_company_info", () -> shows(host, "Truck Guide"));
        tap(host, "pageLibMenuBtnSearch", () -> shows(host, "pageSearchTxtSearch"));
        // Only spaces: the search must not start, just as with an empty field.
        host.step("type:pageSearchTxtSearch=  ");
        // A condition of true only waits for spinners to close.
        tap(host, "pageSearchBtnSearch", () -> true);
        // The extra wait gives a search that was started by mistake time to leave the screen.
        host.run(2);
        assertTrue(shows(host, "pageSearchTxtSearch"));
        host.step("type:pageSearchTxtSearch=mori");
        tap(host, "pageSearchBtnSearch", () -> shows(host, "linear_library"));
        // Two books match, each followed by its NEW mark.
        assertEquals(Arrays.asList("Spring Catalogue", "NEW", "Company Story (EPUB)", "NEW"), texts(host, "linear_library"));
    }

    @Test
    public void myLibraryOpensABook() {
        Host host = mainScreen("B001", "Spring Catalogue");
        tap(host, "lay_bottom_mybook", () -> shows(host, "Spring Catalogue"));
        tap(host, "B001", () -> host.top() instanceof EBookViewer); // the cover, tagged with its code
        // The viewer's page counter reads 1 / 6: the first of six pages.
        until(host, () -> shows(host, "1 / 6"));
    }

    @Test
    public void myLibraryMovesAndDeletesBooksInBookcases() {
        Host host = mainScreen("B001", "Spring Catalogue", "B002", "Truck Guide");
        tap(host, "lay_bottom_mybook", () -> shows(host, "Truck Guide"));
        // a new bookcase
        tap(host, "pageMyBooksBtnCollection", () -> host.top() instanceof EBookCaseList);
        tap(host, "imgbtn_bookcase_generate", () -> shows(host, "edit_bookcase_gen"));
        host.step("type:edit_bookcase_gen=Work");
        tap(host, "imgbtn_menu_gen_confirm", () -> shows(host, "txt_mybook_name"));
        // Back from the bookcase list returns to My Library.
        host.step("back");
        until(host, () -> host.top() instanceof EBookMainTop);
        // a book moved into it
        tap(host, "pageMyBooksBtnEdit", () -> shows(host, "imgbtn_mybook_act_move"));
        // In edit mode a tap on the cover selects the book instead of opening it.
        tap(host, "B001", () -> true);
        tap(host, "imgbtn_mybook_act_move", () -> shows(host, "Work"));
        tap(host, "Work", () -> shows(host, "Yes"));
        tap(host, "Yes", () -> !shows(host, "Spring Catalogue"));
        assertEquals(Arrays.asList("Truck Guide"), texts(host, "linear_library"));
        // opened
        tap(host, "pageMyBooksBtnCollection", () -> shows(host, "Work"));
        tap(host, "Work", () -> shows(host, "btn_bookcase_move"));
        // The bookcase's count shows the one book moved into it.
        assertEquals("1", ((TextView) host.find("txt_bookcase_move_cnt")).getText().toString());
        tap(host, "btn_bookcase_del", () -> shows(host, "OK"));
        tap(host, "OK", () -> true);
        tap(host, "btn_bookcase_move", () -> host.top() instanceof EBookMainTop);
        until(host, () -> shows(host, "Spring Catalogue"));
        // My Library's texts now begin with the bookcase and then the book.
        assertEquals(Arrays.asList("Work", "Spring Catalogue"), texts(host, "lay_lib").subList(0, 2));
        // its only book deleted: the book's row and the emptied bookcase are gone
        tap(host, "pageMyBooksBtnEdit", () -> shows(host, "imgbtn_mybook_act_del"));
        tap(host, "B001", () -> true);
        tap(host, "imgbtn_mybook_act_del", () -> shows(host, "Yes"));
        tap(host, "Yes", () -> !shows(host, "Spring Catalogue"));
        // The row is gone from the database, not just from the screen.
        assertNull(EBookDBManager.getInstance(host.top()).getMyLib("B001"));
        tap(host, "pageMyBooksBtnCollection", () -> host.top() instanceof EBookCaseList);
        // The bookcase left empty by the delete is removed as well.
        assertTrue(!shows(host, "Work"));
        // an empty bookcase deleted from the list
        tap(host, "imgbtn_bookcase_generate", () -> shows(host, "edit_bookcase_gen"));
        host.step("type:edit_bookcase_gen=Old");
        tap(host, "imgbtn_menu_gen_confirm", () -> shows(host, "txt_mybook_name"));
        tap(host, "Old", () -> shows(host, "btn_bookcase_del"));
        tap(host, "btn_bookcase_del", () -> !shows(host, "Old"));
        // The bookcase count in shared preferences is back to 0; a default of -1 makes a missing
        // key fail.
        assertEquals(0, host.top().getSharedPreferences(EBookDataViewer.SHARED_EBOOK, Context.MODE_PRIVATE)
                .getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, -1));
    }

    @Test
    public void movieListAndATapOpensTheMovie() {
        Host host = mainScreen();
        tap(host, "lay_bottom_menu", () -> shows(host, "btn_menu_item_close"));
        tap(host, "Movies", () -> shows(host, "Factory tour"));
        // The page heading, then a title and a date for each movie.
        assertEquals(Arrays.asList("Movies", "Sedan S1 walkaround", "2024-03-05", "Factory tour", "2024-01-20"), texts(host, "page_movie"));
        tap(host, "1", () -> !host.outside.isEmpty()); // its thumbnail, tagged with its idx
        Intent view = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The movie goes out as a VIEW intent for its file on the server.
        assertEquals("http://admin.example/users/sampleUser/movies/1.mp4", view.getDataString());
    }
}
