package com.privenex.screenshotblocker.ui;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment whose instance, and so its state and listeners, is kept across configuration
 * changes, its dialog shown again afterwards.
 */
public class PersistingDialogFragment extends DialogFragment {

    public PersistingDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Without this the retained dialog is dismissed when its view goes with the old activity.
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
