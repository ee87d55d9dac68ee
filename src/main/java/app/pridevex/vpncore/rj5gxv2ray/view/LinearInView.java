package app.pridevex.vpncore.rj5gxv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.R;
import unnamed.StringDecoder;

/**
 * Android View that draws a stroked line, a filled area under the stroked line
 * or both. The value set will be visualized in a queue, which has a set number
 * of entries. Old values are discarded from the queue (FIFO queue).
 */
public class LinearInView extends View {
	/**
	 * Use this mode if clients have a known minimum and maximum values and
	 * valued will never exceed this range.
	 */
	public final static int MIN_MAX_MODE = 0;
	/**
	 * Use this mode if clients doesn't have a known minimum and maximum values.
	 * Keep in mind that adding values to a view can change it completely if new
	 * values have a big change in one of the elements of the value array.
	 */
	public final static int AUTO_SCALE_MODE = 1;
	/**
	 * Default value for {@link #maxValueCount}
	 */
	private final static int DEFAULT_MAX_VALUE_COUNT = 10;
	/**
	 * Default value for {@link #lineColor}
	 */
	private final static int DEFAULT_LINE_COLOR = 0xFF78C257;
	/**
	 * Default value for {@link #lineWidth}
	 */
	private final static int DEFAULT_LINE_WIDTH_DP = 3;
	/**
	 * Default value for {@link #fillColor}
	 */
	private final static int DEFAULT_FILL_COLOR = 0x8078C257;
	/**
	 * Default value for {@link #animDuration} in milliseconds.
	 */
	private final static int DEFAULT_ANIMATION_DURATION_MS = 200;
	/**
	 * Horizontal distance between two neighbouring values.
	 */
	public float xStep = 0;
	/**
	 * Vertical scale applied to values.
	 */
	public float yScale = 0;
	/**
	 * Used to calculate the y-scale of the view if scaling is set to
	 * MIN_MAX_MODE. Defines the minimum expected value in the value array.
	 */
	public float minValue = 0;
	/**
	 * Used to calculate the y-scale of the view if scaling is set to
	 * MIN_MAX_MODE. Defines the maximum expected value in the value array.
	 */
	public float maxValue = 1;
	/**
	 * Value that indicates the scaling mode. Set to MIN_MAX_MODE by default.
	 */
	public int scaleMode = MIN_MAX_MODE;
	/**
	 * Number of values displayed in the view.
	 */
	public int maxValueCount = DEFAULT_MAX_VALUE_COUNT;

	/**
	 * The color of the stroked line.
	 */
	public int lineColor = DEFAULT_LINE_COLOR;
	/**
	 * The width of the stroked line in pixels.
	 */
	public int lineWidth = (int) dpToPx(DEFAULT_LINE_WIDTH_DP);
	/**
	 * The color of the filled area.
	 */
	public int fillColor = DEFAULT_FILL_COLOR;
	/**
	 * Time in milliseconds for the time the stroked line is animated when adding
	 * values.
	 */
	public int animDuration = DEFAULT_ANIMATION_DURATION_MS;
	/**
	 * Value that is changed in the animation of the stroked line to represent
	 * the drawing progress.
	 */
	public float animFraction = 1f;

	/**
	 * The value queue that displays values in the view. Last values until the
	 * max value count are displayed.
	 */
	public Queue<Float> valueQueue;
	/**
	 * A copy of the {@link #valueQueue} as an array list for easy access.
	 */
	public List<Float> latestValues;
	/**
	 * A copy of the {@link #valueQueue} as an array list from before adding the
	 * newest value. Used to animate the stroked line.
	 */
	public List<Float> previousValues;

	/**
	 * Translated bounds of the view. Defines the value area relative to the
	 * display device coordinate system.
	 */
	public RectF bounds;
	/**
	 * Paint for the stroked line.
	 */
	public Paint linePaint;
	/**
	 * Paint for the filled area.
	 */
	public Paint fillPaint;
	/**
	 * Value that defines what kind of style will be used to draw the value
	 * data. Default is DRAW_LINE_ONLY.
	 */
	public int drawMode = DRAW_LINE_ONLY;
	/**
	 * Value used to draw only the stroked line low drawing cost.
	 */
	public final static int DRAW_LINE_ONLY = 0;
	/**
	 * Value used to draw only the filled area.
	 */
	public final static int DRAW_FILL_ONLY = 1;
	/**
	 * Value used to draw both the stroked line and the filled area.
	 */
	public final static int DRAW_LINE_AND_FILL = 2;

	public LinearInView(Context context) {
		super(context);
		init();
	}

