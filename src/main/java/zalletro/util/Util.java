/*
 * Static helpers used across the app: toasts, resource-id lookup by name, screen size and
 * orientation, external-storage folders and files, an XML pull parser over a file, account and
 * country lookups, and a database restore. The storage helpers all go through getExStorageDir,
 * which creates the folder under external storage when it is missing. restoreDB builds on
 * getPathNFile and keeps the activation codes across the file copy.
 */
package zalletro.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.Display;
import android.widget.Toast;

import zalletro.R;
import zalletro.dao.DatabaseDAO;
import zalletro.entity.ActiveStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Util {

    public static void gotoMainDomain(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + activity.getString(R.string.author))));
        } catch (ActivityNotFoundException e) {
            toast("Can not open the Browser", activity);
        }
    }

	/**
	 * Returns false both when there is no active network and when one exists but is not connected.
	 */
	public static Boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

    /**
     * Posts the toast to the UI thread, so callers on worker threads may use it. Passing an
     * Activity selects this overload over the Context one, as restoreDB does.
     */
    public static void toast(final String message, final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, message, Toast.LENGTH_LONG).show();
            }
        });
    }

	/**
	 * Shows the toast on the calling thread, which needs a Looper, such as the main thread.
	 */
	public static void toast(final String message, final Context ctx) {
		Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}

    public static void toast(int resId, final Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * The result lies in 0 to max-1, so max 3 gives 0, 1 or 2; a max of 0 or less makes nextInt
     * throw IllegalArgumentException.
     */
    public static int getRandomNum(int max) {
        return (new Random()).nextInt(max);
    }

    public static int getResourceByID(Context context, String fileName) {
        return getResourceID(context, "id", fileName);
    }

    public static int getResourceInRaw(Context context, String fileName) {
        return getResourceID(context, "raw", fileName);
    }

    public static int getResourceInLayout(Context context, String fileName) {
        return getResourceID(context, "layout", fileName);
    }

    /**
     * Builds a fully qualified name such as "<package>:raw/hello_wom", so the type and package
     * arguments can be null; getIdentifier returns 0 when nothing matches.
     */
    private static int getResourceID(Context context, String folder, String fileName) {
        return context.getResources().getIdentifier(
                context.getPackageName() + ":" + folder + "/" + fileName, null, null);
    }

    /**
     * Takes the larger side whatever the orientation, so a 1080 by 1920 display gives 1920, and
     * getMinScreenSize gives 1080.
     */
    public static int getMaxScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return Math.max(display.getWidth(), display.getHeight());
    }

    public static int getMinScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return Math.min(display.getWidth(), display.getHeight());
    }

    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int x, y;
        // Below HONEYCOMB_MR2 the Display width and height getters are used; from that level on,
        // getSize fills a Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            x = display.getWidth();
            y = display.getHeight();
        } else {
            Point size = new Point();
            display.getSize(size);
            x = size.x;
            y = size.y;
        }
        return x;
    }

    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int x, y;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            x = display.getWidth();
            y = display.getHeight();
        } else {
            Point size = new Point();
            display.getSize(size);
            x = size.x;
            y = size.y;
        }
        return y;
    }

    /**
     * Reads the current configuration, so the answer changes when the device rotates.
     */
    public static boolean isPortraitMode(Context ctx) {
        return ctx.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isTablet(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.isTablet);
    }

    public static File getExStorageDir(String foderName) {
        // Folder under external storage, created if missing
        File path = new File(Environment.getExternalStorageDirectory(), foderName);
        // The result of mkdirs is not checked; the File is returned either way.
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    /**
     * Returns the absolute path even when the file does not exist, whereas getPathNFile returns an
     * empty string in that case.
     */
    public static String getBindPathFile(String foderName, String fileName) {
        File path = getExStorageDir(foderName);
        File f = new File(path, fileName);
        return f.getAbsolutePath();
    }

    public static String getPathNFile(String foderName, String fileName) {
        File path = getExStorageDir(foderName);
        File f = new File(path, fileName);
        // The empty string marks a missing file; restoreDB tests for it with isEmpty.
        return f.exists() ? f.getAbsolutePath() : "";
    }

    public static File getFile(String foderName, String fileName) {
        File path = getExStorageDir(foderName);
        return new File(path, fileName);
    }

    /**
     * Any failure, such as a missing file or a parser setup error, yields null instead of an
     * exception.
     */
    public static XmlPullParser getXmlPull(String pathNFile) {
        try {
            File file = new File(pathNFile);
            // The stream is left open because the parser reads from it after this method returns.
            FileInputStream fis = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fis, Constant.ENCODE);
            return parser;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isStorageAvailable() {
        String state = Environment.getExternalStorageState();
        boolean flg = false;
        // Read-only media also counts as available, so true does not promise that writes will
        // work.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // WE can read and write the media
            flg = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            flg = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            flg = false;
        }
        return flg;
    }

    public static long getUsableSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static String getCurrentDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        // Returns the name of the first account of type "com.google", or null when there is none.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }

    public static String getUserCountry(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String simCountry = tm.getSimCountryIso();
        // Only two-letter codes are accepted, lowered with Locale.US, so "US" becomes "us".
        if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
            return simCountry.toLowerCase(Locale.US);
        }
        else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
            String networkCountry = tm.getNetworkCountryIso();
            if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                return networkCountry.toLowerCase(Locale.US);
            }
        }
        return null;
    }

    /**
     * Restores the app database from a backup file named after the package in the given external
     * folder, keeping the current activation codes. Returns true only after the copy, the delete
     * and the rewrite all finish. Returns false when no backup exists or when anything throws, in
     * which case the error message is toasted.
     */
    public static boolean restoreDB(Activity act, String foderName){
        try {
            String inFileName = Util.getPathNFile(foderName, act.getPackageName());
            if (!inFileName.isEmpty()) {
                // The activation codes are read before the copy, because the copy overwrites the
                // database file that holds them.
                DatabaseDAO dbDao = DatabaseDAO.getInstance().init(act);
                SparseArray<ActiveStatus> astArr = dbDao.getActiveCode();
                // The target is the database file named after the package; the try block closes
                // both streams even when the copy fails.
                String outFileName = act.getDatabasePath(act.getPackageName()).getPath();
                //Open the backup file as the input stream
                try (FileInputStream fis = new FileInputStream(inFileName);
                     //Open the app database as the output stream
                     OutputStream output = new FileOutputStream(outFileName)) {
                    byte[] buffer = new byte[1024];
                    //transfer bytes from the inputfile to the outputfile
                    int length;
                    // read returns -1 at end of file, which ends the loop; each chunk is written
                    // with its real length, so a 2500-byte file goes as 1024, 1024 and 452.
                    while ((length = fis.read(buffer)) > 0)
                        output.write(buffer, 0, length);
                    output.flush();
                }
                // The success toast comes before the delete and the rewrite, so a failure there
                // adds an error toast and the method returns false.
                Util.toast("Restore successful", act);
                // The backup is removed once copied, so a second call finds no file and returns
                // false.
                new File(inFileName).delete();

                // Writes each saved code and status back into the restored database.
                for (int i = 0; i < astArr.size(); i++) {
                    dbDao.setActiveCode(astArr.get(i).getActiveCode(), astArr.get(i).getActiveStatus());
                }

                return true;
            }
        } catch (Exception ex) {
            Util.toast(ex.getMessage(), act);
        }
        return false;
    }
}
