/*
 * Draws a circular progress ring. A full oval in the base color at 30% alpha forms the track, and
 * an arc starting at startAngle (-90, the top) sweeps in proportion to progress between min and
 * max. The constructor sets the defaults, and init then overrides them from XML attributes and
 * builds both paints. onMeasure forces a square and insets the bounds by half the stroke. The
 * setters update the fields and paints and invalidate. animateTo and setProgressWithAnimation run
 * a decelerating ObjectAnimator on a property named by decoded text; the latter always takes 1500
 * ms.
 */
package app.pridevex.vpncore.rj5gxv2ray.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.R;
import unnamed.StringDecoder;

public class CircleProgressBar extends View{

	public float strokeWidth;
	public float progress;
	public int min;
	public int max;
	public int startAngle;
	public RectF bounds;
	public Paint trackPaint;
	public Paint progressPaint;
	public int color;
	
	public CircleProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);

		// These values are the fallbacks init passes to the TypedArray getters, so they apply only
		// when the XML omits an attribute.
		this.strokeWidth = 4.0f;
		this.progress = 0.0f;
		this.min = 0;
		this.max = 100;
		this.startAngle = -90;
		this.color = Color.DKGRAY;

		init(context, attrs);
	}

	/**
	 * Only alpha is scaled. For example, opaque alpha 255 times 0.3 is 76.5, which rounds to 77,
	 * and red, green and blue stay unchanged.
	 */
	public int withAlpha(int color,float factor){
		int alpha=Color.alpha(color);
		int red=Color.red(color);
		int green=Color.green(color);
		int blue=Color.blue(color);
		alpha=Math.round(alpha*factor);
		return Color.argb(alpha, red, green, blue);
	}

	public final void init(Context context, AttributeSet attrs) {

		bounds = new RectF();

		// Attributes
		TypedArray a=context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
		try{
			strokeWidth = a.getDimension(R.styleable.CircleProgressBar_strokeWidth, strokeWidth);
			progress = a.getFloat(R.styleable.CircleProgressBar_progress, progress);
			color = a.getInt(R.styleable.CircleProgressBar_color, color);
			min = a.getInt(R.styleable.CircleProgressBar_min, min);
			max = a.getInt(R.styleable.CircleProgressBar_max, max);
		}finally{
			// Recycling in finally releases the TypedArray even if a getter throws.
			a.recycle();
		}

		// Track Paint definition
		this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The track always uses the progress color at 30% alpha, and setColor keeps this pairing.
		this.trackPaint.setColor(withAlpha(color,0.3f));
		this.trackPaint.setStyle(Paint.Style.STROKE);
		this.trackPaint.setStrokeWidth(strokeWidth);

		// Progress Paint definition
		this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.progressPaint.setColor(this.color);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeWidth(strokeWidth);
		// Only the progress arc gets round caps; the closed track oval has no ends.
		this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void animateTo(float progress, int duration){
		// With a single target value, the animator starts from the property's current value. It
		// finds the setter on this view by the decoded property name.
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}

	public int getColor() {
		return color;
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public float getProgress() {
		return progress;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawOval(bounds, trackPaint);
		// For example, with min 0, max 100 and progress 25: 360 * 25 / 100 = 90 degrees. From -90
		// that is a clockwise quarter turn, from 12 o'clock to 3 o'clock.
		float angle = 360 * (progress - min) / (max - min);
		canvas.drawArc(bounds, startAngle,
				angle, false, progressPaint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The view is a square of the smaller side. For example, 300x200 gives 200, and a stroke
		// of 4 gives bounds from 2 to 198, so the stroke stays inside the view.
		int size =  Math.min(width, height);
		setMeasuredDimension(size, size);
		this.bounds.set(strokeWidth / 2, strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);
	}

	public void setColor(int color) {
		this.color = color;
		trackPaint.setColor(withAlpha(color,0.3f));
		progressPaint.setColor(color);
		invalidate();
		requestLayout();
	}

	public void setMax(int max) {
		this.max = max;
		// The sweep angle is recomputed in onDraw, so a redraw is enough after changing min or
		// max.
		invalidate();
	}

	public void setMin(int min) {
		this.min = min;
		invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}
	
	public void setProgressWithAnimation(float progress){
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
		animation.setDuration(1500);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}
	
	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
		trackPaint.setStrokeWidth(width);
		progressPaint.setStrokeWidth(width);
		invalidate();
		requestLayout();//Because it should recalculate its bounds
	}

}
