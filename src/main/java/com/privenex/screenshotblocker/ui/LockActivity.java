/*
 * Shows a full-screen numeric keypad where the user enters a code, and closes with RESULT_OK only
 * when that code equals the password held in App.settings(). KeypadAdapter builds one KeyButton
 * per grid cell. Each digit click goes back through a weak reference to onDigitKeyClicked, which
 * appends the digit to the text in mDisplay. The backspace button trims that text by one
 * character. Both the validate button and the keyboard's Done action call onValidate, which on a
 * wrong code keeps the entered text and shows an error toast.
 */
package com.privenex.screenshotblocker.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.utils.UiUtil;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockActivity extends AppCompatActivity {
    public static String TAG = LockActivity.class.getSimpleName();

   private Context mContext;
   private Handler mUiHandler;
   static float ALPHA = 0.5f;
   /**
    * Opacity applied to the underline drawn beneath the display field.
    */
   static float ALPHA_LINE = 0.5f;
   static int MAX_DIGITS = 4;

   /**
    * Text field holding the digits typed so far; the keypad, backspace and validate paths all read
    * and rewrite its text.
    */
   EditText mDisplay;



    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the stored language to the wrapper before the base context is attached, so
        // resources this activity resolves later go through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, App.settings().getLanguage()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        // Window features must be requested before content is added, so this runs ahead of
        // setContentView; the fullscreen flag keeps the status bar hidden while the keypad shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;
        // Runs before super.onCreate and setContentView, so whatever it applies to this activity
        // is in place when the layout is inflated.
        UiUtil.applyTheme(this);




        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        init(savedInstanceState);

    }


    void init(Bundle savedInstanceState) {
        loadDefaults();

        mUiHandler = new Handler();

        setupView();
    }


    public void setupView() {
       ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        // Foreground colour shared by the display text, its underline, the backspace icon and,
        // through KeyButton.setup, the digit keys.
        int iconFgColor = ContextCompat.getColor(mContext, R.color.lockWidget_fc);
        findViewById(R.id.widget_root);
        mDisplay = findViewById(R.id.display);
        mDisplay.setTextColor(iconFgColor);
        // The keyboard's Done action validates just as the button does; other actions return false
        // so their default handling still runs.
        mDisplay.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onValidate();
                    return true;
                }
                return false;
            }
        });

        ImageButton backSpaceButton = findViewById(R.id.backspace);
        backSpaceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackspace();
            }

        });
        // An alpha of 1 keeps the tinted backspace icon fully opaque.
        Drawable bskIcon = tintForeground(mContext, R.drawable.ic_lock_widget_backspace, 1);
        backSpaceButton.setImageDrawable(bskIcon);


        View displayUnderline = findViewById(R.id.preview_underline);
        displayUnderline.setBackgroundColor(iconFgColor);
        ViewHelper.setViewAlpha(displayUnderline, ALPHA_LINE);

        Button validateButton = findViewById(R.id.validate);
        validateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onValidate();
            }
        });

       setupKeyPad();
    }


    private void setupKeyPad() {
        GridView gridview = findViewById(R.id.keypad);
        // The activity is passed both as the context for new buttons and as the target that digit
        // clicks are sent to.
        gridview.setAdapter(new KeypadAdapter(this, this));
   }


   private void onDigitKeyClicked(int digit) {
       addDigit(digit);
   }

   private void onValidate() {
       // Compares the whole displayed text with the stored password; a null stored password never
       // matches, so that case always ends in the toast. On a match the caller receives RESULT_OK
       // with an empty Intent and the activity finishes.
       String digits = mDisplay.getText().toString();
       String pass = App.settings().getPassword();
       if (digits.equals(pass))
       {
           Intent intent = new Intent();

           setResult(RESULT_OK,intent);
           finish();
       } else {
           MsgHelper.toast(mContext, R.string.msg_error_wrongPassword);
       }

   }

   /**
    * Drops the last character, so "1234" becomes "123"; on empty text it does nothing.
    */
   void onBackspace() {
        String str = mDisplay.getText().toString();
        if (!str.isEmpty()) {
            str = str.substring(0, str.length() -1);
            mDisplay.setText(str);
        }
   }


    void loadDefaults() {

    }


   /**
    * Appends the digit's decimal form to the current text, so "12" with digit 3 becomes "123";
    * setText then replaces the whole content.
    */
   void addDigit(int digit) {
       String displayStr = mDisplay.getText().toString();
       displayStr += digit;
       mDisplay.setText(displayStr);
   }

    /**
     * Round digit key: setup gives it an outlined circle that fills while pressed, and onMeasure
     * forces it square.
     */
    static class KeyButton extends Button {

        Context mContext;
        public KeyButton(Context context) {
            super(context);
            mContext = context;
        }


        /**
         * Called only for non-blank keys; blank cells skip it and stay invisible. The normal state
         * is a transparent oval with a 1dp foreground outline, the pressed state an oval filled
         * with the foreground colour at 35% alpha.
         */
        public void setup() {

            setGravity(Gravity.CENTER);
            setTextAppearance(mContext, android.R.style.TextAppearance_Medium);

            int fgColor = ContextCompat.getColor(getContext(), R.color.lockWidget_fc);
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(Color.TRANSPARENT);
            normalDrawable.setShape(GradientDrawable.OVAL);
            normalDrawable.setStroke(DisplayHelper.dpToPx(mContext, 1),
                    fgColor);

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(GraphicsHelper.setColorAlpha(fgColor, 0.35f));
            pressedDrawable.setShape(GradientDrawable.OVAL);

            StateListDrawable drawable = GraphicsHelper.createSelector(normalDrawable, pressedDrawable);
            ViewHelper.setBackground(this,drawable );

            setTextColor(fgColor);


        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Example: a cell 120px wide and 90px high gives 90x90, while width 120 with height 0
            // gives 120x120.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);

            int size;

            if (w > 0 && h > 0) {
                // both are set, sets both to min in order to not distort shape
                size = LangHelper.min(w, h);
            }else {
                // if one is zero, sets both to max in order to display
                size = LangHelper.max(w, h);
            }

            int widthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);

            // Both specs are EXACTLY the same size, so the button is always measured square.
            super.onMeasure(widthSpec, heightSpec);

        }
    }

    /**
     * Feeds twelve key labels to the keypad grid; it holds the activity only weakly, so the
     * adapter alone does not keep the activity reachable.
     */
    static class KeypadAdapter extends BaseAdapter {

        WeakReference<LockActivity> mOuterPtr;
            private Context mContext;

            List<String> mKeys;

            public KeypadAdapter(Context c, LockActivity outer) {
                mContext = c;
                mOuterPtr = new WeakReference<LockActivity>(outer);
                mKeys = new ArrayList<>();

                // Digits 1 to 9, then blank, 0, blank; blank labels become invisible buttons,
                // which still occupy their cell so every other key keeps its position.
                String[] keys = {
                        "1", "2","3",
                        "4", "5","6",
                        "7", "8","9",
                        "", "0", "",
                };

                mKeys.addAll(Arrays.asList(keys));

            }

            public int getCount() {
                return mKeys.size();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return 0;
            }

            // create a key button for each item referenced by the Adapter
            public View getView(int position, View convertView, ViewGroup parent) {

                LockActivity outer = mOuterPtr.get();
                String item = mKeys.get(position);


                KeyButton keyButton;
                // a new button unless a recycled one was built for the same kind of key, blank or digit
                if (convertView == null || ((String) convertView.getTag()).isEmpty() != item.isEmpty()) {
                    // A recycled view's tag is always a String here, because every bind below sets
                    // it to the label.
                    keyButton = new KeyButton(outer);

                    if (item.isEmpty()) {
                        keyButton.setVisibility(View.INVISIBLE);
                    } else {
                        keyButton.setup();
                        keyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The digit is read from the tag at click time rather than
                                // captured here, so a recycled button reports the label it was
                                // last bound to.
                                mOuterPtr.get().onDigitKeyClicked(LangHelper.toInt((String) v.getTag()));
                            }
                        });
                    }
                } else {
                    keyButton = (KeyButton) convertView;
                }

                // Re-tagging on every bind keeps both the click listener and the recycle check
                // above in step with this position's label.
                keyButton.setTag(item);
                if (item.equals(KEY_NEXT)) {
                    keyButton.setText(item);
                }
                keyButton.setText(item);



                return keyButton;
            }

    static String KEY_PREV = "\u276E";
    static String KEY_NEXT = "\u276F";


}

    public Drawable tintForeground(Context context, int drawableId, float alpha) {

        // Loads the resource drawable and hands it to the overload below.
        return tintForeground(ContextCompat.getDrawable(context, drawableId), alpha);

    }

    public Drawable tintForeground(Drawable drawable, float alpha) {
        // Tints with the lock widget foreground colour first, then applies the given alpha to the
        // tinted result.
        Drawable tintedDrawable = UiUtil.tintIcon(drawable, ContextCompat.getColor(mContext, R.color.lockWidget_fc));
        tintedDrawable = UiUtil.setAlpha(tintedDrawable, alpha);
        return tintedDrawable;

    }



}
