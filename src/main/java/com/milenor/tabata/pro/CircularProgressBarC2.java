/*
 * Draws a circular progress indicator on top of ProgressBar: a full background ring, a clockwise
 * arc from the top whose sweep is progress/max of 360 degrees, and a centred title with an
 * optional one- or two-line subtitle beneath it. Every constructor calls init, which reads
 * colours, title, subtitle and stroke from XML attributes. The setters later change the same
 * paints and fields and invalidate, so onDraw repaints with them. onMeasure forces a square size
 * and places the circle bounds that onDraw uses. animateProgressTo moves progress between two
 * values with an overshooting animation, pushing each new integer value through setProgress and an
 * optional listener.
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
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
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

/**
 * Circular progress bar with a title, a subtitle, an optional shadow and an
 * animated progress change.
 */
@SuppressWarnings("unused")
public class CircularProgressBarC2 extends ProgressBar
{

    /** Paints used to draw the progress bar, its background, the title and the subtitle. */
    private final Paint mProgressColorPaint = new Paint();
    private final Paint mBackgroundColorPaint = new Paint();
    private final Paint mTitlePaint = new Paint();
    private final Paint mSubtitlePaint = new Paint();
    /**
     * The 3x3 box only seeds mCircleBounds; onMeasure overwrites those bounds during layout.
     */
    private final Rect rect = new Rect(0, 0, 3, 3);
    Context context;

    private final RectF mCircleBounds = new RectF(rect);

    /**
     * When true, onDraw places the title lower (height/1.4 instead of height/2) and leaves more
     * space between title and subtitle.
     */
    private boolean mLayoutHeart = false;
    private boolean mLayoutZone = false;
    private boolean mLayoutProgress = false;

    /**
     * The shadow is applied only to the progress arc, in mShadowColor; the progress_shadow
     * attribute or setHasShadow turns it on or off.
     */
    private boolean mHasShadow = true;
    private int mShadowColor = Color.BLACK;

    /**
     * Ring thickness in pixels, which onMeasure also adds as padding on each side of the circle;
     * init sets it to 5 when the stroke attribute is absent.
     */
    private int mStrokeWidth = 0;

    private String mTitle = "";
    private String mSubTitle = "";

    /**
     * Divisor for the animation length in animateProgressTo; init never leaves it at zero.
     */
    private long animSpeed = 0;


