/*
 * Plays sounds from the raw resources through one MediaPlayer field, which is replaced on every
 * new sound while the old player is released. play and playList add a voice suffix to the name
 * before looking it up ("_wom" by default, or "_man"), and try the other suffix when
 * Resources.NotFoundException reaches them. playRaw uses the name or id as given. playList chains
 * files: it installs a completion listener that starts the next one, tracked by isPlaying and
 * currentFileNameIndex, which resetPlayList clears. The remaining methods forward to whichever
 * player is current.
 */
package zalletro.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import zalletro.R;

/**
 * This one use for play a sound that put it in a raw folder only.
 *
 */
public class SoundManager {

    private Context ctx;
    private String[] arrFileName;
    /**
     * Position in arrFileName of the file now playing; only resetPlayList sets it back to 0.
     */
    private int currentFileNameIndex = 0;
    private String maleOrfemale = "_wom";
    private MediaPlayer mp;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * Last name given to play(String), replayed by playWom and playMan.
     */
    private String tempFileName;
    /**
     * True while a list from playList runs; further playList calls are ignored until resetPlayList
     * clears it.
     */
    private boolean isPlaying = false;

    public SoundManager(Context ctx) {
        this.ctx = ctx;
        mp = new MediaPlayer();
    }

    public SoundManager(Context ctx, MediaPlayer.OnPreparedListener onPreparedListener) {
        this.ctx = ctx;
        this.onPreparedListener = onPreparedListener;
        mp = new MediaPlayer();
    }

    public void playRaw(final MediaPlayer.OnPreparedListener onPListener, final MediaPlayer.OnCompletionListener onCListener, String fileName) {
        try {
            // The name is resolved in raw without a voice suffix; getIdentifier gives 0 when
            // nothing matches.
            playRaw(onPListener, onCListener, Util.getResourceInRaw(ctx, fileName));
        } catch (Exception ex) {
            Util.toast(ex.getMessage(),ctx);
        }
    }

    public void playRaw(final MediaPlayer.OnPreparedListener onPListener, final MediaPlayer.OnCompletionListener onCListener, int resid) {
        try {
            // While the current player is playing, nothing is replaced and the caller only sees a
            // toast.
            if (mp != null && mp.isPlaying()) {
                Util.toast(R.string.soundPlaying, ctx);
            } else {
                // Unlike play(int), this does not call start; the listeners go on the new player
                // that replacePlayer installs.
                replacePlayer(resid);
                mp.setOnPreparedListener(onPListener);
                mp.setOnCompletionListener(onCListener);
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(),ctx);
        }
    }

    public void playList(final String... fileName) {
        if (!isPlaying) {
            arrFileName = fileName;
            if (arrFileName != null && arrFileName.length > 0) {
                isPlaying = true;
                // isPlaying turns false only through resetPlayList, which zeroes the index, so the
                // list starts at its first file.
                playList(arrFileName[currentFileNameIndex]);
            }
        }
    }

    private void playList(int resid) {
        try {
            replacePlayer(resid);
            // The listener is set after replacePlayer so that it lands on the new player; it is
            // what advances the chain.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (arrFileName != null && arrFileName.length > 0) {
                        // With three names, completions move the index to 1 and then 2, playing
                        // those files; the third completion makes it 3, equal to the length, so
                        // the list resets.
                        currentFileNameIndex++;
                        if (currentFileNameIndex < arrFileName.length) {
                            playList(arrFileName[currentFileNameIndex]);
                        } else if (currentFileNameIndex == arrFileName.length) {
                            resetPlayList();
                        }
                    }
                }
            });
            // MediaPlayer.create returns a player that is already prepared, so start can follow
            // directly.
            mp.start();
        } catch (Exception ex) {
            // A failure ends the list, so a later playList call can run again.
            resetPlayList();
            Util.toast(ex.getMessage(),ctx);
        }
    }

    /** Makes the player of resid, then releases the one that it replaces. */
    private void replacePlayer(int resid) {
        // mp is swapped before the release, so the field never points at a released player.
        MediaPlayer finished = mp;
        mp = MediaPlayer.create(ctx, resid);
        if (finished != null)
            finished.release();
    }

    private void resetPlayList() {
        currentFileNameIndex = 0;
        arrFileName = null;
        isPlaying = false;
    }

    private void playList(final String fileName) {
        try {
            try {
                // With the default suffix, "hello" is looked up as "hello_wom"; a
                // Resources.NotFoundException reaching this catch retries as "hello_man".
                playList(Util.getResourceInRaw(ctx, fileName + maleOrfemale));
            } catch (Resources.NotFoundException e) {
                // Any suffix other than "_man", including one set through setMaleOrfemale, falls
                // back to "_man"; "_man" falls back to "_wom".
                playList(Util.getResourceInRaw(ctx, fileName + (maleOrfemale.equalsIgnoreCase("_man") ? "_wom" : "_man")));
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(), ctx);
        }
    }

    public void play(String fileName) {
        // Stored before the lookup so that playWom and playMan can replay it even if the lookup
        // fails.
        tempFileName = fileName;
        try {
            try {
                play(Util.getResourceInRaw(ctx, fileName + maleOrfemale));
            } catch (Resources.NotFoundException e) {
                play(Util.getResourceInRaw(ctx, fileName + (maleOrfemale.equalsIgnoreCase("_man") ? "_wom" : "_man")));
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(),ctx);
        }
    }

    public void play(int resid) {
        try {
            // While a sound plays, the call only toasts and the new sound is dropped.
            if (mp.isPlaying()) {
                Util.toast(R.string.soundPlaying, ctx);
            } else {
                replacePlayer(resid);
                // A listener from the constructor or setOnPreparedListener is attached only when
                // one was set.
                if (onPreparedListener != null)
                    mp.setOnPreparedListener(onPreparedListener);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
                mp.start();
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(),ctx);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    /**
     * These controls act on whichever player is current at the time; release does not clear mp.
     */
    public void release() {
        mp.release();
    }

    public void stop() {
        mp.stop();
    }

    public void start() {
        mp.start();
    }

    public void pause() {
        mp.pause();
    }

    public int getDuration() {
        return mp.getDuration();
    }

    public int getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    public void seekTo(int i) {
        mp.seekTo(i);
    }

    public boolean isPlaying() {
        return mp.isPlaying();
    }

    public void playWom() {
        // The suffix change applies to all later play and playList lookups, not just this replay.
        // If play(String) was never called, tempFileName is null and the name looked up becomes
        // "null_wom".
        maleOrfemale = "_wom";
        play(tempFileName);
    }

    public void playMan() {
        maleOrfemale = "_man";
        play(tempFileName);
    }

    public String getMaleOrfemale() {
        return maleOrfemale;
    }

    public void setMaleOrfemale(String maleOrfemale) {
        this.maleOrfemale = maleOrfemale;
    }
}
