/*
 * A process-wide MediaPlayer subclass. getInstance lazily creates one shared instance, and every
 * call also overwrites the static Context used for error toasts. playSDCard loads a local file
 * path with a blocking prepare. playURL instead prepares a stream asynchronously and will not
 * reload while the player is playing. Both methods act on the shared instance rather than on this,
 * and report any exception as a toast.
 */
package zalletro.util;

import android.content.Context;
import android.media.MediaPlayer;

import zalletro.R;

import java.io.File;

/**
 * If Application need use single instance only we implement by singleton pattern.
 *
 */
public class AudioPlayer extends MediaPlayer {

    private static Context ctx;
    private static volatile AudioPlayer deInstance;

    /**
     * Double-checked locking: the volatile read skips the lock once the instance exists, and the
     * synchronized recheck stops two threads from building two instances.
     */
    public static AudioPlayer getInstance(Context ct) {
        // The context is replaced on every call, so later toasts use the most recent caller's
        // context.
        ctx = ct;
        if (deInstance == null) {
            synchronized (AudioPlayer.class) {
                if (deInstance == null) {
                    deInstance = new AudioPlayer();
                }
            }
        }
        return deInstance;
    }

    public void playSDCard(final OnPreparedListener onPListener, final OnCompletionListener onCListener, String pathNfile) {
        try {
            if (deInstance != null) {
                // reset returns the shared player to idle, so a new data source can be set
                // whatever it held before.
                deInstance.reset();
                deInstance.setDataSource(pathNfile);
                deInstance.prepare();
                if (deInstance == null) {
                    new File(pathNfile).delete();
                    Util.toast(R.string.errorFile,ctx);
                } else {
                    deInstance.setOnPreparedListener(onPListener);
                    deInstance.setOnCompletionListener(onCListener);
                }
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(),ctx);
        }
    }

    public void playURL(final OnPreparedListener onPListener, final OnCompletionListener onCListener, String URL) {
        try {
            // While a sound plays, the call only toasts and the new URL is dropped.
            if (deInstance!= null && deInstance.isPlaying()) {
                Util.toast(R.string.soundPlaying, ctx);
            } else {
                deInstance.reset();
                deInstance.setDataSource(URL);
                // prepareAsync returns at once; the caller learns through onPListener when the
                // stream is ready, since nothing here starts playback.
                deInstance.prepareAsync();
                deInstance.setOnPreparedListener(onPListener);
                deInstance.setOnCompletionListener(onCListener);
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(),ctx);
        }
    }

}