	public LinearInView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttributeValues(attrs);
		init();
	}

	public final void getAttributeValues(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
				R.styleable.LinearInView, 0, 0);

		scaleMode = a.getInteger(R.styleable.LinearInView_linearInViewScaleMode,
				scaleMode);
		lineColor = a.getColor(R.styleable.LinearInView_linearInViewLineColor,
				lineColor);
		fillColor = a.getColor(R.styleable.LinearInView_linearInViewFillColor,
				fillColor);
		lineWidth = a.getDimensionPixelSize(
				R.styleable.LinearInView_linearInViewLineWidth, lineWidth);
		drawMode = a.getInteger(R.styleable.LinearInView_linearInViewDrawMode,
				drawMode);
		if (scaleMode == MIN_MAX_MODE) {
			minValue = a.getFloat(R.styleable.LinearInView_linearInViewMinValue,
					0f);
			maxValue = a.getFloat(R.styleable.LinearInView_linearInViewMaxValue,
					1f);
		}

		int defaultValueCount = DEFAULT_MAX_VALUE_COUNT;
		if (isInEditMode()) {
			defaultValueCount = 3;
		}
		maxValueCount = a.getInteger(
				R.styleable.LinearInView_linearInViewMaxValueCount,
				defaultValueCount);

		animDuration = a.getInteger(
				R.styleable.LinearInView_linearInViewAnimDurationMs,
				DEFAULT_ANIMATION_DURATION_MS);
		if (maxValueCount < 3) {
			throw new IllegalArgumentException(StringDecoder.decode("", ""));
		}
		a.recycle();
	}

	public final float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Fills the value queue with alternating min value and max value to fit the
	 * dimensions of graphic editors.
	 */
	public final void fillAlternating() {
		valueQueue = new ConcurrentLinkedQueue<>();
		for (int i = 0; i < maxValueCount; i++) {
			if (i % 2 == 0) {
				valueQueue.add(minValue);
			} else {
				valueQueue.add(maxValue);
			}
		}
	}

	/**
	 * Fills the value queue with default values to start the view without any
	 * animation when adding values.
	 */
	public final void fillFlat() {
		valueQueue = new ConcurrentLinkedQueue<>();
		for (int i = 0; i < maxValueCount; i++) {
			valueQueue.add(minValue);
		}
	}

	/**
	 * Fills the value queue with starting values and creates a list with the
	 * same values for immediate access.
	 */
	public final void initValues() {
		// In the layout editor the values alternate between min and max;
		// at run time they start flat at min
		if (isInEditMode()) {
			fillAlternating();
		} else {
			fillFlat();
		}

		previousValues = snapshot();
		latestValues = snapshot();
	}

	/**
	 * Configures paints for the stroked line and the filled area.
	 */
	public final void initPaints() {
		linePaint = new Paint();
		linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(lineColor);
		linePaint.setStyle(Paint.Style.STROKE);

		if (drawMode == DRAW_LINE_ONLY) {
			linePaint.setStrokeCap(Paint.Cap.ROUND);
		}
		linePaint.setStrokeWidth(lineWidth);

		fillPaint = new Paint();
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Initializes the view:
	 * Configures the paints and initializes the values.
	 */
	public final void init() {
		initPaints();
		initValues();
	}

	/**
	 * The value queue is copied to and array list. This gives
	 * access to subscripts which is more comfortable in some cases.
	 *
	 * @return a list copy of the value queue
	 */
	public final List<Float> snapshot() {
		return new ArrayList<>(valueQueue);
	}

	/**
	 * Animates from previous values to latest values.
	 */
	public final void startAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animFraction = (float) animation.getAnimatedValue();
				invalidate();
			}
		});

		animator.setDuration(animDuration);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
	}

	/**
	 * Draws the view based on bounds, x step, y scale and value array.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (valueQueue.isEmpty()) {
			return;
		}

		if (drawMode == DRAW_FILL_ONLY || drawMode == DRAW_LINE_AND_FILL) {
			// Line is not stroked around border of view
			Path fillPath = buildPath(true);
			canvas.drawPath(fillPath, fillPaint);
		}

		if (drawMode == DRAW_LINE_ONLY || drawMode == DRAW_LINE_AND_FILL) {
			Path path = buildPath(false);
			canvas.drawPath(path, linePaint);
		}
	}

	/**
	 * Build the drawable shape out of cubic bezier curves with control point
	 * distance of dx / 2.
	 *
	 * @param filled
	 *            if true, fill bezier curve starting from a line to the left
	 *            side and the bottom; else don't
	 * @return the built path
	 */
	public final Path buildPath(boolean filled) {
		float previousX = bounds.left;
		float previousY = bounds.bottom;

		int strokeWidth = lineWidth / 2;
		Path path = new Path();
		if (filled) {
			path.moveTo(bounds.left, bounds.bottom + strokeWidth);
		}

		for (int i = 0; i < latestValues.size(); i++) {

			float value = previousValues.get(i);
			float newValue = latestValues.get(i);
			value = value + (newValue - value) * animFraction;
			float x = bounds.left + xStep * i;
			float y = bounds.bottom - (value - minValue) * yScale;
			if (i == 0) {
				if (filled) {
					path.lineTo(x, y);
				} else {
					path.moveTo(x, y);
				}
			} else {
				float dx = x - previousX;
				path.cubicTo(previousX + dx * 0.5f, previousY, previousX + dx
						* 0.5f, y, x, y);
			}
			previousX = x;
			previousY = y;
		}
		if (filled) {
			path.lineTo(bounds.right, bounds.bottom + strokeWidth);
		}
		return path;
	}

	/**
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	public void onSizeChanged(int currentWidth, int currentHeight,
                                 int previousWidth, int previousHeight) {
		updateBounds(currentWidth, currentHeight);
		recalcScale();
	}

	/**
	 * Calculates border of the view. Subtract stroke width or filled area will
	 * be truncated.
	 *
	 * @param currentWidth the current view width
	 * @param currentHeight the current view height
	 */
	public final void updateBounds(int currentWidth, int currentHeight) {
		int left = lineWidth * 2 + getPaddingLeft();
		int top = lineWidth * 2 + getPaddingTop();

		int right = currentWidth - getPaddingRight() - lineWidth;
		int bottom = currentHeight - getPaddingBottom() - lineWidth;
		bounds = new RectF(left, top, right, bottom);
	}

	/**
	 * Recalculates scale form value area and new values.
	 */
	public final void recalcScale() {
		if (bounds == null) {
			yScale = 0;
			xStep = 0;
			return;
		}
		if (scaleMode == AUTO_SCALE_MODE) {
			for (int i = 0; i < latestValues.size(); i++) {

				float value = previousValues.get(i);
				float newValue = latestValues.get(i);
				if (i == 0) {
					minValue = Math.min(newValue, value);
					maxValue = Math.max(newValue, value);
				} else {
					minValue = Math.min(minValue, newValue);
					maxValue = Math.max(maxValue, newValue);
					minValue = Math.min(minValue, value);
					maxValue = Math.max(maxValue, value);
				}
			}
		}
		xStep = bounds.width() / (maxValueCount - 1);
		// equal values draw a flat line
		yScale = maxValue == minValue ? 0 : bounds.height() / (maxValue - minValue);

	}

	/**
	 * Sets minimum possible value for the y axis. This method has side effects.
	 * You should set min value before adding numbers because the values are
	 * reinitialized.
	 *
	 * @param minValue the minimum value
	 */
	public void setMinValue(float minValue) {
		this.minValue = minValue;
		recalcScale();
		// might have side effects!!
		initValues();
	}

	/**
	 * Sets maximum possible value for the y axis. This method has side effects.
	 * You should set max value before adding numbers because the values are
	 * reinitialized.
	 *
	 * @param maxValue the maximum value
	 */
	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
		recalcScale();
		// might have side effects!!
		initValues();
	}

	/**
	 * Sets scale mode. Scale mode defines how min and max value are calculated.
	 *
	 * @param scaleMode MIN_MAX_MODE or AUTO_SCALE_MODE
	 */
	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
		recalcScale();
		// might have side effects!!
		initValues();
	}

	/**
	 * Sets new maximum number of visible values.
	 *
	 * @param maximumNumberOfValues the number of values, at least 3
	 */
	public void setMaximumNumberOfValues(int maximumNumberOfValues) {
		if (maximumNumberOfValues < 3) {
			throw new IllegalArgumentException(StringDecoder.decode("", ""));
		}
		this.maxValueCount = maximumNumberOfValues;
		this.recalcScale();
		// might have side effects!!
		initValues();
	}

	/**
	 * Resets the view. Initializes the values.
	 */
	public void reset() {
		initValues();
		invalidate();
	}

	/**
	 * Method that adds a new value to the visualization. The stroked line is
	 * animated from previous value to the new value. If the value queue is full
	 * the first values is discarded and the last value appears at the right side
	 * of the view.
	 * @param value the value to add
	 */
	public void addValue(float value) {
		if (scaleMode == MIN_MAX_MODE && (value < minValue || value > maxValue)) {
			throw new IllegalArgumentException(StringDecoder.decode("", ""));
		}
		previousValues = snapshot();

		if (valueQueue.size() == maxValueCount) {
			valueQueue.poll();
		}
		valueQueue.add(value);

		latestValues = snapshot();

		if (scaleMode == AUTO_SCALE_MODE) {
			recalcScale();
		}
		startAnimation();
	}

}
