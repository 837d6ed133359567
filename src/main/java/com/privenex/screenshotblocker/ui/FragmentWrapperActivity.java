/*
 * Hosts one screen, chosen by an integer extra, inside an activity with its own toolbar. The base
 * context is first wrapped with the language from App settings. The theme is applied before
 * super.onCreate so the views pick it up. A missing or non-positive KEY_FRAGMENT closes the
 * activity at once. Otherwise the toolbar gets an up arrow that acts as the back button, and
 * loadFragment receives the id.
 */
package com.privenex.screenshotblocker.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.prefs.SettingsFragment;
import com.privenex.screenshotblocker.utils.UiUtil;
import com.privenex.taflib.helpers.LocaleContextWrapper;

public class FragmentWrapperActivity extends AppCompatActivity {
    public static String KEY_FRAGMENT ="keyFragment";
    public static String TAG = "FragmentWrapperActivity";
    /**
     * Values for the KEY_FRAGMENT extra; 0 is the default when the extra is absent and means no
     * screen.
     */
    public static Integer FRAGMENT_SETTINGS = 1;
    public static Integer FRAGMENT_ABOUT = 2;
    private Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // Must run before super.onCreate, because the theme has to be in place before the window
        // and its views are created.
        UiUtil.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);

        int fragmentId = getIntent().getIntExtra(KEY_FRAGMENT, 0);
        if(fragmentId > 0){
            setupActionbar();
            loadFragment(fragmentId);
        }
        else{
            this.finish();
        }
    }


    private void setupActionbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // enable the back arrow button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Set the title
        actionBar.setTitle(getResources().getString(R.string.app_name));

        // Support back Button click events
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow behaves exactly like the system back button.
                onBackPressed();
            }
        });
    }

    /**
     * FRAGMENT_SETTINGS maps to SettingsFragment; any other positive id gets a plain, empty
     * Fragment.
     */
    private void loadFragment(int fragmentId) {
        Fragment fragment = new Fragment();

        if (fragmentId == FRAGMENT_SETTINGS)
            fragment = new SettingsFragment();

        // The container id comes from taflib's R, so activity_fragment_wrapper must contain a view
        // with that id.
        getSupportFragmentManager().beginTransaction()
                .replace(com.privenex.taflib.R.id.content, fragment).commit();
    }




}
