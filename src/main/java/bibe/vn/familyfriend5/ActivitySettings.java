/*
 * Screen that holds only its layout: onCreate calls the superclass first, as AppCompatActivity
 * requires, and then sets R.layout.activity_settings.
 */
package bibe.vn.familyfriend5;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The screen that the Settings menu opens; the app gives it nothing to set yet.
 */
public class ActivitySettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
