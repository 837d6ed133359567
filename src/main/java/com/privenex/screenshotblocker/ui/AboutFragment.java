/*
 * Shows the About screen with the app version, upgrade, rating, contact, legal notices, privacy
 * consent and social links. onCreate stores the hosting activity as the context and turns on the
 * options menu. onCreateView inflates the layout and wires every control in initView.
 * onActivityCreated sets the toolbar title once the activity exists. Click handlers hand off to
 * helpers for the store page, email feedback and URLs. The host activity is cast to MainActivity
 * for upgrades and to AppController for consent, so it must be both.
 */
package com.privenex.screenshotblocker.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.AppController;
import com.privenex.screenshotblocker.MainActivity;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.ad.ConsentManager;
import com.privenex.screenshotblocker.pro.ProHelper;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.FeedbackHelper;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.ui.windows.WebDialog;

public class AboutFragment extends Fragment {

    public static String TAG = "AboutFragment";
    /**
     * Holds the hosting activity from onCreate; every listener in initView uses it as its Context.
     */
    private Context mContext;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.log(TAG, "onCreate");
        mContext = getActivity();

        init();
	}

	private void init() {
        setHasOptionsMenu(true);
    }


    /**
     * The title is set here rather than in onCreate because the support action bar belongs to the
     * activity and is read only after the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set the toolbar title
        ((AppCompatActivity)getActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.uiAbout_windowTitle));
    }

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        initView(rootView);

        return rootView;
	 }



    // add the fragment menu items to the shared main activity menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // hide the other option menu items from another fragment's menu
        menu.setGroupVisible(R.id.main_menu_group, false);

        // add this fragment's menu items to mix in with other fragments menus
        inflater.inflate(R.menu.menu_about, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();


        return super.onOptionsItemSelected(item);
    }


    private void initView(View rootView){
        TextView tvTitle = rootView.findViewById(R.id.app_title);
        Button rate = rootView.findViewById(R.id.rate);
        Button contactUs = rootView.findViewById(R.id.contact_us);
        Button legalNotices = rootView.findViewById(R.id.show_legal_notices);
        TextView versionTV = rootView.findViewById(R.id.tv_version);
        ImageView ivFacebook = rootView.findViewById(R.id.social_facebook);
        ImageView ivGPlus = rootView.findViewById(R.id.social_gplus);
        ImageView ivTwitter = rootView.findViewById(R.id.social_twitter);

        Button btnUpgrade= rootView.findViewById(R.id.upgrade);


        // The version name gets a "v" prefix; for example, 1.2 is shown as v1.2.
        versionTV.setText("v" + AppHelper.getVersionName(mContext));

        // init the consent button click event.
        setupPrivacySetting(rootView);

        // Pro users never see the upgrade button. Its listener is still attached below, but a GONE
        // view cannot be clicked.
        if(App.isPro()){
            btnUpgrade.setVisibility(View.GONE);
        }



        // The upgrade is delegated to the host activity's upgrader, so this cast requires a
        // MainActivity as host.
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).getUpgrader().upgrade();
            }
        });

        // facebook
        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each social icon opens a fixed profile address through IntentHelper, using
                // mContext.
                IntentHelper.openURL(mContext, "www.facebook.com/examplevendor");
            }
        });

        // g+
        ivGPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.openURL(mContext, "plus.google.com/000000000000000000000");
            }
        });

        // twitter
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.openURL(mContext, "twitter.com/examplevendor");
            }
        });

        // rate app
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketHelper.showProductPage(mContext);
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The feedback email goes to App.VENDOR_EMAIL, using the app title that ProHelper
                // returns for this context.
                FeedbackHelper.showSendEmailView(mContext, App.VENDOR_EMAIL,
                        ProHelper.getAppTitle(mContext));
            }
        });

        legalNotices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegalNotices();
            }
        });
    }



    /**
     * Loads licenses.html from the app assets into a WebDialog. The dialog is shown only while the
     * fragment still has an activity, since getFragmentManager needs a host.
     */
    private void showLegalNotices() {
        String title = ResHelper.getResString(mContext, R.string.uiAbout_action_legalNotices);
        WebDialog dialog = new WebDialog(mContext, title, "licenses.html", WebDialog.SRC_TYPE_ASSET);
        if(getActivity() != null) {
            dialog.show(getFragmentManager());
        }
    }

    /**
     * The consent button is hidden for Pro users and when no consent is required, but its listener
     * is always set. A click resets the stored consent and recreates the activity, so it starts
     * over with the consent state cleared.
     */
    private void setupPrivacySetting(View rootView) {
        Button consentButton = rootView.findViewById(R.id.gdpr);
        // The host must be an AppController to reach the ad helper's ConsentManager; the click
        // listener below captures this effectively final local.
        ConsentManager consentManager = ((AppController)getActivity()).adHelper().getConsentManager();

        if(App.isPro() || !consentManager.isConsentRequired()){
            consentButton.setVisibility(View.GONE);
        }
        consentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentManager.reset();
                getActivity().recreate();
            }
        });
    }


}
