/*
 * Host activity that shows one fragment, chosen by the KEY_FRAGMENT int extra. Locale and theme
 * are applied before super.onCreate so that the inflated layout picks them up. A missing or
 * non-positive id finishes the activity at once. Otherwise the toolbar gets an up arrow that acts
 * like back, and the chosen fragment replaces the content container.
 */
package com.privenex.screenshield.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.privenex.screenshield.App;
import com.privenex.screenshield.prefs.SettingsFragment;
import com.privenex.screenshield.utils.UiUtil;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.AppHelper;

public class FragmentWrapperActivity extends AppCompatActivity {

    public static String TAG = FragmentWrapperActivity.class.getSimpleName();


    public static String KEY_FRAGMENT = "keyFragment";

    /**
     * These Integer constants are compared with the int id through auto-unboxing.
     */
    public static Integer FRAGMENT_SETTINGS = 1;
    public static Integer FRAGMENT_ABOUT = 2;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = getApplicationContext();

        AppHelper.setLocale(mContext, App.settings().getLanguage());

        UiUtil.applyTheme(this);

        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_fragment_wrapper);

        Intent intent = getIntent();
        // The default of 0 means no fragment was requested.
        int fragmentId = intent.getIntExtra(KEY_FRAGMENT, 0);
        if(fragmentId > 0) {
            setupActionbar();
            loadFragment(fragmentId);
        }
        else{
            finish();
        }


    }

    private void setupActionbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        actionbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });
    }

    /**
     * FRAGMENT_SETTINGS maps to SettingsFragment; any other positive id gets a plain, empty
     * Fragment.
     */
    private void loadFragment(int fragmentId){
        Fragment fragment, frag;
        frag = new Fragment();

        if(fragmentId == FRAGMENT_SETTINGS)
            frag = new SettingsFragment();

        fragment = frag;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The container id comes from taflib's R, so activity_fragment_wrapper must contain a view
        // with that id.
        fragmentTransaction.replace(com.privenex.taflib.R.id.content, fragment).commit();

    }
}
