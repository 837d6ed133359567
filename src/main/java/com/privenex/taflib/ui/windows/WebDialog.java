package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog that shows a page in a WebView: an asset of the app (SRC_TYPE_ASSET) or an address
 * (SRC_TYPE_URL).
 */
public class WebDialog extends DialogFragment {
    public static String TAG = "WebDialog";

    public static int SRC_TYPE_URL = 0;
    public static int SRC_TYPE_ASSET = 1;

    private static String KEY_TITLE = "title";
    private static String KEY_URL = "url";
    private static String KEY_SRC_TYPE = "srcType";

    public WebDialog() {
    }

    public WebDialog(Context context, String title, String url, int srcType) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        args.putInt(KEY_SRC_TYPE, srcType);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String url = args.getString(KEY_URL);
        if (args.getInt(KEY_SRC_TYPE) == SRC_TYPE_ASSET) {
            url = "file:///android_asset/" + url;
        }

        WebView webView = new WebView(requireActivity());
        webView.loadUrl(url);

        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }
}
