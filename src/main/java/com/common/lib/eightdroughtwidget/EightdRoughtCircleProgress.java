/*
 * Indeterminate circular spinner that can switch to a check or cross mark. Two endless animators
 * drive loading: one turns the whole arc through 360 degrees every 1.5 s, and the other grows the
 * arc toward 300 degrees every second. Each sweep repeat flips between a growing and a shrinking
 * phase, and every second flip moves to the next colour pair and base angle. draw paints the arc,
 * check or cross according to state. Attaching or showing the view starts loading, and detaching
 * or hiding it stops loading. showStatus stops loading, sets the state and fades the mark in;
 * after that startAnimation refuses to restart.
 */
package com.common.lib.eightdroughtwidget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.common.lib.R;

public class EightdRoughtCircleProgress extends View implements View.OnClickListener {

    /**
     * Shared by all instances; interpolators keep no per-animation state.
     */
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * state starts at 0, which matches none of these, so nothing is drawn until startAnimation
     * sets STATUS_LOADING.
     */
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_SUCCESS = 2;
    private static final int STATUS_ERROR = 3;
    /**
     * Set from borderWidth in each constructor, so every instance uses its own size.
     */
    private int arrowLength = 20;
    private int arrowHeight = 10;
    private ObjectAnimator sweepAnimator;
    private ObjectAnimator rotateAnimator;
    private ValueAnimator alphaAnimator;
    /**
     * Rotation in degrees, written by rotateAnimator through angleProperty.
     */
    private float currentGlobalAngle;
    private float animScale;
    /**
     * Arc growth in degrees, written by sweepAnimator through arcProperty. It ranges up to 300.
     */
    private float currentSweepAngle;
    private final RectF bounds = new RectF();
    /**
     * Shifted by 60 degrees each time a grow and shrink cycle completes and subtracted from the
     * arc start, so successive cycles begin at different positions.
     */
    private float baseAngle;
    /**
     * True while the arc grows from its tail, false while it shrinks toward its head.
     */
    private boolean forward = true;
    private boolean running;
    private int state;
    private Path arrowPath;
    private float arrowOffset;
    /**
     * Lets ObjectAnimator drive the angle through the setter, which also invalidates, so each
     * animation frame triggers a redraw.
     */
    private Property<EightdRoughtCircleProgress, Float> angleProperty = new Property<EightdRoughtCircleProgress, Float>(Float.class, "angle") {
        @Override
        public Float get(EightdRoughtCircleProgress object) {
            return object.getCurrentGlobalAngle();
        }

        @Override
        public void set(EightdRoughtCircleProgress object, Float value) {
            object.setCurrentGlobalAngle(value);
        }
    };
    private Property<EightdRoughtCircleProgress, Float> arcProperty = new Property<EightdRoughtCircleProgress, Float>(Float.class, "arc") {
        @Override
        public Float get(EightdRoughtCircleProgress object) {
            return object.getCurrentSweepAngle();
        }

        @Override
        public void set(EightdRoughtCircleProgress object, Float value) {
            object.setCurrentSweepAngle(value);
        }
    };
    private float borderWidth;
    private boolean showArrow;

    /**
     * Four ARGB colours: drawProgress blends from colorIndexFrom to colorIndexTo, drawCheck uses
     * index 0 and drawCross uses index 3.
     */
    private int[] colors;
    private int colorIndexFrom;
    private int colorIndexTo;
    private Paint arcPaint;
    private Paint markPaint;
    private Path checkPath;
    private Path crossPath;

    public EightdRoughtCircleProgress(Context context) {
        this(context, null);
    }

