/*
 * About screen with version info and action buttons. onCreate stores the application context and
 * turns on the options menu. onActivityCreated sets the action bar title, so the host must be an
 * AppCompatActivity with a support action bar. onCreateView inflates fragment_about, and initView
 * wires the version label, the upgrade button (hidden for pro users), social links, rating,
 * feedback email and the legal notices dialog. Most clicks are passed to taflib helpers together
 * with the stored application context.
 */
package com.privenex.screenshield.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.screenshield.App;
import com.privenex.screenshield.MainActivity;
import com.privenex.screenshield.pro.ProHelper;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.FeedbackHelper;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.ui.windows.WebDialog;

public class AboutFragment extends Fragment {

    public static String TAG = AboutFragment.class.getSimpleName();

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogHelper.log(TAG, "onCreate");
        // The click handlers later pass this application context, not the activity, to the
        // helpers.
        mContext = getActivity().getApplicationContext();

        init();
    }


    private void init(){
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Casts the host to AppCompatActivity and uses its support action bar; another host type,
        // or a missing bar, fails here.
        ActionBar actionBar = ( (AppCompatActivity)getActivity()).getSupportActionBar();
        String title = getResources().getString(R.string.uiAbout_windowTitle);
        actionBar.setTitle(title);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the host's main menu group while this screen is shown, then adds the about menu
        // items.
        menu.setGroupVisible(R.id.main_menu_group, false);
        inflater.inflate(R.menu.menu_about, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    private void initView(View rootView){
        TextView title = (TextView) rootView.findViewById(R.id.app_title);

        Button rateBtn = (Button) rootView.findViewById(R.id.rate);

        Button contactBtn = (Button) rootView.findViewById(R.id.contact_us);

        Button legalNoticesBtn = (Button) rootView.findViewById(R.id.show_legal_notices);


        TextView versionTv = (TextView) rootView.findViewById(R.id.tv_version);

        ImageView fbIv = (ImageView) rootView.findViewById(R.id.social_facebook);
        ImageView gplusIv = (ImageView) rootView.findViewById(R.id.social_gplus);
        ImageView twitterIv = (ImageView) rootView.findViewById(R.id.social_twitter);

        Button upgradeBtn = (Button) rootView.findViewById(R.id.upgrade);

        // A version name of 1.2 is shown as "v1.2".
        String txt = "v"+ AppHelper.getVersionName(mContext);
        versionTv.setText(txt);

        // Pro users never see the upgrade button, so its listener can only fire for other users.
        if(App.isPro()){
            upgradeBtn.setVisibility(View.GONE);
        }

        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            // The upgrade click casts the host to MainActivity and uses its upgrader, so this
            // button works only under MainActivity.
            public void onClick(View view) {
                ((MainActivity)getActivity()).getUpgrader().upgrade();
            }
        });

        fbIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentHelper.openURL(mContext,"www.facebook.com/sampledev");
            }
        });


        gplusIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentHelper.openURL(mContext,"plus.google.com/100000000000000000000");
            }
        });

        twitterIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentHelper.openURL(mContext,"twitter.com/sampledev");
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the app's product page in the market.
                MarketHelper.showProductPage(mContext);

            }
        });


        contactBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The email is prefilled with the vendor address and the app title from ProHelper.
                FeedbackHelper.showSendEmailView(mContext,
                        App.VENDOR_EMAIL, ProHelper.getAppTitle(mContext));
            }
        });

        legalNoticesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLegalNotices();
            }
        });
    }


    /**
     * Shows the bundled licenses.html asset in a WebDialog. It is shown only while the fragment is
     * attached, because getFragmentManager needs a host.
     */
    private void showLegalNotices(){
        String title = ResHelper.getResString(mContext, R.string.uiAbout_action_legalNotices);

        String url = "licenses.html";
        WebDialog dialog = new WebDialog(mContext ,title, url, WebDialog.SRC_TYPE_ASSET);
        if(getActivity() != null)
            dialog.show( getFragmentManager());
    }
}
