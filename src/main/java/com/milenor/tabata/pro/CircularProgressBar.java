/*
 * Draws a ProgressBar as a ring: a full background circle, a clockwise arc from the top whose
 * sweep follows progress over max, and an optional centered title with a subtitle below it. XML
 * attributes set the colors, texts, stroke width and shadow in init. The setters change the same
 * paints and fields and invalidate so onDraw repaints. onMeasure keeps the view square and sets
 * the circle bounds that onDraw uses, and animateProgressTo moves progress between two values
 * through an ObjectAnimator whose updates call setProgress.
 */
package com.milenor.tabata.pro;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class CircularProgressBar extends ProgressBar {
    /**
     * Assigned only by the one-argument constructor; the rest of the class reads getContext().
     */
    Context context;
    private final Paint mProgressColorPaint = new Paint();
    private final Paint mBackgroundColorPaint = new Paint();
    private final Paint mTitlePaint = new Paint();
    private final Paint mSubtitlePaint = new Paint();
    /**
     * Placeholder 3×3 bounds until the first onMeasure replaces mCircleBounds.
     */
    private final Rect rect = new Rect(0, 0, 3, 3);
    private final RectF mCircleBounds = new RectF(rect);
    private String mTitle = "";
    private String mSubTitle = "";
    /**
     * Divisor for the animation duration, derived from the system animator scale in init; never 0
     * once init has run.
     */
    private long animSpeed = 0;
    private int mStrokeWidth = 0;
    private boolean mHasShadow = true;
    private int mShadowColor = Color.BLACK;

    /**
     * Callbacks for animateProgressTo: start, each changed integer progress step, and finish.
     */
    public interface ProgressAnimationListener {
        void onAnimationStart();

        void onAnimationProgress(int progress);

        void onAnimationFinish();
    }

    public CircularProgressBar(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public void init(AttributeSet attrs, int defStyle) {
        // Software layer so the shadow layer set on the arc paint in onDraw is rendered; on many
        // Android versions hardware drawing ignores shadow layers on non-text drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Color attributes are read as strings and parsed with Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse. A missing attribute falls back to
        // the app's color resources.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);
        mHasShadow = typedArray.getBoolean(R.styleable.CircularProgressBar_progress_shadow, true);
        String color = typedArray.getString(R.styleable.CircularProgressBar_progress_color);
        if (color == null) {
            mProgressColorPaint.setColor(ContextCompat.getColor(getContext(), R.color.PB_1));
        } else {
            mProgressColorPaint.setColor(Color.parseColor(color));
        }

        color = typedArray.getString(R.styleable.CircularProgressBar_background_color);
        if (color == null) {
            mBackgroundColorPaint.setColor(ContextCompat.getColor(getContext(), R.color.PRIMARY_COLOR_DARK));
        } else {
            mBackgroundColorPaint.setColor(Color.parseColor(color));
        }

        color = typedArray.getString(R.styleable.CircularProgressBar_title_color);
        if (color == null) {
            mTitlePaint.setColor(ContextCompat.getColor(getContext(), R.color.PRIMARY_TEXT));
        } else {
            mTitlePaint.setColor(Color.parseColor(color));
        }

        color = typedArray.getString(R.styleable.CircularProgressBar_subtitle_color);
        if (color == null) {
            mSubtitlePaint.setColor(ContextCompat.getColor(getContext(), R.color.SECONDARY_TEXT));
        } else {
            mSubtitlePaint.setColor(Color.parseColor(color));
        }

        String tmpTitle = typedArray.getString(R.styleable.CircularProgressBar_title);
        if (tmpTitle != null) {
            mTitle = tmpTitle;
        }

        String tmpSubTitle = typedArray.getString(R.styleable.CircularProgressBar_subtitle);
        if (tmpSubTitle != null) {
            mSubTitle = tmpSubTitle;
        }

        // Stroke defaults to 5 px when unset. It serves both as the paint width and as the inset
        // around the circle.
        int stroke = typedArray.getInt(R.styleable.CircularProgressBar_stroke, 5);
        if (stroke != 0) {
            mStrokeWidth = stroke;
        }

        typedArray.recycle();

        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setAntiAlias(true);
        mSubtitlePaint.setStyle(Paint.Style.FILL);
        mSubtitlePaint.setAntiAlias(true);

        // Reads the user's animator duration scale, from Settings.Global on API 17+ and
        // Settings.System before that, with a default of 0 when unset.
        float animator_scale = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            animator_scale = Settings.Global.getFloat(
                    getContext().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 0);
        else
            animator_scale = Settings.System.getFloat(
                    getContext().getContentResolver(),
                    Settings.System.ANIMATOR_DURATION_SCALE, 0);

        // A scale of 1.0 gives 10, 0.5 gives 5 and 2.0 gives 20. A scale of 0, or anything under
        // 0.1, truncates to 0 and is replaced with 10, which keeps the divisor in
        // animateProgressTo non-zero.
        animSpeed = (long) (animator_scale * 10);
        if (animSpeed == 0)
            animSpeed = 10;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int progress = getProgress();
        // Sweep angle in degrees; for example, progress 25 of max 100 gives 90. A non-positive max
        // draws no arc instead of dividing by zero.
        float scale = getMax() > 0 ? (float) progress / getMax() * 360 : 0;

        // Shadow state is applied on every draw, so setHasShadow and setShadow take effect on the
        // next invalidate.
        if (mHasShadow)
            mProgressColorPaint.setShadowLayer(3.0f, 0, 1.0f, mShadowColor);
        else
            mProgressColorPaint.clearShadowLayer();

        mBackgroundColorPaint.setAntiAlias(true);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mStrokeWidth);

        mProgressColorPaint.setAntiAlias(true);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mStrokeWidth);
        mProgressColorPaint.setStrokeCap(Paint.Cap.ROUND);

        // The full background ring is drawn first, then the progress arc on top. The arc starts at
        // 270°, the 12 o'clock position, and sweeps clockwise, and the round cap extends each end
        // by half the stroke.
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundColorPaint);
        canvas.drawArc(mCircleBounds, 270, scale, false, mProgressColorPaint);

        if (!TextUtils.isEmpty(mTitle)) {
            // Centers the title horizontally: half the view width minus half the text width. The y
            // value is a text baseline.
            int titleXPos = (int) (getMeasuredWidth() / 2 - mTitlePaint.measureText(mTitle) / 2);
            int titleYPos = getMeasuredHeight() / 2;

            // ascent is negative, so this is the height above the baseline minus the descent below
            // it; for example, ascent -30 and descent 8 give 22, and without a subtitle the
            // baseline moves down by 11.
            final float titleHeight = Math.abs(mTitlePaint.descent() + mTitlePaint.ascent());
            // Without a subtitle, center the title vertically
            if (TextUtils.isEmpty(mSubTitle))
                titleYPos = (int) (titleYPos + titleHeight / 2);

            canvas.drawText(mTitle, titleXPos, titleYPos, mTitlePaint);

            // The subtitle is drawn only when a title exists, with its baseline one title height
            // below the title's baseline; an empty subtitle draws nothing.
            int subTitleXPos = (int) (getMeasuredWidth() / 2 - mSubtitlePaint.measureText(mSubTitle) / 2);
            int subTitleYPos = (int) (titleYPos + titleHeight);

            canvas.drawText(mSubTitle, subTitleXPos, subTitleYPos, mSubtitlePaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is the smaller of the two resolved dimensions plus the stroke on each side. For
        // example, 300×400 with stroke 5 measures 310×310 and places the circle at
        // (5,5)-(305,305), which leaves room for the half stroke drawn outside the circle.
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int smallest = Math.min(width, height);

        setMeasuredDimension(smallest + mStrokeWidth * 2, smallest + mStrokeWidth * 2);
        mCircleBounds.set(mStrokeWidth, mStrokeWidth, smallest + mStrokeWidth, smallest + mStrokeWidth);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Invalidates so the arc repaints for every progress change, including those from the
        // animator.
        super.setProgress(progress);
        invalidate();
    }

    public void animateProgressTo(int start, final int end, final ProgressAnimationListener listener) {
        // A zero start leaves the current progress shown until the first animator update.
        if (start != 0) setProgress(start);

        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "animateProgress", start, end);
        // The duration is 15000 / animSpeed, so scale 1.0 gives 1500 ms and scale 0.5 gives 3000
        // ms. The system multiplies animator durations by that same scale, so the played length
        // stays near 1.5 s.
        progressAnimator.setDuration(15000 / animSpeed);
        // The interpolator dips below start and overshoots past end before settling; ProgressBar
        // clamps those values to its range.
        progressAnimator.setInterpolator(new AnticipateOvershootInterpolator(2f));
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Forces the exact end value, since updates truncate floats to int and may stop
                // short of it.
                setProgress(end);
                if (listener != null) listener.onAnimationFinish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Animated floats are truncated to int, and only a value that differs from the
                // current progress is applied and reported, so repeated equal values cause no
                // redraw or callback.
                int progress = ((Float) valueAnimator.getAnimatedValue()).intValue();
                if (progress != getProgress()) {
                    setProgress(progress);
                    if (listener != null) listener.onAnimationProgress(progress);
                }
            }
        });
        progressAnimator.start();
    }

    public synchronized void setStroke(float mStroke) {
        this.mStrokeWidth = (int) mStroke;
        // Calls requestLayout because the stroke changes both the measured size and the circle
        // bounds.
        requestLayout();
        invalidate();
    }

    public synchronized void setSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
        invalidate();
    }

    public synchronized void setSubTitleColor(int color) {
        mSubtitlePaint.setColor(color);
        invalidate();
    }

    public synchronized void setTextSizeTitle(float textSize) {
        mTitlePaint.setTextSize(textSize);
        invalidate();
    }

    public synchronized void setTitleTypeface(Typeface mTypeface) {
        mTitlePaint.setTypeface(mTypeface);
        invalidate();
    }

    public synchronized void setTextSizeSub(float textSize) {
        mSubtitlePaint.setTextSize(textSize);
        invalidate();
    }

    public synchronized void setSubTypeface(Typeface mTypeface) {
        mSubtitlePaint.setTypeface(mTypeface);
        invalidate();
    }

    public synchronized void setTitleColor(int color) {
        mTitlePaint.setColor(color);
        invalidate();
    }


    /**
     * Only stores the color. onDraw uses it when applying the shadow, and it has no effect while
     * mHasShadow is false.
     */
    public synchronized void setShadow(int shadowColor) {
        mShadowColor = shadowColor;
        invalidate();
    }


    public String getTitle() {
        return mTitle;
    }

    public synchronized void setTitle(String mTitle) {
        this.mTitle = mTitle;
        invalidate();
    }


    public boolean getHasShadow() {
        return mHasShadow;
    }

    public synchronized void setHasShadow(boolean mShadow) {
        this.mHasShadow = mShadow;
        invalidate();
    }
}
