/*
 * Help dialog, built as an AlertDialog that shows the dialog_help layout with a title, a help icon
 * and one Close button. onCreateDialog reads mTheme, so setTheme has to be called before the
 * dialog is shown.
 */
package com.privenex.screenshield.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.privenex.taflib.R;

public class HelpDialog extends PersistingDialogFragment {
	private int mTheme;

	public HelpDialog(){
		super(); 
	}

	public void setTheme(int theme){
		mTheme = theme;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If setTheme was never called, mTheme is 0, and AlertDialog.Builder then uses the
		// context's default alert dialog theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme );
		builder.setIcon(R.drawable.ic_help_mini);
		
		//use the layout inflater to get our view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(com.privenex.screenshotblocker.R.layout.dialog_help, null);
        
		//set our view
		builder.setView( view );
		builder.setTitle(com.privenex.screenshotblocker.R.string.uiHelp_dialogTitle);
		// The listener does nothing, because the negative button closes the dialog on its own.
		builder.setNegativeButton(com.privenex.screenshotblocker.R.string.close, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			
		});

 	    return builder.create();
	}

	
}
