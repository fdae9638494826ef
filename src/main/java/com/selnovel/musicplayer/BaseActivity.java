package com.selnovel.musicplayer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.ImageView;

import com.util.CommonUtil;
import com.util.Preference;

/**
 * Base of every screen. Subclasses call setContentView before super.onCreate, so the views below
 * are found in the subclass's layout. The toolbar becomes the support action bar, the saved skin
 * is restored, and "Keep screen awake" is applied on every resume.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected ImageView mThemeImageView;
    /**
     * Null when the layout has no tabs; the skin's palette colour is then only given to the
     * toolbar.
     */
    protected TabLayout mTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mThemeImageView = (ImageView) findViewById(R.id.themeImageView);
        mTableLayout = (TabLayout) findViewById(R.id.tabs);

        // The path is saved only after a skin loaded once, so before any choice nothing is
        // applied.
        String skinImagePath = Preference.getString("changeSkinImagePath", this);
        if (skinImagePath != null) {
            CommonUtil.getBitmapFromImagePath(this, skinImagePath, mThemeImageView, mToolbar,
                    mTableLayout, Preference.getBoolean("isChangeSkinImagePathFromLocal", this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set from the Settings screen; screens already open pick up a change when they resume.
        if (Preference.getBoolean("isScreenAwake", this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
