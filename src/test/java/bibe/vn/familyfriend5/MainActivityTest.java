/*
 * Robolectric tests that drive MainActivity end to end against the BookServer that TestApp starts,
 * covering the toolbar, drawer, paging, downloads, touches and dialogs. Most tests start through
 * TestApp.start, which resets LastStatus and waits until isLoading clears. The helpers here choose
 * drawer items, run the drawer's animation and map image points to view points for touches.
 * Background work is awaited by polling the main looper, so every assertion that follows a
 * download or request comes after a waitFor or awaitAlert.
 */
package bibe.vn.familyfriend5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bibe.vn.dao.AudioDAO;
import bibe.vn.dao.ContentDAO;
import bibe.vn.dao.CoordinateDAO;
import bibe.vn.dao.PageDAO;
import bibe.vn.entities.LastStatus;
import bibe.vn.entities.Page;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalletro.dao.DatabaseDAO;
import zalletro.util.AudioPlayer;
import zalletro.util.Util;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads a TextView's text as a String so assertEquals can compare it.
     */
    private static String text(MainActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Selects the 0-based drawer item through its menu id and waits until LastStatus.isLoading is
     * false. That way any page download it starts has ended before the caller asserts. Returning
     * act allows chaining, as in choose(TestApp.start(), 2).
     */
    private static MainActivity choose(MainActivity act, int position) throws Exception {
        NavigationView nav = act.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(nav.getMenu().getItem(position).getItemId(), 0);
        TestApp.waitFor(() -> !LastStatus.isLoading);
        return act;
    }

    /** Runs the drawer's animation, as the frames that a device draws do. */
    private static void settle(DrawerLayout drawer) {
        // Three 300 ms rounds, each followed by computeScroll to move the drawer's scroller
        // forward.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drawer.computeScroll();
        }
    }

    /** Touches the page at the point (x, y) of its image. */
    private static void touch(MainActivity act, float x, float y) {
        ImageView iv = act.findViewById(R.id.ivPage);
        float[] p = {x, y};
        // mapPoints converts image coordinates to view coordinates through the ImageView's matrix,
        // so (x, y) lands on the same image spot whatever scaling is applied.
        iv.getImageMatrix().mapPoints(p);
        // A lone ACTION_UP with no DOWN before it is what these tests treat as a touch.
        iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    @Test
    public void startOpensTheScreenAndCreatesTheTables() throws Exception {
        // Offline from the start, so the screen and tables are checked without any download.
        TestApp.prepareDevice();
        TestApp.goOffline();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = act.findViewById(R.id.toolbar);
        assertEquals(act.getString(R.string.author), toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        assertNotNull(act.findViewById(R.id.ivPage));
        // Counts the six tables by name in sqlite_master, so a missing or renamed table drops the
        // count below 6.
        Cursor c = DatabaseDAO.getInstance().dbAdapter.rawQuery(
                "select count(*) from sqlite_master where type = 'table' and name in"
                        + " ('isupdate', 'isactive', 'audio', 'coordinate', 'page', 'content')", null);
        c.moveToFirst();
        assertEquals(6, c.getInt(0));
        c.close();
    }

    @Test
    public void storageChecksAlert() throws Exception {
        // Without prepareDevice the storage is never set to mounted, so the first alert must be
        // sdcard_require.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sdcard_require), TestApp.awaitAlert(null));

        // Kept so that awaitAlert waits for a different, newer alert.
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        TestApp.prepareDevice();
        // Storage is mounted but points at a directory that doesn't exist, so the space check
        // gives sdcard_not_enough.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc/no-storage"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sdcard_not_enough),
                TestApp.awaitAlert(required));
    }

    @Test
    public void dailyUpdateRestoresTheBookOncePerDay() throws Exception {
        // an install that an earlier book was activated on
        DatabaseDAO.getInstance().init(TestApp.prepareDevice(), AudioDAO.CREATE_TABLE_AUDIO,
                CoordinateDAO.CREATE_TABLE_COORDINATE, PageDAO.CREATE_TABLE_PAGE, ContentDAO.CREATE_TABLE_CONTENT)
                .setActiveCode("424242", "0");
        // Before this start DatabaseDAO holds the book tables and a code under data id "0". After
        // it, that code is kept, the drawer has three entries, no file named after the package is
        // on storage and the stored update date is the server's.
        MainActivity act = TestApp.start();
        assertEquals("424242", DatabaseDAO.getInstance().getActiveCode("0"));
        assertEquals(3, ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().size());
        assertFalse(TestApp.file(act.getPackageName()).exists());
        assertEquals("10Dec2026", DatabaseDAO.getInstance().getUpdateStatus().getUpdateDate());

        // the same day the check date is the book's: the server is asked, and has nothing new
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 0 % right after setup shows that the update request began at once.
        assertEquals("Loading... 0 %", text(act, R.id.tvProgress));
        TestApp.waitFor(() -> !LastStatus.isLoading);
        // The check date is now today, which is what lets the third start skip the request.
        assertEquals(Util.getCurrentDate(), DatabaseDAO.getInstance().getUpdateStatus().getCheckDate());
        // Page 3 is the last page again after the restore.
        assertEquals(3, new PageDAO().getLastPage().getId());

        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the third start of the same day no check runs, so the progress text stays empty.
        assertEquals("", text(act, R.id.tvProgress));
    }

    @Test
    public void contentsShowTheChosenPage() throws Exception {
        MainActivity act = TestApp.start();
        DrawerLayout drawer = act.findViewById(R.id.drawer_layout);
        // false skips the opening animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Position 1 is the second contents entry, which leads to page 2.
        choose(act, 1);
        // The drawer reads as closed only after its closing animation has run.
        settle(drawer);
        assertEquals("P. 2", text(act, R.id.tvPageID));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void missingPageIsDownloadedAndShown() throws Exception {
        MainActivity act = TestApp.start();
        // Page 2's image isn't on storage yet, so going next has to fetch it.
        assertFalse(TestApp.file("page2.png").exists());
        shadowOf(act).clickMenuItem(R.id.action_next);
        assertEquals("Loading... 0 %", text(act, R.id.tvProgress));
        TestApp.waitFor(() -> !LastStatus.isLoading);
        assertEquals("Loading... 100 %", text(act, R.id.tvProgress));
        BitmapDrawable page = (BitmapDrawable) ((ImageView) act.findViewById(R.id.ivPage)).getDrawable();
        // The shown bitmap is the one served for page 2: 320 px wide, with the expected colour at
        // (5, 5).
        assertEquals(320, page.getBitmap().getWidth());
        assertEquals(Color.rgb(60, 160, 90), page.getBitmap().getPixel(5, 5));

        // a page file that can't be read: the view is left with no recycled picture to draw
        Files.write(TestApp.file("page3.png").toPath(), new byte[] {1, 2, 3});
        // With invalid data disallowed, decoding the three bytes fails as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(act).clickMenuItem(R.id.action_next);
        Drawable shown = ((ImageView) act.findViewById(R.id.ivPage)).getDrawable();
        // Passes as long as the view doesn't hold a recycled bitmap, whatever else it shows.
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());
        // The unreadable file is deleted, so a later visit downloads it again.
        assertFalse(TestApp.file("page3.png").exists());

        // the connection drops partway: no part of the page stays to be taken for the whole
        TestApp.dropNextDownload();
        choose(act, 2);
        // The reset's message becomes the progress text, and no partial page3.png is left on
        // storage.
        assertEquals("Connection reset", text(act, R.id.tvProgress));
        assertFalse(TestApp.file("page3.png").exists());

        // Offline, choosing the page gives a toast asking for internet instead of a download.
        TestApp.goOffline();
        choose(act, 2);
        assertEquals(act.getString(R.string.alert_internet_require), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagingStopsAtTheFirstAndLastPage() throws Exception {
        MainActivity act = TestApp.start();
        shadowOf(act).clickMenuItem(R.id.action_back);
        assertEquals("The first page", ShadowToast.getTextOfLatestToast());
        // Back on page 1 leaves pageId at 1. Setting it to 3 directly puts the reader on the last
        // page without a download.
        assertEquals(1, LastStatus.pageId);
        LastStatus.pageId = 3;
        shadowOf(act).clickMenuItem(R.id.action_next);
        assertEquals("The last page", ShadowToast.getTextOfLatestToast());
        assertEquals(3, LastStatus.pageId);
    }

    @Test
    public void touchMarksThePointAndPlaysItsAudio() throws Exception {
        MainActivity act = TestApp.start();
        // This point lies in an area of page 1 that is linked to hello.wav.
        touch(act, 50, 60);
        assertEquals("UP - x: 50.0 y: 60.0", text(act, R.id.tvCoordinate));
        BitmapDrawable page = (BitmapDrawable) ((ImageView) act.findViewById(R.id.ivPage)).getDrawable();
        // A red pixel 3 px right of and below the touch shows that a mark was drawn into the page
        // bitmap.
        assertEquals(Color.RED, page.getBitmap().getPixel(53, 63));
        // The first touch only downloads the audio. The second touch, once the file is on storage,
        // plays it.
        TestApp.waitFor(() -> !LastStatus.isLoading);
        assertTrue(TestApp.file("hello.wav").exists());

        touch(act, 50, 60);
        TestApp.waitFor(() -> AudioPlayer.getInstance(act).isPlaying());

        // This point gives the toast saying no audio is defined.
        touch(act, 200, 60);
        assertEquals("File audio is not defined", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPageAsksForAnActivationCode() throws Exception {
        // Position 2 opens page 3, which needs activation, so the pay dialog shows the guide line,
        // key message and number that the server sent.
        MainActivity act = choose(TestApp.start(), 2);
        assertEquals(act.getString(R.string.pay_guide, "To read the whole book, buy an activation code by SMS.",
                "FF5 ACTIVE", 8779), TestApp.awaitAlert(null));
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pay).getView()).setText("424242");
        // The code typed into the dialog's EditText is sent by the positive button; the server
        // refuses every code and a new alert shows its answer.
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("This stand-in licence server accepts no activation code.", TestApp.awaitAlert(pay));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();

        NavigationView nav = act.findViewById(R.id.nav_view);
        // The page is chosen again and the device goes offline before awaitAlert runs the looper,
        // so the alert that follows asks for internet.
        nav.getMenu().performIdentifierAction(nav.getMenu().getItem(2).getItemId(), 0);
        TestApp.goOffline();
        assertEquals(act.getString(R.string.alert_internet_require), TestApp.awaitAlert(refusal));
    }

    @Test
    public void settingsMenuOpensSettings() throws Exception {
        MainActivity act = TestApp.start();
        shadowOf(act).clickMenuItem(R.id.action_settings);
        // The Settings item must start ActivitySettings by its class name.
        assertEquals(ActivitySettings.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals(act.getString(R.string.action_settings), settings.getSupportActionBar().getTitle());
    }

    @Test
    public void backClosesTheDrawerThenLeaves() throws Exception {
        MainActivity act = TestApp.start();
        DrawerLayout drawer = act.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back only closes the drawer; settle runs the animation so isDrawerOpen reports
        // false.
        act.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(act.isFinishing());
        act.onBackPressed();
        // A second back leaves the app, and either finishing or moving the task to the back is
        // accepted.
        assertTrue(act.isFinishing() || shadowOf(act).isTaskMovedToBack());
    }

    @Test
    public void orientationStaysLockedUntilTheMessageIsTouched() throws Exception {
        MainActivity act = TestApp.start();
        // Naming page 2's image after a file the server lacks makes its download fail with a 404.
        Page page = new PageDAO().getPage(2);
        page.setImageFileName("missing.png");
        new PageDAO().updatePage(page);
        shadowOf(act).clickMenuItem(R.id.action_next);
        // The screen is locked to portrait as soon as loading begins.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        TestApp.waitFor(() -> !LastStatus.isLoading);
        assertEquals("Server returned HTTP 404 Not Found", text(act, R.id.tvProgress));
        // The lock holds after the failure, while the error is on screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        // Touching the page hides the message and returns the activity to sensor orientation.
        touch(act, 10, 10);
        assertEquals(View.GONE, act.findViewById(R.id.tvProgress).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, act.getRequestedOrientation());
    }
}
