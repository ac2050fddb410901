/*
 * Fixture shared by the app and library tests. prepareDevice resets LastStatus, mounts storage,
 * sets ANDROID_ID, registers the book's audio with ShadowMediaPlayer and starts one BookServer.
 * That server serves stubs/book at the host:port in R.string.author. start builds on prepareDevice
 * and waits for MainActivity's first downloads. waitFor and awaitAlert pump the main looper so
 * callbacks posted from worker threads run. dropNextDownload replaces the server with a one-shot
 * socket that breaks mid-body, and goOffline removes the active network.
 */
package bibe.vn.familyfriend5;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import bibe.vn.entities.LastStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.BookServer;

/** Starts the app as a device does, against the stand-in server (the device's part: NOTES.md). */
public class TestApp {
    /**
     * Folder under external storage in which file() looks for the book's files.
     */
    public static final String FOLDER_ROOT = "SampleAuthor/FamilyFriend5";
    /**
     * Static, so one server lives across tests. dropNextDownload sets it to null so the next
     * prepareDevice starts a fresh one.
     */
    private static BookServer server;

    /** Starts the stand-in once, mounts the storage, sets ANDROID_ID and tells MediaPlayer of the book's audio. */
    public static Application prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A server is created only on the first call or the first after dropNextDownload, so its
        // port is never bound twice.
        if (server == null) {
            server = new BookServer(app.getString(R.string.author), new File("stubs/book"));
        }
        // These LastStatus fields are static and outlive a test, so they are reset here to page 1,
        // nothing loading.
        LastStatus.isLoading = false;
        LastStatus.pageId = 1;
        LastStatus.loadingId = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed ANDROID_ID, so code that reads it gets the same value on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        for (String audio : new String[] {"hello.wav", "friend.wav"}) {
            // Registers both audio files at their storage paths as 1000 ms sounds so MediaPlayer
            // can prepare them.
            addSound(file(audio).getPath(), 1000);
        }
        return app;
    }

    /** Tells MediaPlayer that source holds a sound of duration ms. */
    public static void addSound(String source, int duration) {
        // The info is keyed by the source string, so it must match exactly the string the player
        // is later given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** Launches MainActivity and waits for the downloads that its start begins. */
    public static MainActivity start() throws Exception {
        prepareDevice();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits only for isLoading to clear; alerts posted later still need the caller to pump the
        // looper.
        waitFor(() -> !LastStatus.isLoading);
        return act;
    }

    /** In the stand-in's place, answers one request with the head of a file, then the connection drops. */
    public static void dropNextDownload() throws IOException {
        // Stops the server to free its port for a plain ServerSocket on the same host and port.
        server.stop();
        server = null;
        String[] hostPort = RuntimeEnvironment.getApplication().getString(R.string.author).split(":");
        // The host and port come from splitting R.string.author at the colon. The backlog of 1
        // allows the single expected connection.
        ServerSocket listener = new ServerSocket(Integer.parseInt(hostPort[1]), 1, InetAddress.getByName(hostPort[0]));
        new Thread(() -> {
            // try-with-resources closes both sockets after the one exchange.
            try (ServerSocket l = listener; Socket s = l.accept()) {
                // Only the request line is read before answering; the headers are left unread.
                new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                // The header promises 4096 bytes but only 1024 zero bytes follow, so the reader
                // keeps waiting for more.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 4096\r\n\r\n".getBytes());
                s.getOutputStream().write(new byte[1024]);
                Thread.sleep(300);
                // Linger on with timeout 0 makes the close at the end of the try send a reset,
                // which the client reports as "Connection reset".
                s.setSoLinger(true, 0);
            } catch (Exception ignored) {
            }
        }).start();
    }

    public static File file(String name) {
        // Path of a book file under external storage, whether or not the file exists.
        return new File(new File(Environment.getExternalStorageDirectory(), FOLDER_ROOT), name);
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network; the tests then expect the internet-required alerts and
        // toasts.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Waits for an alert other than previous and a progress dialog, and gives its message. */
    public static String awaitAlert(AlertDialog previous) throws InterruptedException {
        // ProgressDialog is an AlertDialog and may be the newest one, so it is skipped while
        // waiting.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The message of the newest alert at the moment the wait ended.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give about 10 s. Each round first runs what is queued on
        // the main looper, so callbacks posted by worker threads can make done true.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Throwing instead of returning makes the test fail at the wait that never ended.
        throw new AssertionError("timed out");
    }
}