    /**
     * Redraws after every change, including each step pushed by animateProgressTo.
     */
    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        invalidate();
    }

    public CircularProgressBarC2(Context context)
    {
        super(context);
        this.context=context;
        init(null, 0);
    }


    public CircularProgressBarC2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }


    public CircularProgressBarC2(Context context, AttributeSet attrs, int defStyle)
    {

        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Initialize the control.
     */
    @SuppressLint("NewApi")
    public void init(AttributeSet attrs, int defStyle)
    {

        // A software layer lets the shadow layer that onDraw sets on the arc paint render, because
        // hardware-accelerated drawing ignores shadows on shapes on older API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        mHasShadow = a.getBoolean(R.styleable.CircularProgressBar_progress_shadow, true);

        // Each colour attribute is read as a string; when it is absent, the matching app colour
        // resource is used instead.
        String progressColor = a.getString(R.styleable.CircularProgressBar_progress_color);
        if (progressColor == null)
        {
            mProgressColorPaint.setColor(ContextCompat.getColor(getContext(), R.color.PB_1));
        }
        else
        {
            mProgressColorPaint.setColor(Color.parseColor(progressColor));
        }

        String backgroundColor = a.getString(R.styleable.CircularProgressBar_background_color);
        if (backgroundColor == null)
        {
            mBackgroundColorPaint.setColor(ContextCompat.getColor(getContext(), R.color.PRIMARY_COLOR_DARK));
        }
        else
        {
            mBackgroundColorPaint.setColor(Color.parseColor(backgroundColor));
        }

        String titleColor = a.getString(R.styleable.CircularProgressBar_title_color);
        if (titleColor == null)
        {
            mTitlePaint.setColor(ContextCompat.getColor(getContext(), R.color.PRIMARY_TEXT));
        }
        else
        {
            mTitlePaint.setColor(Color.parseColor(titleColor));
        }


        String subTColor = a.getString(R.styleable.CircularProgressBar_subtitle_color);
        if (subTColor == null)
        {
            mSubtitlePaint.setColor(ContextCompat.getColor(getContext(), R.color.SECONDARY_TEXT));
        }
        else
        {
            mSubtitlePaint.setColor(Color.parseColor(subTColor));
        }


        String title = a.getString(R.styleable.CircularProgressBar_title);
        if (title != null)
        {
            mTitle = title;
        }

        String subTitle = a.getString(R.styleable.CircularProgressBar_subtitle);
        if (subTitle != null)
        {
            mSubTitle = subTitle;
        }

        // A missing attribute gives 5; an explicit 0 leaves the field at its initial 0.
        int strokeWidth = a.getInt(R.styleable.CircularProgressBar_stroke, 5);
        if (strokeWidth != 0)
        {
            mStrokeWidth = strokeWidth;
        }

        // Released only after every attribute has been read, since a recycled TypedArray must not
        // be read again.
        a.recycle();


        mTitlePaint.setStyle(Style.FILL);
        mTitlePaint.setAntiAlias(true);

        mSubtitlePaint.setStyle(Style.FILL);
        mSubtitlePaint.setAntiAlias(true);

        // Calculate animation speed from the system animator duration scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // The system animator scale times 10, truncated: scale 1 gives 10, scale 0.5 gives 5,
            // and animations off (scale 0) gives 0.
            animSpeed = (long) (10f * Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0));
        }
        else
        {
            animSpeed = (long) (10f * Settings.System.getFloat(getContext().getContentResolver(), Settings.System.ANIMATOR_DURATION_SCALE, 0));

        }
        // Zero would make the long division in animateProgressTo throw, so fall back to 10, the
        // normal-speed value; a scale of 0.05 truncates to 0 and lands here too.
        if (animSpeed == 0)
        {
            animSpeed = 10;
        }
    }

    /**
     * Draw the view
     */
    @SuppressLint("DrawAllocation")
    protected synchronized void onDraw(Canvas canvas)
    {

        int progress = getProgress();
        // Sweep in degrees: progress 25 of max 100 gives 90; a max of 0 draws no arc instead of
        // dividing by zero.
        float scale = getMax() > 0 ? (float) progress / getMax() * 360 : 0;

        // The shadow is set or cleared on every draw, so setHasShadow and setShadow take effect on
        // the next invalidate.
        if (mHasShadow)
        {
            mProgressColorPaint.setShadowLayer(3, 0, 1, mShadowColor);
        }
        else
        {
            mProgressColorPaint.clearShadowLayer();
        }

        mBackgroundColorPaint.setAntiAlias(true);
        mBackgroundColorPaint.setStyle(Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mStrokeWidth);

        mProgressColorPaint.setAntiAlias(true);
        mProgressColorPaint.setStyle(Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mStrokeWidth);
        mProgressColorPaint.setStrokeCap(Cap.ROUND);

        // Background ring first, then the arc over it; 270 degrees is the top of the circle and a
        // positive sweep runs clockwise, so progress grows from 12 o'clock.
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundColorPaint);
        canvas.drawArc(mCircleBounds, 270, scale, false, mProgressColorPaint);

        if (!TextUtils.isEmpty(mTitle))
        {
            // X that centres the title's measured width in the view.
            int textX = (int) (getMeasuredWidth() / 2 - mTitlePaint.measureText(mTitle) / 2);
            int titleY;

            if (mLayoutHeart)
            {
                titleY = (int) (getMeasuredHeight() / 1.4);
            }
            else
            {
                titleY = getMeasuredHeight() / 2;
            }

            // Ascent is negative and descent positive, so this is the glyph height above the
            // baseline minus the descent; it serves as the line-height unit below.
            float titleAscent = Math.abs(mTitlePaint.descent() + mTitlePaint.ascent());
            // With no subtitle, the baseline moves down by half that height so the title is
            // centred on titleY rather than sitting above it.
            if (TextUtils.isEmpty(mSubTitle))
            {
                titleY = (int) (titleY + titleAscent / 2);
            }

            canvas.drawText(mTitle, textX, titleY, mTitlePaint);
            double subTitleY;
            // Heart layout leaves 1.2 title heights between the title and subtitle baselines;
            // other layouts leave 0.8.
            if (mLayoutHeart)
            {
                subTitleY = titleY + titleAscent * 1.2;
            }
            else
            {
                subTitleY = titleY + titleAscent * 0.8;
            }
            int lineY = (int) subTitleY;

            // A subtitle longer than 15 characters that contains a space splits at its first space
            // into at most two lines. For example, "Rest before next round" draws "Rest", then
            // "before next round" 1.5 subtitle heights lower.
            if (mSubTitle.contains(" ") && mSubTitle.length() > 15)
            {
                if (!mLayoutHeart)
                {
                    // Outside heart layout the two-line block starts higher: a y of 200 becomes
                    // 184.
                    lineY = (int) (lineY * 0.92);
                }
                String[] value = mSubTitle.split(" ", 2);
                for (String text : value)
                {
                    textX = (int) (getMeasuredWidth() / 2 - mSubtitlePaint.measureText(text) / 2);
                    canvas.drawText(text, textX, lineY, mSubtitlePaint);
                    float subTAscent = Math.abs(mSubtitlePaint.descent() + mSubtitlePaint.ascent());
                    lineY = (int) (lineY + subTAscent * 1.5);
                }
            }
            else
            {
                textX = (int) (getMeasuredWidth() / 2 - mSubtitlePaint.measureText(mSubTitle) / 2);
                canvas.drawText(mSubTitle, textX, lineY, mSubtitlePaint);
            }

        }

        // ProgressBar's own drawing runs last, on top of the ring and the text.
        super.onDraw(canvas);
    }

    /**
     * Takes the smaller of the default width and height, makes the view square and adds the stroke
     * on each side. For example, 300x400 with stroke 10 measures 320x320 with bounds
     * (10,10)-(310,310), so the half of the stroke drawn outside the bounds stays within that
     * margin.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min + mStrokeWidth * 2, min + mStrokeWidth * 2);
        mCircleBounds.set(mStrokeWidth, mStrokeWidth, (min + mStrokeWidth), (min + mStrokeWidth));
    }


    /**
     * Animate the progress bar to a specific position.
     *
     * @param start    - The progress the animation will start from.
     * @param end      - The progress to animate to.
     * @param listener - An optional {@code ProgressAnimationListener} to listen for animation events.
     */
    public void animateProgressTo(int start, final int end, final ProgressAnimationListener listener)
    {
        // A start of 0 does not reset progress first; any other start is shown at once.
        if (start != 0)
        {
            setProgress(start);
        }

        // The float values from start to end reach the view through the update listener below.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(this, "animateProgress", start, end);
        // Requested length is 15000 / animSpeed ms: 1500 at a system scale of 1, 3000 at 0.5.
        anim.setDuration(15000 / animSpeed);
        // Tension 2 makes the values dip below start before rising and pass beyond end before
        // settling back.
        anim.setInterpolator(new AnticipateOvershootInterpolator(2.0f));

        anim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

                if (listener != null)
                {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

                // Lands exactly on end, since truncated animated values can stop short of it.
                // Animator also calls onAnimationEnd after a cancel, so a cancelled run still
                // jumps to end and reports finish.
                CircularProgressBarC2.this.setProgress(end);
                if (listener != null)
                {
                    listener.onAnimationFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {

                // Values are truncated to int, and only a changed integer is applied and reported,
                // so consecutive frames with the same value cause no repeats.
                int progress = ((Float) animation.getAnimatedValue()).intValue();
                if (progress != getProgress())
                {
                    CircularProgressBarC2.this.setProgress(progress);
                    if (listener != null)
                    {
                        listener.onAnimationProgress(progress);
                    }
                }
            }
        });
        anim.start();
    }

    /**
     * Set the stroke size of the progress bar.
     *
     * @param stroke - The desired stroke size. Thickness will grow from the center.
     */
    synchronized public void setStroke(float stroke)
    {
        // Fractions are truncated. A new layout pass sizes the view and circle bounds for the
        // new stroke.
        mStrokeWidth = (int) stroke;
        requestLayout();
        invalidate();
    }


    synchronized public void setSubTitle(String subTitle)
    {
        mSubTitle = subTitle;
        invalidate();
    }

    synchronized public void setSubTitleColor(int color)
    {
        mSubtitlePaint.setColor(color);
        invalidate();
    }

    synchronized public void setProgressBarColor(int color)
    {
        mProgressColorPaint.setColor(color);
        invalidate();
    }

    synchronized public void setTextSizeTitle(float value)
    {
        mTitlePaint.setTextSize(value);
        invalidate();
    }

    synchronized public void setTitleTypeface(Typeface font)
    {
        mTitlePaint.setTypeface(font);
        invalidate();
    }


    synchronized public void setTextSizeSub(float value)
    {
        mSubtitlePaint.setTextSize(value);
        invalidate();
    }

    synchronized public void setSubTypeface(Typeface font)
    {
        mSubtitlePaint.setTypeface(font);
        invalidate();
    }


    synchronized public void setTitleColor(int color)
    {
        mTitlePaint.setColor(color);
        invalidate();
    }

    /**
     * Only text positions in onDraw depend on this, so a redraw is enough and no new layout is
     * requested.
     */
    synchronized public void setLayoutHeart(boolean layoutHeart)
    {
        this.mLayoutHeart = layoutHeart;
        invalidate();
    }

    public boolean getHasLayoutHeart()
    {
        return mLayoutHeart;
    }

    synchronized public void setLayoutZone(boolean layoutZone)
    {
        this.mLayoutZone = layoutZone;
        invalidate();
    }

    public boolean getHasLayoutZone()
    {
        return mLayoutZone;
    }


    synchronized public void setLayoutProgress(boolean layoutProgress)
    {
        this.mLayoutProgress = layoutProgress;
        invalidate();
    }

    public boolean getHasLayoutProgress()
    {
        return mLayoutProgress;
    }

    /**
     * Sets only the colour; whether a shadow is drawn still depends on mHasShadow.
     */
    synchronized public void setShadow(int shadowProgressColor)
    {
        this.mShadowColor = shadowProgressColor;
        invalidate();
    }

    public String getTitle()
    {
        return mTitle;
    }

    synchronized public void setTitle(String title)
    {
        this.mTitle = title;
        invalidate();
    }


    public boolean getHasShadow()
    {
        return mHasShadow;
    }

    synchronized public void setHasShadow(boolean hasShadow)
    {
        this.mHasShadow = hasShadow;
        invalidate();
    }


    /**
     * Callbacks from animateProgressTo: start, each changed integer progress, and finish from
     * onAnimationEnd.
     */
    public interface ProgressAnimationListener
    {

        public void onAnimationStart();

        public void onAnimationFinish();

        public void onAnimationProgress(int progress);
    }

}
