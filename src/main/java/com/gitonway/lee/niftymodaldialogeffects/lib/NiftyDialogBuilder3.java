/*
 * Builds and shows a reusable modal dialog whose title, four message lines, two icons, four
 * buttons and optional custom view are filled in through chained setters that each return the same
 * dialog. The constructors inflate one of two layouts and look up the child views once; the
 * setters then only change those views or the stored effect and duration. On show, a listener
 * reveals the parent panel and runs the chosen entrance animation on the outer layout, falling
 * back to Slidetop. getInstance hands out one shared dialog per context, and dismiss hides all
 * four buttons, so each use must set button text again.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

public class NiftyDialogBuilder3 extends Dialog implements DialogInterface {

	/**
	 * Effect for the next show; if left null it becomes Slidetop on the first show and then stays
	 * Slidetop until withEffect changes it.
	 */
	private Effectstype type=null;//Dialog的显示效果
	private LinearLayout mLinearLayoutView;//整个窗口的LinearLayout
	private RelativeLayout mRelativeLayoutView;//外层的RelativeLayout
	private LinearLayout mLinearLayoutTopView;//顶部显示内容的LinearLayout
	private LinearLayout mLinearLayoutMsgView;//中间显示内容的LinearLayout
	/**
	 * Holds at most one child, because both setCustomView overloads clear it before adding.
	 */
	private FrameLayout mFrameLayoutCustomView;//自定义布局的FrameLayout
	private View mDialogView;//整个对话框的View

	private TextView mTitle;
	private TextView mMessage;
	private TextView mMessage1;
	private TextView mMessage2;
	private TextView mMessage3;
	private ImageView mIcon;
	private ImageView mIcon1;
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private Button mButton4;
	/**
	 * Field initializers run after the Dialog constructor and before init, so getContext() is
	 * already set here; toDefault restores these three colors.
	 */
	private final int defTextColor = ContextCompat.getColor(getContext(),R.color.PRIMARY_TEXT);
	private final int defMsgColor = ContextCompat.getColor(getContext(),R.color.PRIMARY_TEXT);
	private final int defDialogColor = ContextCompat.getColor(getContext(),R.color.PRIMARY_COLOR);
	/**
	 * -1 keeps the effect's own duration; any other value is applied as its absolute value in
	 * start, so -700 becomes 700.
	 */
	private int mDuration = -1;
	/**
	 * Checked by the outer-layout tap handler; both isCancelable and isCancelableOnTouchOutside
	 * write it, so the later call wins.
	 */
	private boolean isCancelable = true;
	/**
	 * Shared dialog and the context it was last requested with; getInstance compares the two to
	 * decide whether to build a new dialog.
	 */
	private static NiftyDialogBuilder3 instance;
	private static Context tmpContext;
	private static int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	public NiftyDialogBuilder3(Context context) {
		super(context);
		init(context);
	}

	public NiftyDialogBuilder3(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        WindowManager.LayoutParams params = getWindow().getAttributes();
		// Any orientation other than portrait, landscape included, takes the else branch and makes
		// the window fill the screen instead of wrapping its content.
		if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		getWindow().setAttributes(params);

	}

	/**
	 * On the first call instance is null, so the || short-circuits before tmpContext, still null,
	 * is dereferenced. The inner repeat of the test serves a thread that waited on the lock. The
	 * context is recorded on every path, so alternating calls with contexts A, B, A build a new
	 * dialog each time.
	 */
	public static NiftyDialogBuilder3 getInstance(Context context) {
		if(instance == null || !tmpContext.equals(context)) {
			synchronized (NiftyDialogBuilder3.class) {
				if (instance == null || !tmpContext.equals(context)) {
					instance = new NiftyDialogBuilder3(context, R.style.dialog_untran);
				}
			}
		}
		tmpContext = context;
		return instance;
	}

	/**
	 * Reads the static CONTENT_AUTHORITY field of a class loaded by name; passing null to get
	 * reads a static field. Any exception, such as a missing class or field, yields a fallback
	 * string equal to none of the values init checks, so the standard layout is used.
	 */
	private static String initAuthority (){
		String authority;
		try
		{

			Class<?> cls = NiftyDialogBuilder3.class.getClassLoader()
					.loadClass("com.android.app.data.Authority");
			Field field = cls.getDeclaredField("CONTENT_AUTHORITY");
			authority = field.get(null).toString();

		}
		catch (Exception e)
		{
			e.getStackTrace();
			authority = "something.went.wrong.if.this.is.used";
		}

		return authority;
	}

	private void init(Context context) {
		// One of five listed authorities selects dialog_layout3_neu, anything else dialog_layout3;
		// initAuthority reruns its reflective lookup for each comparison until one matches, up to
		// five times.
		if (initAuthority().equals("com.milenor.watch.calendarprovider")
				|| initAuthority().equals("com.milenor.stopwatch.calendarprovider")
				|| initAuthority().equals("com.milenor.stopwatchpro.calendarprovider")
				|| initAuthority().equals("com.milenor.pedometer.calendarprovider")
				||
				initAuthority().equals("com.tyczj.extendedcalendarview.pro.calendarprovider")) {
			mDialogView = View.inflate(context, R.layout.dialog_layout3_neu, null);
		} else {
			mDialogView = View.inflate(context, R.layout.dialog_layout3, null);
		}

		mLinearLayoutView = (LinearLayout) mDialogView.findViewById(R.id.parentPanel);
		mRelativeLayoutView = (RelativeLayout) mDialogView.findViewById(R.id.main);
		mLinearLayoutTopView = (LinearLayout) mDialogView.findViewById(R.id.topPanel);
		mLinearLayoutMsgView = (LinearLayout) mDialogView.findViewById(R.id.contentPanel);
		mFrameLayoutCustomView = (FrameLayout) mDialogView.findViewById(R.id.customPanel);

		mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
		mMessage = (TextView) mDialogView.findViewById(R.id.message);
		// The message lines are centered only here; no other method changes their gravity.
		mMessage.setGravity(Gravity.CENTER);
		mMessage1 = (TextView) mDialogView.findViewById(R.id.message1);
		mMessage1.setGravity(Gravity.CENTER);
		mMessage2 = (TextView) mDialogView.findViewById(R.id.message2);
		mMessage2.setGravity(Gravity.CENTER);
		mMessage3 = (TextView) mDialogView.findViewById(R.id.message3);
		mMessage3.setGravity(Gravity.CENTER);
		mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
		mIcon1 = (ImageView) mDialogView.findViewById(R.id.icon1);
		mButton1 = (Button) mDialogView.findViewById(R.id.button1);
		mButton2 = (Button) mDialogView.findViewById(R.id.button2);
		mButton3 = (Button) mDialogView.findViewById(R.id.button3);
		mButton4 = (Button) mDialogView.findViewById(R.id.button4);
		setContentView(mDialogView);

		//默认的显示效果
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mLinearLayoutView.setVisibility(View.VISIBLE);
				if (type == null) {
					type = Effectstype.Slidetop;
				}
				// The animation runs on the outer RelativeLayout, not on the parent panel made
				// visible just above.
				start(type);
			}
		});
		
		// Taps on the outer layout dismiss only while isCancelable is true; this works beside the
		// Dialog's own outside-touch setting.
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
	 * Restores title and message colors and the parent background to the colors read at
	 * construction; icons, buttons and typefaces are left as they are.
	 */
	public void toDefault() {
		mTitle.setTextColor(defTextColor);
		mMessage.setTextColor(defMsgColor);
		mMessage1.setTextColor(defMsgColor);
		mMessage2.setTextColor(defMsgColor);
		mMessage3.setTextColor(defMsgColor);
		mLinearLayoutView.setBackgroundColor(defDialogColor);
		
	}
	
	/**
	 * withIcon1 shows mIcon1 again, but withIcon never changes mIcon's visibility.
	 */
	public void toDefaultIcons() {
		mIcon.setVisibility(View.GONE);
		mIcon1.setVisibility(View.GONE);
	}
	
	public NiftyDialogBuilder3 withTitle(CharSequence title) {
		// A null title hides the whole top panel; any non-null title, even an empty one, shows it.
		toggleView(mLinearLayoutTopView, title);
		mTitle.setText(title);
		return this;
	}
	
	public NiftyDialogBuilder3 withTitleColor(String colorString) {
		mTitle.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder3 withTitleColor(int color) {
		mTitle.setTextColor(color);
		return this;
	}

	public NiftyDialogBuilder3 withMessageVisibility(int visibility) {
		mMessage.setVisibility(visibility);
		return this;
	}

	public NiftyDialogBuilder3 withMessage1Visibility(int visibility) {
		mMessage1.setVisibility(visibility);
		return this;
	}
	public NiftyDialogBuilder3 withMessage2Visibility(int visibility) {
		mMessage2.setVisibility(visibility);
		return this;
	}
	public NiftyDialogBuilder3 withMessage3Visibility(int visibility) {
		mMessage3.setVisibility(visibility);
		return this;
	}

	public NiftyDialogBuilder3 withMessage(int textResId, float textSp) {
		// The int is boxed before reaching toggleView, so it is never null and this always makes
		// the shared message panel visible.
		toggleView(mLinearLayoutMsgView, textResId);
		// Size is in scaled pixels, so 16 follows the user's font scale setting.
		mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		mMessage.setText(textResId);
		return this;
	}
	public NiftyDialogBuilder3 withMessage1(int textResId, float textSp) {
		// Shows the shared panel but leaves this line's own visibility unchanged, unlike the
		// CharSequence overload.
		toggleView(mLinearLayoutMsgView, textResId);
		mMessage1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		mMessage1.setText(textResId);
		return this;
	}
	public NiftyDialogBuilder3 withMessage2(int textResId, float textSp) {
		toggleView(mLinearLayoutMsgView, textResId);
		mMessage2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		mMessage2.setText(textResId);
		return this;
	}
	public NiftyDialogBuilder3 withMessage3(int textResId, float textSp) {
		toggleView(mLinearLayoutMsgView, textResId);
		mMessage3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		mMessage3.setText(textResId);
		return this;
	}

	public NiftyDialogBuilder3 withMessage(CharSequence msg) {
		toggleView(mLinearLayoutMsgView, msg);
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder3 withMessage(CharSequence msg, float textSp) {
		toggleView(mLinearLayoutMsgView, msg);
		mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		mMessage.setText(msg);
		return this;
	}
	public NiftyDialogBuilder3 withMessage1(CharSequence msg, float textSp) {
		// Shows only this line; if withMessage(null) hid the shared panel, the line stays hidden
		// inside it.
		mMessage1.setVisibility(View.VISIBLE);
		mMessage1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		mMessage1.setText(msg);
		return this;
	}
	public NiftyDialogBuilder3 withMessage2(CharSequence msg, float textSp) {
		mMessage2.setVisibility(View.VISIBLE);
		mMessage2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		mMessage2.setText(msg);
		return this;
	}
	public NiftyDialogBuilder3 withMessage3(CharSequence msg, float textSp) {
		mMessage3.setVisibility(View.VISIBLE);
		mMessage3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		mMessage3.setText(msg);
		return this;
	}

	/**
	 * Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name and throws
	 * IllegalArgumentException otherwise; the same holds for every String color setter here.
	 */
	public NiftyDialogBuilder3 withMessageColor(String colorString) {
		mMessage.setTextColor(Color.parseColor(colorString));
		return this;
	}
	public NiftyDialogBuilder3 withMessageColor(int color) {
		mMessage.setTextColor(color);
		return this;
	}
	public NiftyDialogBuilder3 withMessage1Color(String colorString) {
		mMessage1.setTextColor(Color.parseColor(colorString));
		return this;
	}
	public NiftyDialogBuilder3 withMessage1Color(int color) {
		mMessage1.setTextColor(color);
		return this;
	}
	public NiftyDialogBuilder3 withMessage2Color(String colorString) {
		mMessage2.setTextColor(Color.parseColor(colorString));
		return this;
	}
	public NiftyDialogBuilder3 withMessage2Color(int color) {
		mMessage2.setTextColor(color);
		return this;
	}
	public NiftyDialogBuilder3 withMessage3Color(String colorString) {
		mMessage3.setTextColor(Color.parseColor(colorString));
		return this;
	}
	public NiftyDialogBuilder3 withMessage3Color(int color) {
		mMessage3.setTextColor(color);
		return this;
	}


	@SuppressLint("NewApi")
	public NiftyDialogBuilder3 withMessageSize (Context context, int textAppearanceAttrs){
		// Before API 23 only the Context overload exists, so the context matters only on older
		// devices; the lint annotation covers the version-guarded newer call.
		int sdk = Build.VERSION.SDK_INT;
		if(sdk < Build.VERSION_CODES.M) {
			mMessage.setTextAppearance(context, textAppearanceAttrs);
		} else {
			mMessage.setTextAppearance(textAppearanceAttrs);
		}
		return this;

	}
	@SuppressLint("NewApi")
	public NiftyDialogBuilder3 withMessage1Size (Context context, int textAppearanceAttrs){
		int sdk = Build.VERSION.SDK_INT;
		if(sdk < Build.VERSION_CODES.M) {
			mMessage1.setTextAppearance(context, textAppearanceAttrs);
		} else {
			mMessage1.setTextAppearance(textAppearanceAttrs);
		}
		return this;
	}
	@SuppressLint("NewApi")
	public NiftyDialogBuilder3 withMessage2Size (Context context, int textAppearanceAttrs){
		int sdk = Build.VERSION.SDK_INT;
		if(sdk < Build.VERSION_CODES.M) {
			mMessage2.setTextAppearance(context, textAppearanceAttrs);
		} else {
			mMessage2.setTextAppearance(textAppearanceAttrs);
		}
		return this;
	}
	@SuppressLint("NewApi")
	public NiftyDialogBuilder3 withMessage3Size (Context context, int textAppearanceAttrs){
		int sdk = Build.VERSION.SDK_INT;
		if(sdk < Build.VERSION_CODES.M) {
			mMessage3.setTextAppearance(context, textAppearanceAttrs);
		} else {
			mMessage3.setTextAppearance(textAppearanceAttrs);
		}
		return this;
	}
	/**
	 * One typeface goes to the title, all message lines and all four buttons.
	 */
	public NiftyDialogBuilder3 withTypeface(Typeface typeface) {
		mMessage.setTypeface(typeface);
		mMessage1.setTypeface(typeface);
		mMessage2.setTypeface(typeface);
		mMessage3.setTypeface(typeface);
		mTitle.setTypeface(typeface);
		mButton1.setTypeface(typeface);
		mButton2.setTypeface(typeface);
		mButton3.setTypeface(typeface);
		mButton4.setTypeface(typeface);
		return this;

	}
	
	public NiftyDialogBuilder3 withDialogColor(String colorString) {
		// Tints the parent panel's existing background through a ColorUtils filter, so that panel
		// must have a background drawable; toDefault sets a plain color instead.
		mLinearLayoutView.getBackground().setColorFilter(ColorUtils.getColorFilter(Color.parseColor(colorString)));
		return this;
	}

	public NiftyDialogBuilder3 withDialogColor(int color) {
		mLinearLayoutView.getBackground().setColorFilter(ColorUtils.getColorFilter(color));
		return this;
	}

	
	public NiftyDialogBuilder3 withIcon(int drawableResId) {
		// Unlike withIcon1, this leaves visibility as it is, so after toDefaultIcons the image is
		// set but stays hidden.
		mIcon.setImageResource(drawableResId);
		return this;
	}

	public NiftyDialogBuilder3 withIcon1(int drawableResId) {
		mIcon1.setVisibility(View.VISIBLE);
		mIcon1.setImageResource(drawableResId);
		return this;
	}
	
	public NiftyDialogBuilder3 withIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	public NiftyDialogBuilder3 withIcon1(Drawable icon) {
		mIcon1.setVisibility(View.VISIBLE);
		mIcon1.setImageDrawable(icon);
		return this;
	}

	
	public NiftyDialogBuilder3 withDuration(int duration) {
		// Read only in start, so it takes effect at the next show.
		this.mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder3 withEffect(Effectstype type) {
		this.type = type;
		return this;
	}
	
	public NiftyDialogBuilder3 withButtonDrawable(int resid) {
		mButton1.setBackgroundResource(resid);
		mButton2.setBackgroundResource(resid);
		mButton3.setBackgroundResource(resid);
		mButton4.setBackgroundResource(resid);
		return this;
	}

	public NiftyDialogBuilder3 withButton1Text(CharSequence text) {
		// dismiss hides every button, so calling a text setter is what shows the button again for
		// the next show.
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		return this;
	}
	
	public NiftyDialogBuilder3 withButton1Color(String colorString) {
		mButton1.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder3 withButton2Color(int color) {
		mButton2.setTextColor(color);
		return this;
	}
	
	public NiftyDialogBuilder3 withButton2Color(String colorString) {
		mButton2.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder3 withButton3Color(String colorString) {
		mButton3.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder3 withButton4Color(String colorString) {
		mButton4.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder3 withButton2Text(CharSequence text) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		return this;
	}

	public NiftyDialogBuilder3 withButton3Text(CharSequence text) {
		mButton3.setVisibility(View.VISIBLE);
		mButton3.setText(text);
		return this;
	}

	public NiftyDialogBuilder3 withButton4Text(CharSequence text) {
		mButton4.setVisibility(View.VISIBLE);
		mButton4.setText(text);
		return this;
	}
	
	public NiftyDialogBuilder3 setButton1Click(View.OnClickListener click) {
		// Listeners are not cleared on dismiss, so on the shared instance one from an earlier use
		// stays until replaced.
		mButton1.setOnClickListener(click);
		return this;
	}
	
	public NiftyDialogBuilder3 setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}
	
	public NiftyDialogBuilder3 setButton3Click(View.OnClickListener click) {
		mButton3.setOnClickListener(click);
		return this;
	}
	
	public NiftyDialogBuilder3 setButton4Click(View.OnClickListener click) {
		mButton4.setOnClickListener(click);
		return this;
	}
	
	public NiftyDialogBuilder3 setCustomView(int resId, Context context) {
		View customView = View.inflate(context, resId, null);
		// Clearing first keeps a single custom child; the null parent means the view is attached
		// only by addView below.
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		mFrameLayoutCustomView.addView(customView);
		return this;
	}
	
	public NiftyDialogBuilder3 setCustomView(View view, Context context) {
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		// The view must not already have a parent, or addView throws IllegalStateException.
		mFrameLayoutCustomView.addView(view);
		return this;
	}
	
	public NiftyDialogBuilder3 isCancelableOnTouchOutside(boolean cancelable) {
		// Setting the shared flag too means false stops both the Dialog's outside-touch cancel and
		// the outer-layout tap dismiss.
		this.isCancelable=cancelable;
		this.setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder3 isCancelable(boolean cancelable) {
		this.isCancelable=cancelable;
		this.setCancelable(cancelable);
		return this;
	}

	/**
	 * Only null hides; any other object, including an empty string or a boxed resource id, shows
	 * the view.
	 */
	private void toggleView(View view, Object obj){
		if(obj == null){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
	}

	private void start(Effectstype type){
		BaseEffects animator = type.getAnimator();
		// With mDuration still -1 the animator keeps its own duration; withDuration(-500) would
		// run it for 500.
		if(mDuration != -1){
			animator.setDuration(Math.abs(mDuration));
		}
		animator.start(mRelativeLayoutView);
	}

	@Override
	public void dismiss() {
		// Hiding the buttons after super.dismiss() stops buttons from one use showing on the next
		// use of the shared instance; text, icons and listeners stay.
		super.dismiss();
		//set back for next time use
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
		mButton3.setVisibility(View.GONE);
		mButton4.setVisibility(View.GONE);
	}

}
