/*
 * Full-screen PIN screen that returns RESULT_OK when the typed code equals the stored password.
 * onCreate makes the window full-screen with no title, applies the theme and inflates
 * activity_lock. setupView then wires the display field, backspace, validate button and keypad.
 * KeypadAdapter fills a GridView with KeyButton keys, and each key click reaches onDigitKeyClicked
 * through a weak reference, which appends the digit to the EditText. A wrong code shows a toast
 * and keeps the screen open.
 */
package com.privenex.screenshield.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privenex.screenshield.App;
import com.privenex.screenshield.utils.UiUtil;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockActivity extends AppCompatActivity {
    public static String TAG = LockActivity.class.getSimpleName();

    static float ALPHA = .5f;
    static float ALPHA_LINE = .5f;

    static int MAX_DIGITS = 4;

    EditText  mDisplay;

    private Handler mUiHandler;

    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        LogHelper.log(TAG, "onCreate");
        // Window features must be requested before any content is set, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = getApplicationContext();

        // The theme is applied before super.onCreate so that it takes effect for the views
        // inflated afterwards.
        UiUtil.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        init(savedInstanceState);
    }

    void loadDefaults(){

    }

    void init(Bundle savedInstanceState){
        loadDefaults();
        mUiHandler = new Handler();

        setupView();

    }

    public  void setupView(){
        LayoutParams paramsFill = new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);

        int fc =  ContextCompat.getColor(mContext,R.color.lockWidget_fc);

        View widgetRootLayout = findViewById(R.id.widget_root);

        mDisplay = (EditText)findViewById(R.id.display);
        mDisplay.setTextColor(fc);
        // The keyboard's Done action validates just like the button; returning true marks the
        // action as handled.
        mDisplay.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean res = false;
                if (actionId == EditorInfo.IME_ACTION_DONE ) {
                    onValidate();
                    res = true;
                }
                return res;
            }
        });


        ImageButton backspaceBtn = (ImageButton)findViewById(R.id.backspace);
        backspaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackspace();
            }
        });

        // Tints the backspace icon with the lock foreground colour; an alpha of 1 keeps it fully
        // opaque.
        backspaceBtn.setImageDrawable(tintForeground(mContext, R.drawable.ic_lock_widget_backspace , 1));
        View underline = findViewById(R.id.preview_underline);
        underline.setBackgroundColor(fc);
        // The underline shares the foreground colour at half opacity.
        ViewHelper.setViewAlpha(underline, ALPHA_LINE);

        Button validateBtn = (Button)findViewById(R.id.validate);
        validateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onValidate();
            }
        });

        setupKeyPad();

    }

    private void setupKeyPad(){

        GridView keypad = (GridView) findViewById(R.id.keypad);
        final KeypadAdapter keypadAdapter = new KeypadAdapter(this, this);
        keypad.setAdapter(keypadAdapter);

    }


    private void onDigitKeyClicked(int digit){
        addDigit(digit);

    }

    private void onValidate(){

        // Compares the exact strings; if getPassword returns null, equals gives false and the
        // toast is shown.
        if(mDisplay.getText().toString().equals(App.settings().getPassword())){
            // The caller gets RESULT_OK with an empty intent; leaving any other way keeps the
            // default RESULT_CANCELED.
            setResult(RESULT_OK, new Intent());
            finish();
        }
        else{
            MsgHelper.toast(mContext ,R.string.msg_error_wrongPassword);
        }
    }

    /**
     * Drops the last character; on empty text nothing changes.
     */
    void onBackspace(){
        String text = mDisplay.getText().toString();
        if(!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            mDisplay.setText(text);
        }
    }

    /**
     * Appends the digit's decimal text, so "12" plus 3 becomes "123"; no length limit is applied
     * here.
     */
    void addDigit(int digit){
        String password = mDisplay.getText().toString();
        mDisplay.setText(password+digit);
    }

    /**
     * Declared static, and holds the activity only through a WeakReference, so the adapter does
     * not keep the activity alive.
     */
    static class KeypadAdapter extends BaseAdapter {
        private Context mContext;

        static String KEY_NEXT = "❯";
        static String KEY_PREV = "❮";


        WeakReference <LockActivity>mOuterPtr;

        List<String> mKeys;



        public KeypadAdapter(Context c , LockActivity ctx) {
            mContext = c;
            mOuterPtr = new WeakReference<>(ctx);


            mKeys = new ArrayList<>();
            // Twelve keys in phone-pad order: 1 to 9, a blank, 0, and a blank. The blanks at
            // positions 9 and 11 become invisible placeholders.
            mKeys.addAll(Arrays.asList(new String[]{"1", "2", "3", "4", "5",
                    "6", "7", "8", "9", "", "0", ""}));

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            KeyButton button;
            final LockActivity ctx = mOuterPtr.get();
            String key = mKeys.get(position);


            // A recycled button built for a blank key cannot serve a digit, nor the reverse.
            if (convertView == null || ((String) convertView.getTag()).isEmpty() != key.isEmpty()) {
                button = new KeyButton(ctx);
                // Only non-empty keys get styling and a click listener. The listener reads back
                // the key string stored as the view's tag and converts it with LangHelper.toInt.
                if(!key.isEmpty()) {
                    button.setup();
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOuterPtr.get().onDigitKeyClicked(LangHelper.toInt((String)view.getTag()));
                        }
                    });
                }
                else{
                   button.setVisibility(View.INVISIBLE);
                }
            } else {
                button = (KeyButton)convertView;
            }

            // The tag is set on every bind, so a recycled button reports the key for its current
            // position.
            button.setTag(key);
            if(key.equals(KEY_NEXT)){

                button.setText(key);
            }

            button.setText(key);
            return button;
        }

    }


    /**
     * Loads the icon resource and tints it with the lock foreground colour at the given alpha.
     */
    public Drawable tintForeground(Context context, int iconRes, float alpha){
        return tintForeground(ContextCompat.getDrawable(context, iconRes), alpha);
    }

    public Drawable tintForeground(Drawable icon, float alpha){
        int fc =  ContextCompat.getColor(mContext,R.color.lockWidget_fc);
        icon = UiUtil.tintIcon(icon, fc);
        icon = UiUtil.setAlpha(icon, alpha);
        return icon;
    }


    /**
     * Round key button: a transparent oval with a 1dp outline normally, and filled with the
     * foreground colour at 35% when pressed. onMeasure keeps it square.
     */
    static class KeyButton extends Button{
        Context mContext;

        public KeyButton(Context context){
            super(context);
            mContext = context;
        }

        public  void setup(){
            setGravity(Gravity.CENTER);
            setTextAppearance(mContext, android.R.style.TextAppearance_Medium);

            int fc =  ContextCompat.getColor(getContext() ,R.color.lockWidget_fc);
            GradientDrawable drawableNormal = new GradientDrawable();
            drawableNormal.setColor(Color.TRANSPARENT);
            drawableNormal.setShape(GradientDrawable.OVAL);
            drawableNormal.setStroke(DisplayHelper.dpToPx(mContext, 1), fc);

            GradientDrawable drawablePressed  = new GradientDrawable();
            drawablePressed.setColor(GraphicsHelper.setColorAlpha(fc, .35F));
            drawablePressed.setShape(GradientDrawable.OVAL);

            ViewHelper.setBackground(this
                    , GraphicsHelper.createSelector( drawableNormal, drawablePressed));

            setTextColor(fc);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With width 300 and height 200, both positive, the key measures 200x200. If the
            // height is 0, as under an unspecified spec, a width of 300 gives 300x300.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // respect aspect ratio
            int desiredMeasure;
            if (width > 0 && height > 0) {
                // if the view has been assigned bounds, use the smallest
                desiredMeasure = (Integer) LangHelper.min(new Integer[]{width, height});
            }
            else {
                // otherwise use the largest
                desiredMeasure = (Integer) LangHelper.max(new Integer[]{width, height});
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(desiredMeasure, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(desiredMeasure, MeasureSpec.EXACTLY));
        }
    }

}
