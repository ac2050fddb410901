/*
 * Single Robolectric run that starts MainActivity through TestApp.start and prints the toolbar
 * title, each drawer entry, the page label, the image size, the progress text and the toast count
 * with the last toast. It asserts nothing, so it fails only if start, a view lookup or a cast
 * throws.
 */
package bibe.vn.familyfriend5;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: MainActivity under Robolectric against the stand-in server; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity act = TestApp.start();
        System.out.println("Title: " + ((Toolbar) act.findViewById(R.id.toolbar)).getTitle());
        Menu drawer = ((NavigationView) act.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }
        System.out.println("Page: " + ((TextView) act.findViewById(R.id.tvPageID)).getText());
        BitmapDrawable page = (BitmapDrawable) ((ImageView) act.findViewById(R.id.ivPage)).getDrawable();
        // With no drawable the output is "none"; a drawable of another Drawable type would make
        // the cast throw.
        System.out.println("Image: " + (page == null ? "none" : page.getBitmap().getWidth() + " x " + page.getBitmap().getHeight()));
        TextView progress = act.findViewById(R.id.tvProgress);
        // A progress view that isn't VISIBLE prints "hidden" instead of its leftover text.
        System.out.println("Progress: " + (progress.getVisibility() == View.VISIBLE ? progress.getText() : "hidden"));
        // Counts every toast the application has shown since setup, then prints the newest one's
        // text.
        System.out.println("Toasts: " + shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size()
                + ", the last: " + ShadowToast.getTextOfLatestToast());
    }
}
