/*
 * Robolectric tests of the zalletro library on a bare Activity. They cover Authority's activation
 * and update calls against the BookServer, TamKhongSDK's error statuses, DatabaseDAO's activation
 * and update rows and its upgrade, CRUD in the book DAOs, SoundManager and AudioPlayer playback on
 * ShadowMediaPlayer, the dialog helpers and Util's device queries. setUp runs
 * TestApp.prepareDevice before each test, so storage is mounted, the server is up and the book's
 * sounds are registered.
 */
package zalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import bibe.vn.dao.AudioDAO;
import bibe.vn.dao.ContentDAO;
import bibe.vn.dao.CoordinateDAO;
import bibe.vn.dao.PageDAO;
import bibe.vn.entities.Audio;
import bibe.vn.entities.Content;
import bibe.vn.entities.Coordinate;
import bibe.vn.entities.Page;
import bibe.vn.familyfriend5.TestApp;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import zalletro.auth.Authority;
import zalletro.core.TamKhongSDK;
import zalletro.dao.DatabaseDAO;
import zalletro.dialog.AlertDialogManager;
import zalletro.dialog.ProgressDialogManager;
import zalletro.entity.UpdateStatus;
import zalletro.handler.GetRequestHandler;
import zalletro.util.AudioPlayer;
import zalletro.util.SoundManager;
import zalletro.util.Util;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * A plain Activity, enough to host dialogs and to serve as Context.
     */
    private Activity act;

    @Before
    public void setUp() throws Exception {
        TestApp.prepareDevice();
        act = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void activationIsRefusedByTheServer() throws Exception {
        // The server refuses the code and its message appears in an alert, while the install stays
        // inactive.
        new Authority(act).checkActiveStatus("424242");
        assertEquals("This stand-in licence server accepts no activation code.", TestApp.awaitAlert(null));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(DatabaseDAO.getInstance().init(act).getIsActive());

        final List<Integer> errors = new ArrayList<>();
        // A path the server doesn't have: the handler receives the HTTP status 404.
        TamKhongSDK.getInstance().getActiveStatus("/NoSuchMethod", "424242", new GetRequestHandler() {
            @Override
            public void onGetRequestSuccess(Object result) {
            }

            @Override
            public void onGetRequestError(int status) {
                errors.add(status);
            }
        });
        // The handler runs on the main looper, which waitFor pumps.
        TestApp.waitFor(() -> errors.size() == 1);
        assertEquals(404, (int) errors.get(0));

        // Offline, checkActiveStatus shows alert_internet_connect instead of asking the server.
        TestApp.goOffline();
        new Authority(act).checkActiveStatus("424242");
        assertEquals(act.getString(R.string.alert_internet_connect), TestApp.awaitAlert(refusal));
    }

    @Test
    public void updateCodeIsHandedToTheCallback() throws Exception {
        final List<UpdateStatus> got = new ArrayList<>();
        // forceAction is overridden to capture the UpdateStatus that Authority passes back.
        Authority callback = new Authority(act) {
            @Override
            public void forceAction(Object obj) {
                got.add((UpdateStatus) obj);
            }
        };
        // The two answers may come back in either order. Only the sum of their codes, 1 + 0, is
        // checked, so it doesn't matter which date got which code.
        new Authority(act).getUpdateCode("16Dec1979", callback);
        new Authority(act).getUpdateCode("15Dec2026", callback);
        TestApp.waitFor(() -> got.size() == 2);
        assertEquals("10Dec2026", got.get(0).getUpdateDate());
        assertEquals(1 + 0, got.get(0).getUpdateCode() + got.get(1).getUpdateCode());

        // Offline, the progress dialog is shown and already dismissed once the looper runs, and
        // the callback count stays at 2.
        TestApp.goOffline();
        new Authority(act).getUpdateCode("16Dec1979", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, got.size());
    }

    @Test
    public void databaseDaoKeepsActivationAndUpdateStatus() {
        // A fresh install's update row has a default date and no check date.
        DatabaseDAO dao = DatabaseDAO.getInstance().init(act);
        UpdateStatus update = dao.getUpdateStatus();
        assertEquals("16Dec1979", update.getUpdateDate());
        assertNull(update.getCheckDate());
        // Saved twice, the second time with code 0, to show that a later write replaces the stored
        // values.
        update.setCheckDate("15 Dec 2026");
        dao.setUpdateCode(update);
        update.setUpdateCode(0);
        dao.setUpdateCode(update);
        assertEquals(0, dao.getUpdateStatus().getUpdateCode());
        assertEquals("15 Dec 2026", dao.getUpdateStatus().getCheckDate());

        assertFalse(dao.getIsActive());
        // Every call adds a row. Lookup by id "0" gives its latest code, "222", and the unknown id
        // "9" reads as "0".
        dao.setActiveCode("111", "0");
        dao.setActiveCode("222", "0");
        dao.setActiveCode("333", "7");
        assertEquals("222", dao.getActiveCode("0"));
        assertEquals("0", dao.getActiveCode("9"));
        // The list has one entry per row, so its third entry is the one stored with "333".
        assertEquals("333", dao.getActiveCode().get(2).getActiveCode());
        // setIsActive makes getIsActive true and leaves a single row in the list.
        dao.setIsActive();
        assertTrue(dao.getIsActive());
        assertEquals(1, dao.getActiveCode().size());

        // an install of an older version keeps its tables and rows
        dao.dbAdapter.close();
        SQLiteDatabase older = act.openOrCreateDatabase(act.getPackageName(), 0, null);
        // Stamping version 4 on the closed database makes the next init see an older install,
        // which must upgrade without losing the active flag.
        older.setVersion(4);
        older.close();
        assertTrue(DatabaseDAO.getInstance().init(act).getIsActive());
    }

    @Test
    public void bookDaosAddUpdateDeleteAndList() {
        // The four CREATE statements go to init so that the book tables exist.
        DatabaseDAO.getInstance().init(act, AudioDAO.CREATE_TABLE_AUDIO, CoordinateDAO.CREATE_TABLE_COORDINATE,
                PageDAO.CREATE_TABLE_PAGE, ContentDAO.CREATE_TABLE_CONTENT);
        PageDAO pages = new PageDAO();
        Page page = new Page();
        // One Page object is added three times and the rows get ids 1, 2 and 3.
        for (String name : new String[] {"a.png", "b.png", "c.png"}) {
            page.setImageFileName(name);
            pages.addPage(page);
        }
        // Deleting an id that is already gone returns false.
        assertTrue(pages.deletePage(3));
        assertFalse(pages.deletePage(3));
        assertEquals("b.png", pages.getLastPage().getImageFileName());
        page = pages.getPage(1);
        page.setImageFileName("cover.png");
        assertTrue(pages.updatePage(page));
        assertEquals("cover.png", pages.getPages().get(0).getImageFileName());
        // A missing id gives a Page with null fields, not null.
        assertNull(pages.getPage(3).getImageFileName());
        pages.deleteAllPage();
        // With no rows left, getLastPage returns a Page with id 0.
        assertEquals(0, pages.getLastPage().getId());

        CoordinateDAO coordinates = new CoordinateDAO();
        Coordinate rect = new Coordinate();
        rect.setX2(99.5f);
        rect.setPageId(2);
        // One Coordinate is added three times, once on page 2 and twice on page 1, so ids 1, 2 and
        // 3 go to pages 2, 1 and 1.
        coordinates.addCoordinate(rect);
        rect.setPageId(1);
        coordinates.addCoordinate(rect);
        coordinates.addCoordinate(rect);
        assertEquals(2, coordinates.getCoordinates(1).size());
        // Id 1 is the page 2 row, which carries X2 = 99.5.
        rect = coordinates.getCoordinate(1);
        assertEquals(99.5f, rect.getX2(), 0);
        rect.setAudioId(7);
        coordinates.updateCoordinate(rect);
        // The update is seen through the page 2 list.
        assertEquals(7, coordinates.getCoordinates(2).get(0).getAudioId());
        // Deleting id 2 leaves one row on page 1.
        coordinates.deleteCoordinate(2);
        assertEquals(1, coordinates.getCoordinates(1).size());

        ContentDAO contents = new ContentDAO();
        Content content = new Content();
        content.setName("Cover");
        content.setPage(1);
        contents.addContent(content);
        // Content id 1 is renamed and read back; deleteContent returns true and leaves the list
        // empty.
        content = contents.getContent(1);
        content.setName("The cover");
        contents.updateContent(content);
        assertEquals("The cover", contents.getContents().get(0).getName());
        assertTrue(contents.deleteContent(1));
        assertEquals(0, contents.getContents().size());

        AudioDAO audios = new AudioDAO();
        Audio audio = new Audio();
        // An Audio added with no file name reads back with a null name.
        audios.addAudio(audio);
        assertNull(audios.getAudio(1).getFileName());
        audio = audios.getAudio(1);
        audio.setFileName("hello.wav");
        audios.updateAudio(audio);
        assertEquals("hello.wav", audios.getAudio(1).getFileName());
        audios.deleteAllAudio();
        // After deleteAllAudio, a missing id reads as an Audio with id 0.
        assertEquals(0, audios.getAudio(1).getId());
    }

    @Test
    public void soundManagerPlaysByVoiceAndInOrder() {
        // Raw resources are addressed by this URI plus the resource id, so each one is registered
        // under that key with its own length: 1000, 2000 and 3000 ms.
        String raw = "android.resource://" + act.getPackageName() + "/";
        TestApp.addSound(raw + R.raw.hello_wom, 1000);
        TestApp.addSound(raw + R.raw.hello_man, 2000);
        TestApp.addSound(raw + R.raw.bye_wom, 3000);
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is kept so that the end can check each one was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundManager sounds = new SoundManager(act);
        // play uses the woman's voice by default, hello_wom at 1000 ms.
        sounds.play("hello");
        assertEquals(1000, sounds.getDuration());
        // playMan while a sound is playing only shows the soundPlaying toast.
        sounds.playMan();
        assertEquals(act.getString(R.string.soundPlaying), ShadowToast.getTextOfLatestToast());
        // Paused and moved to 500 ms; running the looper lets the seek complete.
        sounds.pause();
        sounds.seekTo(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sounds.isPlaying());
        assertEquals(500, sounds.getCurrentPosition());
        sounds.start();
        sounds.stop();
        // After stop, playMan replays the last name, hello, in the man's voice at 2000 ms.
        sounds.playMan();
        assertEquals(2000, sounds.getDuration());
        sounds.stop();
        // playWom switches back to hello_wom.
        sounds.playWom();
        assertEquals(1000, sounds.getDuration());
        sounds.release();

        SoundManager list = new SoundManager(act);
        // playList plays the names in order. After 1100 ms the 1000 ms hello has ended and the
        // 3000 ms bye_wom is current.
        list.playList("hello", "bye");
        assertEquals(1000, list.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(3000, list.getDuration());
        list.release();
        // each sound's player is released, not dropped
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void audioPlayerPlaysAStream() {
        // A stream URL on the server's host, registered with ShadowMediaPlayer so it prepares
        // without a real fetch.
        String url = "http://" + act.getString(R.string.author) + "/stream.wav";
        TestApp.addSound(url, 1000);
        AudioPlayer player = AudioPlayer.getInstance(act);
        // getInstance hands back a shared player, so it is reset first.
        player.reset();
        // The listener starts playback once preparing ends, which happens when the looper runs.
        MediaPlayer.OnPreparedListener start = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        };
        player.playURL(start, null, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // A second call while the clip plays only shows the soundPlaying toast.
        player.playURL(start, null, url);
        assertEquals(act.getString(R.string.soundPlaying), ShadowToast.getTextOfLatestToast());
        // once the clip has ended, the next plays on the same player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        player.playURL(start, null, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void dialogsShowTheirMessage() {
        final List<Integer> clicked = new ArrayList<>();
        // The listener receives the button index, BUTTON_POSITIVE.
        AlertDialogManager.showPositiveDialog(R.string.sdcard_require, (dialog, which) -> clicked.add(which), act);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlertDialog.BUTTON_POSITIVE, (int) clicked.get(0));
        AlertDialogManager.showDialog(R.string.network_error, act);
        assertEquals(act.getString(R.string.network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The returned progress dialog is showing right away.
        assertTrue(ProgressDialogManager.showProgressDialog(act, R.string.loading).isShowing());
    }

    @Test
    public void utilReadsTheDevice() throws Exception {
        // Read-only storage still counts as available; removed storage does not.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(Util.isStorageAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(Util.isStorageAvailable());

        // getPathNFile gives "" for a file that isn't there yet, while getBindPathFile gives a
        // path to write to.
        assertEquals("", Util.getPathNFile("Book", "page.xml"));
        try (FileWriter w = new FileWriter(Util.getBindPathFile("Book", "page.xml"))) {
            w.write("<page id=\"1\"/>");
        }
        XmlPullParser parser = Util.getXmlPull(Util.getPathNFile("Book", "page.xml"));
        assertEquals(XmlPullParser.START_TAG, parser.next());
        assertEquals("1", parser.getAttributeValue(null, "id"));

        // Raw lookup by name returns the resource id, or 0 for a name that doesn't exist.
        assertEquals(R.raw.bye_wom, Util.getResourceInRaw(act, "bye_wom"));
        assertEquals(0, Util.getResourceInRaw(act, "bye_man"));
        // The default qualifiers describe a phone; tabletFlagFollowsTheScreen repeats the check
        // with sw600dp.
        assertFalse(Util.isTablet(act));

        TelephonyManager tm = act.getSystemService(TelephonyManager.class);
        // The country comes back lowercased. The SIM's country wins when set, otherwise the
        // network's is used, except on a CDMA phone, which gives null.
        shadowOf(tm).setNetworkCountryIso("VN");
        assertEquals("vn", Util.getUserCountry(act));
        shadowOf(tm).setSimCountryIso("US");
        assertEquals("us", Util.getUserCountry(act));
        shadowOf(tm).setSimCountryIso("");
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertNull(Util.getUserCountry(act));

        // With no account the result is null; once a Google-type account is added, its name is
        // returned.
        assertNull(Util.getEmail(act));
        shadowOf(AccountManager.get(act)).addAccount(new Account("reader@example.com", "com.google"));
        assertEquals("reader@example.com", Util.getEmail(act));

        Util.gotoMainDomain(act);
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals("http://" + act.getString(R.string.author), web.getDataString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletFlagFollowsTheScreen() {
        // With the sw600dp qualifier the same check reports a tablet.
        assertTrue(Util.isTablet(act));
    }
}
