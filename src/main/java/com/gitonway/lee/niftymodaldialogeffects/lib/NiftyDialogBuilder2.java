/*
 * A modal dialog with a fixed layout: a title, two messages, two icons, four buttons and a custom
 * frame. Callers configure it through chained setters, and it animates in when shown. getInstance
 * hands out one shared instance and rebuilds it only when the caller passes a context that is not
 * equal to the previous one. Construction inflates one of three layout variants, chosen by a
 * content authority read through reflection. It then binds the child views and registers a show
 * listener that runs the chosen Effectstype animation on the root view. Dismissing hides all four
 * buttons again, so each showing must set button text anew, while title, messages, colors and
 * icons stay on the shared instance.
 */
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class NiftyDialogBuilder2 extends Dialog implements DialogInterface {

    private View mDialogView;
    private LinearLayout mLinearLayoutView;
    private RelativeLayout mRelativeLayoutView;
    private LinearLayout mLinearLayoutTopView;
    private FrameLayout mFrameLayoutCustomView;
    private LinearLayout mLinearLayoutMsgView;
    private ImageView mIcon;
    private ImageView mIcon1;
    private TextView mTitle;
    private TextView mMessage;
    private TextView mMessage1;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Button mButton4;


    private static int mOrientation = 1;
    /**
     * Cached dialog returned by getInstance; it carries every earlier setter call until a
     * different context replaces it.
     */
    private static NiftyDialogBuilder2 instance = null;


    /**
     * Field initializers run after Dialog's constructor returns and before init, so getContext()
     * already yields the constructor's context here.
     */
    private final int defTextColor = ContextCompat.getColor(getContext(), R.color.PRIMARY_TEXT);
    private final int defMsgColor = ContextCompat.getColor(getContext(), R.color.PRIMARY_TEXT);
    private final int defDialogColor = ContextCompat.getColor(getContext(), R.color.PRIMARY_COLOR);

    /**
     * Null means the show listener falls back to Slidetop and stores it here, so later showings
     * keep Slidetop unless withEffect changes it.
     */
    private Effectstype type = null;
    /**
     * -1 is the sentinel for keeping the animator's own duration; any other value passes through
     * Math.abs, so -300 becomes 300.
     */
    private int mDuration = -1;

    /**
     * Also governs taps on the root relative layout, which dismiss the dialog only while this is
     * true.
     */
    private boolean isCancelable = true;
    /**
     * Context of the most recent getInstance call, compared with equals to decide whether the
     * cached dialog can be reused.
     */
    private static Context tmpContext;

    public NiftyDialogBuilder2(Context context) {
        super(context);
        // init runs right after super so every view field is bound before any with or set call
        // touches it.
        init(context);
    }

    public NiftyDialogBuilder2(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Fullscreen flag, so the status bar is hidden while the dialog is up.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Orientation is read when onCreate runs: portrait wraps the content, any other
        // orientation makes the window fill the screen.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        window.setAttributes(lp);
    }

    /**
     * @return the shared dialog, recreated when the context changes
     */

    public static NiftyDialogBuilder2 getInstance(Context context) {
        // On the first call instance is null, so the short-circuit keeps tmpContext from being
        // dereferenced while still null; an equal context returns the old dialog with all its
        // earlier settings.
        if (instance == null || !tmpContext.equals(context)) {
            synchronized (NiftyDialogBuilder2.class) {
                if (instance == null || !tmpContext.equals(context)) {
                    // New dialogs always use the dialog_untran theme constructor.
                    instance = new NiftyDialogBuilder2(context, R.style.dialog_untran);
                }
            }
        }
        // Updated on every call, including reuse, so the next call compares against this context.
        tmpContext = context;
        return instance;
    }

    /* *
     * Reads the content authority by reflection.
     * @return the authority if it could be read, else a fallback marker.
     */
    private static String initAuthority() {
        // Any failure in the reflective chain, whether the class or field is absent or the field
        // is null, lands in the catch and returns the fallback marker, which matches none of the
        // names tested in init, so the default layout is used.
        String name = "";
        try {
            name = NiftyDialogBuilder2.class
                    .getClassLoader()
                    .loadClass("com.android.app.data.Authority")
                    .getDeclaredField("CONTENT_AUTHORITY")
                    .get(null).toString();
        } catch (Exception e) {
            e.getStackTrace();
            name = "something.went.wrong.if.this.is.used";
        }
        return name;
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // pick the layout variant for the app's authority
        if ((initAuthority().equals("com.milenor.stopwatch.calendarprovider")) || (initAuthority().equals("com.milenor.stopwatchpro.calendarprovider")))
            mDialogView = View.inflate(context, R.layout.dialog_layout2_b, null);
        else if ((initAuthority().equals("com.milenor.watch.calendarprovider")) || (initAuthority().equals("com.milenor.pedometer.calendarprovider")) || (initAuthority().equals("com.tyczj.extendedcalendarview.pro.calendarprovider")))
            mDialogView = View.inflate(context, R.layout.dialog_layout2_a, null);
        else
            mDialogView = View.inflate(context, R.layout.dialog_layout2, null);
        // Every layout variant must provide all of these ids, because the fields are used later
        // without null checks.
        mLinearLayoutView = (LinearLayout) mDialogView.findViewById(R.id.parentPanel);
        mRelativeLayoutView = (RelativeLayout) mDialogView.findViewById(R.id.main);
        mLinearLayoutTopView = (LinearLayout) mDialogView.findViewById(R.id.topPanel);
        mLinearLayoutMsgView = (LinearLayout) mDialogView.findViewById(R.id.contentPanel);
        mFrameLayoutCustomView = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        // The main message is centered while message1 is left aligned; these gravities override
        // whatever the layout sets.
        mMessage.setGravity(Gravity.CENTER);
        mMessage1 = (TextView) mDialogView.findViewById(R.id.message1);
        mMessage1.setGravity(Gravity.LEFT);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mIcon1 = (ImageView) mDialogView.findViewById(R.id.icon1);
        mButton1 = (Button) mDialogView.findViewById(R.id.button1);
        mButton2 = (Button) mDialogView.findViewById(R.id.button2);
        mButton3 = (Button) mDialogView.findViewById(R.id.button3);
        mButton4 = (Button) mDialogView.findViewById(R.id.button4);
        // The content view is set here, once per instance, so later setters change views that are
        // already attached.
        setContentView(mDialogView);

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The parent panel is forced visible on every show before the entrance animation
                // starts.
                mLinearLayoutView.setVisibility(View.VISIBLE);
                if (type == null) {
                    type = Effectstype.Slidetop;
                }
                start(type);
            }
        });


        // Taps on the root layout around the panel dismiss the dialog, but only while isCancelable
        // is true.
        mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCancelable) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Restores the resource colors captured at construction; setBackgroundColor replaces the panel
     * background outright, whereas withDialogColor tints the existing background drawable.
     */
    public void toDefault() {
        mTitle.setTextColor(defTextColor);
        mMessage.setTextColor(defMsgColor);
        mLinearLayoutView.setBackgroundColor(defDialogColor);
    }

    /**
     * Hides both icons; withIcon1 makes icon1 visible again, but withIcon only changes the image
     * and leaves visibility as it is.
     */
    public void toDefaultIcons() {
        mIcon.setVisibility(View.GONE);
        mIcon1.setVisibility(View.GONE);
    }


    /**
     * Only a null title hides the whole top panel; an empty string still shows it.
     */
    public NiftyDialogBuilder2 withTitle(CharSequence title) {
        toggleView(mLinearLayoutTopView, title);
        mTitle.setText(title);
        return this;
    }


    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for text it cannot parse.
     */
    public NiftyDialogBuilder2 withTitleColor(String colorString) {
        mTitle.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder2 withTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * An int id is autoboxed and never null, so this overload always shows the content panel; the
     * size is in sp units.
     */
    public NiftyDialogBuilder2 withMessage(int textResId, float fontSize) {
        toggleView(mLinearLayoutMsgView, textResId);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        mMessage.setText(textResId);
        return this;
    }

    /**
     * Unlike withMessage, this always makes message1 visible, even for null text.
     */
    public NiftyDialogBuilder2 withMessage1(CharSequence msg, float fontSize) {
        mMessage1.setVisibility(View.VISIBLE);
        mMessage1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        mMessage1.setText(msg);
        return this;
    }

    public NiftyDialogBuilder2 withMessage1Visibility(int visibility) {
        mMessage1.setVisibility(visibility);
        return this;
    }

    /**
     * A null msg hides the content panel, yet setText still runs with it.
     */
    public NiftyDialogBuilder2 withMessage(CharSequence msg, float fontSize) {
        toggleView(mLinearLayoutMsgView, msg);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        mMessage.setText(msg);
        return this;
    }

    public NiftyDialogBuilder2 withMessageColor(String colorString) {
        mMessage.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder2 withMessageColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    public NiftyDialogBuilder2 withMessage1Color(String colorString) {
        mMessage1.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder2 withMessage1Color(int color) {
        mMessage1.setTextColor(color);
        return this;
    }

    /**
     * API 23 added the context-free setTextAppearance; older releases need the deprecated overload
     * that takes a context.
     */
    @SuppressLint("NewApi")
    public NiftyDialogBuilder2 withMessageSize(Context context, int textAppearanceResId) {
        if (Build.VERSION.SDK_INT < 23) {
            //noinspection deprecation
            mMessage.setTextAppearance(context, textAppearanceResId);
        } else {
            mMessage.setTextAppearance(textAppearanceResId);
        }
        return this;
    }

    @SuppressLint("NewApi")
    public NiftyDialogBuilder2 withMessage1Size(Context context, int textAppearanceResId) {
        if (Build.VERSION.SDK_INT < 23) {
            //noinspection deprecation
            mMessage1.setTextAppearance(context, textAppearanceResId);
        } else {
            mMessage1.setTextAppearance(textAppearanceResId);
        }
        return this;
    }

    /**
     * Applies one typeface to the title, both messages and all four buttons in a single call.
     */
    public NiftyDialogBuilder2 withTypeface(Typeface typeface) {
        mMessage.setTypeface(typeface);
        mMessage1.setTypeface(typeface);
        mTitle.setTypeface(typeface);
        mButton1.setTypeface(typeface);
        mButton2.setTypeface(typeface);
        mButton3.setTypeface(typeface);
        mButton4.setTypeface(typeface);
        return this;
    }

    public NiftyDialogBuilder2 withDialogColor(String colorString) {
        // Tints the current background drawable through a ColorUtils filter, so the panel must
        // have a background drawable.
        mLinearLayoutView.getBackground().setColorFilter(ColorUtils.getColorFilter(Color.parseColor(colorString)));
        return this;
    }

    public NiftyDialogBuilder2 withDialogColor(int color) {
        mLinearLayoutView.getBackground().setColorFilter(ColorUtils.getColorFilter(color));
        return this;
    }

    public NiftyDialogBuilder2 withIcon(int drawableResId) {
        mIcon.setImageResource(drawableResId);
        return this;
    }
    public NiftyDialogBuilder2 withIcon1(int drawableResId) {
        mIcon1.setVisibility(View.VISIBLE);
        mIcon1.setImageResource(drawableResId);
        return this;
    }

    public NiftyDialogBuilder2 withIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    public NiftyDialogBuilder2 withIcon1(Drawable icon) {
        mIcon1.setVisibility(View.VISIBLE);
        mIcon1.setImageDrawable(icon);
        return this;
    }


    public NiftyDialogBuilder2 withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public NiftyDialogBuilder2 withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    /**
     * The same background resource goes to all four buttons; there is no per-button variant.
     */
    public NiftyDialogBuilder2 withButtonDrawable(int resid) {
        mButton1.setBackgroundResource(resid);
        mButton2.setBackgroundResource(resid);
        mButton3.setBackgroundResource(resid);
        mButton4.setBackgroundResource(resid);
        return this;
    }

    public NiftyDialogBuilder2 withButton1Text(CharSequence text) {
        // Buttons become visible only through these text setters, and dismiss hides them again.
        mButton1.setVisibility(View.VISIBLE);
        mButton1.setText(text);
        return this;
    }

    public NiftyDialogBuilder2 withButton1Color(String colorString) {
        mButton1.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder2 withButton2Color(String colorString) {
        mButton2.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder2 withButton3Color(String colorString) {
        mButton3.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder2 withButton4Color(String colorString) {
        mButton4.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder2 withButton1Color(int color) {
        mButton1.setTextColor(color);
        return this;
    }

    public NiftyDialogBuilder2 withButton2Color(int color) {
        mButton2.setTextColor(color);
        return this;
    }

    public NiftyDialogBuilder2 withButton3Color(int color) {
        mButton3.setTextColor(color);
        return this;
    }

    public NiftyDialogBuilder2 withButton4Color(int color) {
        mButton4.setTextColor(color);
        return this;
    }

    public NiftyDialogBuilder2 withButton2Text(CharSequence text) {
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(text);
        return this;
    }

    public NiftyDialogBuilder2 withButton3Text(CharSequence text) {
        mButton3.setVisibility(View.VISIBLE);
        mButton3.setText(text);

        return this;
    }

    public NiftyDialogBuilder2 withButton4Text(CharSequence text) {
        mButton4.setVisibility(View.VISIBLE);
        mButton4.setText(text);

        return this;
    }

    public NiftyDialogBuilder2 setButton1Click(View.OnClickListener click) {
        // The listener replaces any previous one; the buttons do not dismiss the dialog
        // themselves, so a listener must call dismiss if it should close.
        mButton1.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder2 setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder2 setButton3Click(View.OnClickListener click) {
        mButton3.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder2 setButton4Click(View.OnClickListener click) {
        mButton4.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder2 setCustomView(int resId, Context context) {
        // Inflated with the given context and no parent, then added as the only child, because any
        // previous children are removed first.
        View customView = View.inflate(context, resId, null);
        if (mFrameLayoutCustomView.getChildCount() > 0) {
            mFrameLayoutCustomView.removeAllViews();
        }
        mFrameLayoutCustomView.addView(customView);
        return this;
    }

    /**
     * The context argument is not used by this overload; the given view must not already have a
     * parent, or addView throws.
     */
    public NiftyDialogBuilder2 setCustomView(View view, Context context) {
        if (mFrameLayoutCustomView.getChildCount() > 0) {
            mFrameLayoutCustomView.removeAllViews();
        }
        mFrameLayoutCustomView.addView(view);
        return this;
    }

    public NiftyDialogBuilder2 isCancelableOnTouchOutside(boolean cancelable) {
        // Sets the same isCancelable flag as isCancelable(), so whichever of the two runs last
        // decides whether root taps dismiss.
        this.isCancelable = cancelable;
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }


    public NiftyDialogBuilder2 isCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        this.setCancelable(cancelable);
        return this;
    }

    /**
     * Only null hides the view; any non-null object, including an empty string, shows it.
     */
    private void toggleView(View view, Object obj) {
        if (obj == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // Only delegates; the entrance animation is started by the show listener registered in
        // init.
        super.show();
    }


    private void start(Effectstype type) {
        // Gets the animator from the effect type and animates the root relative layout, not the
        // inner panel.
        BaseEffects animator = type.getAnimator();
        if (mDuration != -1) {
            animator.setDuration(Math.abs(mDuration));
        }
        animator.start(mRelativeLayoutView);
    }

    @Override
    public void dismiss() {
        // Hides all four buttons after the base dismiss, so a reused instance starts its next
        // showing with no buttons until their text is set again.
        super.dismiss();
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);
        mButton3.setVisibility(View.GONE);
        mButton4.setVisibility(View.GONE);
    }
}
