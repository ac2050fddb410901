/*
 * Shows an interactive book one page image at a time, plays the audio linked to tapped regions of
 * the page, and downloads missing pages, audio and the book database from the host named by the
 * author string. onCreate sets up the local tables, asks the server for a database update at most
 * once a day, fills the drawer with the table of contents and shows the current page. A tap is
 * mapped into bitmap pixels, marked in red and matched against the page's coordinate rectangles to
 * pick the audio. Any missing file goes through loadFile and the LoadServerData task, which allow
 * only one download at a time through the static LastStatus flags. When a download ends, the task
 * reloads the database, menu and page or shows the server's message.
 */
package bibe.vn.familyfriend5;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bibe.vn.dao.AudioDAO;
import bibe.vn.dao.ContentDAO;
import bibe.vn.dao.CoordinateDAO;
import bibe.vn.dao.PageDAO;
import bibe.vn.entities.Audio;
import bibe.vn.entities.Content;
import bibe.vn.entities.Coordinate;
import bibe.vn.entities.LastStatus;
import bibe.vn.entities.Page;

import zalletro.auth.Authority;
import zalletro.auth.IAuthorization;
import zalletro.dao.DatabaseDAO;
import zalletro.dialog.AlertDialogManager;
import zalletro.dialog.DialogManager;
import zalletro.entity.ActiveGuideLine;
import zalletro.entity.UpdateStatus;
import zalletro.util.AudioPlayer;
import zalletro.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String FOLDER_ROOT = "SampleAuthor/FamilyFriend5";
    /**
     * 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB; below this much usable space onCreate
     * shows a dialog that exits the app.
     */
    private static final long FOLDER_MINIMUM = 10485760L;
    private static final String TABLE_AUDIO = "audio";
    private static final String TABLE_COORDINATE = "coordinate";
    private static final String TABLE_PAGE = "page";
    private static final String TABLE_CONTENT = "content";
    private static final int NAV_GROUP = 0;
    private static final String NORMAL_PAGE_CHAR = "P. ";
    private static final String OUT_OF_MEMORY = "Out Of Memory Error ";
    /**
     * Exact response body that executeOnDownFinish treats as a request to start the payment flow.
     */
    private static final String REQUIRE_ACTIVE = "RequireActive";
    private static final String MESSAGE_PERCENT = " %";

    private Handler handler = new Handler();
    private ImageView iv;
    /**
     * Id of the highest page, read in loadContent; it stays 0 when the content table is empty, and
     * then the next button always refuses to move.
     */
    private int lastPageId;
    private TextView tvCoordinate, tvPageId,  tvProgress;
    private AudioPlayer auP;
    /**
     * Bitmap of the shown page; the touch listener draws tap marks into it, so it must be decoded
     * as mutable.
     */
    private Bitmap bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Runs before the layout and table setup; its boolean result is ignored here, unlike
            // in executeOnDownFinish.
            Util.restoreDB(this, FOLDER_ROOT);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            // The hardware volume keys then adjust the music stream that page audio plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            iv = findViewById(R.id.ivPage);
            tvCoordinate = findViewById(R.id.tvCoordinate);
            tvPageId = findViewById(R.id.tvPageID);
            tvProgress = findViewById(R.id.tvProgress);

            if (!Util.isStorageAvailable()) {
                // Posted rather than shown at once, so the dialog opens after onCreate returns;
                // setup carries on meanwhile, and both dialogs may end up queued.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogManager.showPositiveDialog(R.string.sdcard_require, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                System.exit(0);
                            }
                        }, MainActivity.this);
                    }
                });
            }
            if (Util.getUsableSpace() < FOLDER_MINIMUM) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogManager.showPositiveDialog(R.string.sdcard_not_enough, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                System.exit(0);
                            }
                        }, MainActivity.this);
                    }
                });
            }

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            auP = AudioPlayer.getInstance(getApplicationContext());

            //init database
            String sql0 = "create table " + TABLE_AUDIO + " (id integer primary key AUTOINCREMENT, fileName text);";
            String sql1 = "create table " + TABLE_COORDINATE + " (id integer primary key AUTOINCREMENT, xOne real not null, yOne real not null, xTwo real not null, yTwo real not null, pageID integer, audioID integer);";
            String sql2 = "create table " + TABLE_PAGE + " (id integer primary key AUTOINCREMENT, ImageFileName text not null);";
            String sql3 = "create table " + TABLE_CONTENT + " (id integer primary key AUTOINCREMENT, Name text, pageID integer);";
            // init receives the create statements for the four tables; coordinate rows link a
            // rectangle on a page to an audio id, and content rows link a menu entry to a page.
            UpdateStatus updateS = DatabaseDAO.getInstance().init(this, sql0, sql1, sql2, sql3).getUpdateStatus();

            // The server is asked at most once per calendar day: checkDate is set to today right
            // after the request, whether or not a download actually started or later succeeds.
            if (Util.getCurrentDate().equals(updateS.getCheckDate()) == false) {
                loadDatabaseFile(updateS.getUpdateDate());
                updateS.setCheckDate(Util.getCurrentDate());
                DatabaseDAO.getInstance().setUpdateCode(updateS);
            }

            // The menu and lastPageId come first, then the touch listener, then the page for
            // LastStatus.pageId, which is static and so survives activity recreation.
            loadContent();
            setIvTouchListener();
            getLastCustomNonConfigurationInstance();
            loadPaper();
            changeActionBarTitle(getText(R.string.author));

        } catch (Exception ex) {
            // Any failure above ends setup at that step with only a toast, and the later steps are
            // skipped.
            Util.toast(ex.getMessage(), this);
        }
    }

    private void loadDatabaseFile(String updatedDate) {
        try {
            // No request is made while another download runs or without a connection, and since
            // checkDate is still updated, the next try comes on a later day.
            if (LastStatus.isLoading == false && Util.isOnline(this)) {
                String params = getUrlParams();
                // With no stored update date, a fixed default path segment is sent in its place.
                String localServer = updatedDate == null ? "16Dec1979" : updatedDate;
                String urlDB = "http://" + getString(R.string.author) + "/LoadAppData/InteractiveBook/" + localServer + "/moreInfo?" + params + "&activeCode=12345";
                // The database response is written to a file named after the package inside the
                // book folder; executeOnDownFinish then calls restoreDB.
                new LoadServerData().execute(new String[]{urlDB, Util.getBindPathFile(FOLDER_ROOT,getPackageName())});
            }
        } catch (Exception e) {
            Util.toast(e.getMessage(), this);
        }
    }

    private String getUrlParams() throws UnsupportedEncodingException {
        // Each key and value is URL-encoded as UTF-8, so model names with spaces stay intact;
        // location and email are appended only when Util returns non-null values for them.
        String params = URLEncoder.encode("deviceID", "UTF-8") + "=" + URLEncoder.encode(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8") + "&"
                + URLEncoder.encode("deviceName", "UTF-8") + "=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&"
                + URLEncoder.encode("packageName", "UTF-8") + "=" + URLEncoder.encode(getPackageName(), "UTF-8");
        if (Util.getUserCountry(this) != null)
            params += "&" + URLEncoder.encode("location", "UTF-8") + "=" + URLEncoder.encode(Util.getUserCountry(this), "UTF-8");
        if (Util.getEmail(this) != null)
            params += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(Util.getEmail(this), "UTF-8");
        return params;
    }

    private void loadContent() {
        try {
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            SparseArray<Content> ctns = new ContentDAO().getContents();
            navigationView.getMenu().removeGroup(NAV_GROUP);    //a restored book's contents replace the old
            if(ctns.size()!=0) {       //day la truong hop lan dau chua co tep csdl default
                for (int i = 0; i < ctns.size(); i++) {
                    // Each menu item's id is the content row id, which onNavigationItemSelected
                    // uses to look the row up again.
                    navigationView.getMenu().add(NAV_GROUP, ctns.get(i).getId(), Menu.NONE, ctns.get(i).getName());
                }
                lastPageId = new PageDAO().getLastPage().getId();
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(), this);
        }
    }

    private void loadPaper() {
        // Reads the row for the static current page; a row without an image file name leaves the
        // view untouched.
        Page page = new PageDAO().getPage(LastStatus.pageId);
        if (page.getImageFileName() != null) {
            tvPageId.setText(NORMAL_PAGE_CHAR + LastStatus.pageId);
            String pathNfile = Util.getBindPathFile(FOLDER_ROOT,page.getImageFileName());
            // A missing file triggers a download instead; the page appears once the download
            // finishes, because executeOnDownFinish calls loadPaper again.
            if (pathNfile.isEmpty() == false && new File(pathNfile).exists()) {
                try {
                    // The old page bitmap is released before the next is decoded, so two full
                    // pages are not held at once.
                    if (iv.getDrawable() != null && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                        ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                        iv.setImageDrawable(null);      //the recycled picture can't be drawn or marked again
                        bm = null;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    bm = BitmapFactory.decodeFile(pathNfile, options);
                    
                    // A file that exists but will not decode is deleted, unless it is the one
                    // being downloaded, so the next loadPaper call fetches it anew.
                    if (bm == null) {
                        if (LastStatus.loadingId != LastStatus.pageId) {      //khong co file, xoa roi goi tai lai
                            new File(pathNfile).delete();
                        }
                    }
                    else
                        iv.setImageBitmap(bm);
                } catch (OutOfMemoryError e) {
                    // Large page images can exhaust the heap; the error is reported, and by then
                    // the previous image has already been removed from the view.
                    Util.toast(OUT_OF_MEMORY + pathNfile, this);
                }
            } else
                loadFile(page.getImageFileName(), LastStatus.pageId);
        }
    }

    private void loadFile(String fileName, int id) {
        try {
            //tai ve khong duoc chong cheo, tai duoc file nay thi ko tai file khac
            if (LastStatus.isLoading == false) {
                // loadingId is recorded before the online check, so it stays set even when offline
                // and no download starts; only onPostExecute resets it to 0. It holds page ids and
                // audio ids alike.
                LastStatus.loadingId = id;
                if (Util.isOnline(this)) {
                    String params = getUrlParams();
                    // The stored active code goes into the query string, unlike the fixed code
                    // sent with the database request.
                    String activeCode = DatabaseDAO.getInstance().getActiveCode("0");
                    String urlDB = "http://" + getString(R.string.author) + "/LoadAppData/InteractiveBook/" + fileName + "/moreInfo?" + params + "&activeCode=" + activeCode;
                    // The file is saved under the same name it has in the page or audio table,
                    // which is where later exists() checks look for it.
                    new LoadServerData().execute(new String[]{urlDB, Util.getBindPathFile(FOLDER_ROOT,fileName)});
                } else
                    Util.toast(R.string.alert_internet_require, this);
            }
        } catch (Exception e) {
            Util.toast(e.getMessage(), this);
        }
    }

    private void setIvTouchListener(){
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift is handled, but every event still hides a finished progress
                // message and is consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The inverted image matrix maps view coordinates to bitmap pixels:
                        // values[0] and values[4] are the scales, values[2] and values[5] the
                        // translations. E.g. a page drawn at half size with a 40 px left margin
                        // gives an inverse scale of 2 and a translation of −80, so a tap at view x
                        // 140 becomes 140 × 2 − 80 = 200.
                        Matrix inverse = new Matrix();
                        iv.getImageMatrix().invert(inverse);
                        float[] values = new float[9];
                        inverse.getValues(values);
                        float x = event.getX() * values[0] + values[2];
                        float y = event.getY() * values[4] + values[5];
                        if (bm != null) {
                            // Draws a red X with arms of 7 pixels. For each offset i, the four
                            // points are set only when x ± i and y ± i all lie inside the bitmap,
                            // so near an edge the X is cut short: a tap at x 3 draws only offsets
                            // 0 to 3.
                            for (int i = 0; i < 7; i++) {
                                if (!(((x - i) < 0) || ((y - i) < 0) || ((i + x) >= bm.getWidth())
                                        || ((i + y) >= bm.getHeight()))) {
                                    bm.setPixel((int) x + i, (int) y + i, Color.RED);
                                    bm.setPixel((int) x - i, (int) y - i, Color.RED);
                                    bm.setPixel((int) x - i, (int) y + i, Color.RED);
                                    bm.setPixel((int) x + i, (int) y - i, Color.RED);
                                }
                            }
                            iv.setImageBitmap(bm);
                        }
                        tvCoordinate.setText("UP - x: " + x + " y: " + y);
                        // The coordinates are in bitmap pixels, the same space the coordinate
                        // table's rectangles are compared in.
                        controlPlay(x, y);
                        break;
                }
                hideProgress();
                return true;
            }
        });
    }

    private void controlPlay(float x, float y) {
        try {
            // Every rectangle on the current page is tested. Bounds are exclusive, so a tap
            // exactly on an edge plays nothing, while overlapping rectangles each start their
            // audio.
            SparseArray<Coordinate> coOrA = new CoordinateDAO().getCoordinates(LastStatus.pageId);
            for (int i = 0; i < coOrA.size(); i++) {
                Coordinate coOr = coOrA.get(i);
                if (coOr.getX1() < x && x < coOr.getX2()
                        && coOr.getY1() < y && y < coOr.getY2()) {  //kiem tra nam trong khoang X va nam trong khoang Y
                    playAudio(coOr.getAudioId());
                }
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(), this);
        }
    }

    private void playAudio(int audID) {
        final Audio aud = new AudioDAO().getAudio(audID);
        // Playback starts only once the asynchronous preparation is done; completion needs no
        // action.
        MediaPlayer.OnPreparedListener onPL = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        };

        MediaPlayer.OnCompletionListener onCL = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        };

        // An audio row with no file name only produces a message.
        if (aud.getFileName() == null) {
            Util.toast("File audio is not defined", getApplicationContext());
        } else {
            String pathNfile = Util.getBindPathFile(FOLDER_ROOT,aud.getFileName());
            // A file that exists but is still being downloaded (loadingId equals this audio id) is
            // not played; the loadFile call then does nothing while isLoading is set.
            if (pathNfile.isEmpty() == false && new File(pathNfile).exists() && LastStatus.loadingId != audID) {
                auP.playSDCard(onPL, onCL, pathNfile);
            } else {
                loadFile(aud.getFileName(), audID);
            }
        }
    }

    @Override
    protected void onPause() {
        // Audio stops once the activity leaves the foreground.
        auP.stop();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only otherwise leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // LastStatus has only static fields, so the page and download state outlive a
        // configuration change whatever this object holds.
        return new LastStatus();
    }

    private void lockScreenOrientation() {
        // Pins the current orientation, so a rotation cannot recreate the activity while a
        // download is updating its views.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void unlockScreenOrientation() {
        // Returns orientation control to the sensor once the download message is hidden.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu); //menu:back, next, option
        return true;
    }

    public void changeActionBarTitle(CharSequence title) {
        try {
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        } catch (Exception ex) {
            Util.toast(ex.getMessage(), getApplication());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, ActivitySettings.class));
                break;
            case R.id.action_next:
                // Next steps forward and steps back again if it goes past lastPageId. E.g. with
                // lastPageId 5 on page 5, pageId becomes 6, 5 < 6, so the toast shows and pageId
                // returns to 5.
                LastStatus.pageId++;
                if (lastPageId < LastStatus.pageId) {
                    Util.toast("The last page", getApplication());
                    LastStatus.pageId--;
                } else {
                    loadPaper();
                }
                break;
            case R.id.action_back:
                // Back never goes below page 1, undoing the decrement the same way.
                LastStatus.pageId--;
                if (LastStatus.pageId < 1) {
                    Util.toast("The first page", getApplication());
                    LastStatus.pageId++;
                } else {
                    loadPaper();
                }
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            ContentDAO ctnDAO = new ContentDAO();
            // The menu item id is the content row id set in loadContent, and that row names the
            // page to open.
            Content ctn = ctnDAO.getContent(item.getItemId());
            LastStatus.pageId = ctn.getPage();
            loadPaper();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception ex) {
            Util.toast(ex.getMessage(), getApplication());
        }
        return true;
    }

    /**
     * Downloads one URL to one file off the main thread; execute takes the URL and then the
     * destination path. The result is null on success or a message string, and onPostExecute
     * passes it to executeOnDownFinish.
     */
    private class LoadServerData extends AsyncTask<String, Integer, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work starts, which blocks further
            // loadFile and loadDatabaseFile requests.
            LastStatus.isLoading = true;
            showProgress();
            updateProgress(0);
        }

        @Override
        protected Object doInBackground(String... urls) {
            // Default result, returned if the download throws past its own handler.
            Object o = false;
            try {
                o = downFileFromUrl(urls[0], urls[1]);
            } catch (Exception e) {
                Util.toast(e.getMessage(), getApplicationContext());
            }
            return o;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Object obj) {
            try {
                // The flags are cleared before executeOnDownFinish, so its loadPaper can decode
                // the new file and hideProgress, which requires isLoading to be false, can hide
                // the message.
                LastStatus.isLoading = false;
                LastStatus.loadingId = 0;
                executeOnDownFinish(obj);
            } catch (Exception e) {
                Util.toast(e.getMessage(), getApplicationContext());
            }
        }

        private String downFileFromUrl(String url, String pathNFile) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL urlNA = new URL(url);
                connection = (HttpURLConnection) urlNA.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                input = connection.getInputStream();
                // An HTML reply is a server message rather than a file, and its body becomes the
                // result: for example the activation marker or an empty string.
                if(connection.getContentType()!=null  && connection.getContentType().contains("text/html")){
                    return readString(input);
                }
                // A missing length (−1) or zero stops the download, because progress is computed
                // as a fraction of it.
                int fileLength = connection.getContentLength();
                if (fileLength <= 0) {
                    return "Content Length is " + fileLength;
                }
                // download the file
                output = new FileOutputStream(pathNFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The long total keeps the multiplication from overflowing an int; e.g. 524288
                    // of 1048576 bytes gives 50.
                    publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
            } catch (Exception e) {
                // The file is deleted only if this call had opened it, so a failure before opening
                // leaves any earlier copy in place.
                if (output != null)
                    new File(pathNFile).delete();       //a part of the file is no download
                return e.getMessage();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            // null signals a complete file.
            return null;
        }

        /**
         * Fetches a URL and returns its body as UTF-8 text, with a 15 s connect timeout and a 10 s
         * read timeout.
         */
        private String downloadUrl(String myurl) throws IOException {
            InputStream is = null;
            try {
                URL url = new URL(myurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                conn.getResponseCode();
                is = conn.getInputStream();
                return readString(is);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }

        /**
         * Decodes the stream as UTF-8 one character at a time until end of stream, then closes the
         * reader and, with it, the stream.
         */
        public String readString(InputStream stream) throws IOException {
            Reader reader = new InputStreamReader(stream, "UTF-8");
            StringBuilder sb = new StringBuilder();
            int data = reader.read();
            while(data != -1){
                char dataChar = (char) data;
                sb.append(dataChar);
                data = reader.read();
            }
            reader.close();
            return sb.toString();
        }
    }

    private void showProgress() {
        lockScreenOrientation();
        // Only a hidden view is made visible and raised, while the orientation is locked on every
        // call.
        if (tvProgress.getVisibility() == View.GONE) {
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.bringToFront();          //visible thi moi dc nam tren dau
        }
    }

    private void updateProgress(Integer per) {
        try {
            // The text is the localized loading label followed by the percent; e.g. 42 becomes the
            // label, then "42 %".
            tvProgress.setText(getText(R.string.loading).toString() + per + MESSAGE_PERCENT);
        } catch (Exception e) {
            Util.toast(e.getMessage(), getApplicationContext());
        }
    }

    private void hideProgress() {
        // While a download runs the view is never hidden, and a message left by a failed download
        // stays until the next touch.
        if (tvProgress.getVisibility() == View.VISIBLE && LastStatus.isLoading == false) {
            tvProgress.setVisibility(View.GONE);
            unlockScreenOrientation();
        }
    }

    private void executeOnDownFinish(Object obj){
        if(obj == null){ //khong loi
            // On success the database is restored and, if that works, the menu is rebuilt; the
            // page is reloaded either way, which shows a just-downloaded image.
            if(Util.restoreDB(this, FOLDER_ROOT))
                loadContent();
            loadPaper();                                    //EndOK
            hideProgress();
        }
        else if(obj.equals(REQUIRE_ACTIVE)){
            // The activation marker starts the payment flow for data id "0", the same id whose
            // active code loadFile sends.
            forceBuyTrack("0");
            hideProgress();
        }
        else if(obj.equals("")){
            // An empty reply just hides the progress view.
            hideProgress();
        }
        else{//la thong bao
            // Any other result, such as an HTTP error text, replaces the progress text and stays
            // until hideProgress runs on the next touch.
            tvProgress.setText(obj.toString());
        }
    }

    private void forceBuyTrack(String dataId) {
        // Payment needs a connection; when offline, a dialog is posted instead.
        if (Util.isOnline(this))
            processPay(dataId);
        else
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialogManager.showDialog(R.string.alert_internet_require, MainActivity.this);
                }
            });
    }

    private void processPay(final String dataId) {
        final Authority aut = new Authority(this);
        // Only forceAction does anything: it receives an ActiveGuideLine whose guide line, numeric
        // id and key message, together with dataId, fill the pay dialog.
        aut.getActiveGuide(new IAuthorization() {
            @Override
            public void checkActiveCode(String userInput, String dataId) {
            }

            @Override
            public void checkActiveStatus(String userInput) {
            }

            @Override
            public void forceAction(Object obj) {
                ActiveGuideLine agl = (ActiveGuideLine) obj;
                DialogManager diaMng = new DialogManager(MainActivity.this);
                diaMng.showPayDialog(aut, agl.getGuideLine(), agl.getNumId(), agl.getKeyMessage(), dataId);
            }
        });
    }
}