    public EightdRoughtCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EightdRoughtCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();
        final float density = res.getDisplayMetrics().density;

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EightdRoughtCircleProgress, defStyleAttr, 0);

        // Without the attribute, the stroke defaults to 3 dp converted to pixels with the display
        // density.
        borderWidth = typedArray.getDimension(R.styleable.EightdRoughtCircleProgress_progressBorderWidth, density * 3);

        showArrow = typedArray.getBoolean(R.styleable.EightdRoughtCircleProgress_showArrow, false);

        typedArray.recycle();

        // The arrow scales with the stroke; a 9 px border gives an 18 px wide, 9 px high triangle.
        arrowLength = (int) (borderWidth * 2);
        arrowHeight = (int) borderWidth;

        colors = new int[4];
        colors[0] = 0xFFFF0000;
        colors[1] = 0xFF0000FF;
        colors[2] = 0xFF00FF00;
        colors[3] = 0xFF888888;

        colorIndexFrom = 0;
        colorIndexTo = 1;

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(borderWidth);
        arcPaint.setColor(colors[colorIndexFrom]);

        // Copies the arc paint's style, round cap and stroke width; only its colour and alpha are
        // changed later, by the marks and the fade.
        markPaint = new Paint(arcPaint);

        new Paint(arcPaint);

        checkPath = new Path();
        crossPath = new Path();

        initAnimators();
    }

    /**
     * Linear per-channel mix with alpha forced opaque; blending channel values 255 and 0 at ratio
     * 0.5 gives 127.5, truncated to 127.
     */
    private static int blendColor(int colorFrom, int colorTo, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = Color.red(colorTo) * ratio + Color.red(colorFrom) * inverseRatio;
        final float g = Color.green(colorTo) * ratio + Color.green(colorFrom) * inverseRatio;
        final float b = Color.blue(colorTo) * ratio + Color.blue(colorFrom) * inverseRatio;
        return Color.argb(255, (int) r, (int) g, (int) b);
    }

    /**
     * While growing, the drawn arc is the animated sweep plus 30 degrees, so it spans 30 to 330.
     * While shrinking, the start moves forward by the sweep and the length becomes 330 minus the
     * sweep, which runs from 330 down to 30. Each phase ends at the length the other one starts
     * with.
     */
    private void drawProgress(Canvas canvas) {
        float startAngle = currentGlobalAngle - baseAngle;
        float sweepAngle = currentSweepAngle;
        // The colour is set only while growing, with ratio 0 to 1 over the 300 degrees; while
        // shrinking, the paint keeps the last colour set.
        if (forward) {
            arcPaint.setColor(blendColor(colors[colorIndexFrom], colors[colorIndexTo], currentSweepAngle / 300));
            sweepAngle += 30;
        } else {
            startAngle += sweepAngle;
            sweepAngle = 360 - sweepAngle - 30;
        }

        canvas.drawArc(bounds, startAngle, sweepAngle, false, arcPaint);

        // The arrow is drawn at the arc's leading end, which is startAngle + sweepAngle.
        if (showArrow) drawArrow(canvas, startAngle, sweepAngle);
    }

    private boolean isRunning() {
        return running;
    }

    private void initAnimators() {
        // With a single target value, the start value is read through the property getter when the
        // animator starts. A repeat count of -1 repeats it indefinitely.
        rotateAnimator = ObjectAnimator.ofFloat(this, angleProperty, 360);
        rotateAnimator.setInterpolator(linearInterpolator);
        rotateAnimator.setDuration(1500);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(-1);

        sweepAnimator = ObjectAnimator.ofFloat(this, arcProperty, 300);
        sweepAnimator.setInterpolator(accelerateInterpolator);
        sweepAnimator.setDuration(1000);
        sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
        sweepAnimator.setRepeatCount(-1);
        sweepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each sweep restart flips the grow or shrink phase, so one full grow and shrink
                // cycle takes two seconds.
                switchColor();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Fades the mark paint from transparent to opaque in 100 ms. The animated fraction also
        // scales the mark size from 0 to full.
        alphaAnimator = ValueAnimator.ofInt(0, 255);
        alphaAnimator.setInterpolator(linearInterpolator);
        alphaAnimator.setDuration(100);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animScale = animation.getAnimatedFraction();
                int alpha = (Integer) animation.getAnimatedValue();
                markPaint.setAlpha(alpha);
                invalidate();
            }
        });
    }

    private void drawCross(Canvas canvas) {
        crossPath.reset();
        // Each stroke runs between opposite corners of a square 0.4 times the bounds size, centred
        // and scaled by animScale, so the cross grows out of the centre.
        crossPath.moveTo(bounds.centerX() + bounds.width() * 0.2f * animScale, bounds.centerY() - bounds.height() * 0.2f * animScale);
        crossPath.lineTo(bounds.centerX() - bounds.width() * 0.2f * animScale, bounds.centerY() + bounds.height() * 0.2f * animScale);

        crossPath.moveTo(bounds.centerX() - bounds.width() * 0.2f * animScale, bounds.centerY() - bounds.height() * 0.2f * animScale);
        crossPath.lineTo(bounds.centerX() + bounds.width() * 0.2f * animScale, bounds.centerY() + bounds.height() * 0.2f * animScale);

        // The cross is followed by a full circle in the same paint, so the mark sits inside a
        // ring.
        markPaint.setColor(colors[3]);
        canvas.drawPath(crossPath, markPaint);
        canvas.drawArc(bounds, 0, 360, false, markPaint);
    }

    /**
     * Returns early while already running or once a success or error status is shown, so
     * visibility or attach events cannot bring back the spinner.
     */
    private void startAnimation() {
        if (isRunning() || state == STATUS_SUCCESS || state == STATUS_ERROR) {
            return;
        }
        running = true;
        state = STATUS_LOADING;
        rotateAnimator.start();
        sweepAnimator.start();
        setOnClickListener(this);
        invalidate();
    }

    private void drawCheck(Canvas canvas) {
        checkPath.reset();
        // The check runs from left of centre down to a low point and then up to the right; all
        // offsets are scaled by animScale.
        checkPath.moveTo(bounds.centerX() - bounds.width() * 0.25f * animScale, bounds.centerY());
        checkPath.lineTo(bounds.centerX() - bounds.width() * 0.1f * animScale, bounds.centerY() + bounds.height() * 0.18f * animScale);
        checkPath.lineTo(bounds.centerX() + bounds.width() * 0.25f * animScale, bounds.centerY() - bounds.height() * 0.2f * animScale);

        markPaint.setColor(colors[0]);
        canvas.drawPath(checkPath, markPaint);
        canvas.drawArc(bounds, 0, 360, false, markPaint);
    }

    /**
     * Cancelling leaves both angles at their current values; invalidate redraws with the new
     * running flag.
     */
    private void stopAnimation() {
        if (!isRunning()) {
            return;
        }

        running = false;
        rotateAnimator.cancel();
        sweepAnimator.cancel();
        invalidate();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only when the phase returns to growing do both colour indices advance, wrapping modulo 4,
     * and baseAngle advance by 60. For example, indices 3 and 0 become 0 and 1, and baseAngle 300
     * becomes 0.
     */
    private void switchColor() {
        forward = !forward;
        if (forward) {
            colorIndexFrom = (++colorIndexFrom) % 4;
            colorIndexTo = (++colorIndexTo) % 4;
            baseAngle = (baseAngle + 60) % 360;
        }
    }

    /**
     * Only statusStyle 2 or 3 draws a mark, and any other value draws nothing. The fade restarts
     * only if it is not already running.
     */
    public void showStatus(int statusStyle) {
        stopAnimation();
        this.state = statusStyle;
        if (!alphaAnimator.isRunning()) {
            alphaAnimator.start();
        }
    }

    /**
     * The triangle is built at the origin and then moved to the right of centre at arrowOffset.
     * The canvas is then rotated about the centre so that point lands at the given angle.
     */
    public void drawArrow(Canvas canvas, float startAngle, float sweepAngle) {
        if (arrowPath == null) {
            arrowPath = new Path();
            arrowPath.setFillType(Path.FillType.EVEN_ODD);
        } else {
            arrowPath.reset();
        }
        float x = bounds.centerX() + arrowOffset;
        float y = bounds.centerY();
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(arrowLength * 1f, 0);
        arrowPath.lineTo(arrowLength * 1f / 2, arrowHeight * 1f);
        arrowPath.offset(x, y);
        arrowPath.close();

        // The rotation is not undone here; draw calls this as its last drawing step.
        canvas.rotate(startAngle + sweepAngle, bounds.centerX(), bounds.centerY());
        canvas.drawPoint(x, y, arcPaint);
        canvas.drawPath(arrowPath, arcPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // super.draw runs first, so the arc or mark is painted over the view's own background and
        // content.
        switch (state) {
            case STATUS_LOADING:
                drawProgress(canvas);
                break;
            case STATUS_SUCCESS:
                drawCheck(canvas);
                break;
            case STATUS_ERROR:
                drawCross(canvas);
                break;
            default:
                break;
        }
    }

    public float getCurrentGlobalAngle() {
        return currentGlobalAngle;
    }

    public float getCurrentSweepAngle() {
        return currentSweepAngle;
    }

    @Override
    protected void onAttachedToWindow() {
        startAnimation();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * The bounds form a square of side min(w, h) anchored at the top-left, inset by twice the
     * border plus 0.5. For w = 100, h = 80 and a 3 px border, the bounds run from 6.5 to 73.5 with
     * centre 40.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int min = Math.min(w, h);
        bounds.left = borderWidth * 2 + 0.5f;
        bounds.right = min - borderWidth * 2 - 0.5f;
        bounds.top = borderWidth * 2 + 0.5f;
        bounds.bottom = min - borderWidth * 2 - 0.5f;

        // The arrow sits one border width inside the arc radius; with the numbers above, 33.5 - 3
        // = 30.5.
        arrowOffset = Math.min(bounds.centerX() - bounds.left, bounds.centerY() - bounds.top) - borderWidth;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    public void setCurrentGlobalAngle(float currentGlobalAngle) {
        this.currentGlobalAngle = currentGlobalAngle;
        invalidate();
    }

    public void setCurrentSweepAngle(float currentSweepAngle) {
        this.currentSweepAngle = currentSweepAngle;
        invalidate();
    }

}
