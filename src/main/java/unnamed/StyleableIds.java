package unnamed;

// Styleable attributes of the custom views (R.styleable)
public final class StyleableIds {
    private StyleableIds() {
    }

    public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
    public static final int CircleProgressBar_color = R.styleable.CircleProgressBar_color;
    public static final int CircleProgressBar_max = R.styleable.CircleProgressBar_max;
    public static final int CircleProgressBar_min = R.styleable.CircleProgressBar_min;
    public static final int CircleProgressBar_progress = R.styleable.CircleProgressBar_progress;
    public static final int CircleProgressBar_strokeWidth = R.styleable.CircleProgressBar_strokeWidth;
    public static final int[] LinearInView = R.styleable.LinearInView;
    public static final int LinearInView_linearInViewAnimDurationMs = R.styleable.LinearInView_linearInViewAnimDurationMs;
    public static final int LinearInView_linearInViewDrawMode = R.styleable.LinearInView_linearInViewDrawMode;
    public static final int LinearInView_linearInViewFillColor = R.styleable.LinearInView_linearInViewFillColor;
    public static final int LinearInView_linearInViewLineColor = R.styleable.LinearInView_linearInViewLineColor;
    public static final int LinearInView_linearInViewLineWidth = R.styleable.LinearInView_linearInViewLineWidth;
    public static final int LinearInView_linearInViewMaxValue = R.styleable.LinearInView_linearInViewMaxValue;
    public static final int LinearInView_linearInViewMaxValueCount = R.styleable.LinearInView_linearInViewMaxValueCount;
    public static final int LinearInView_linearInViewMinValue = R.styleable.LinearInView_linearInViewMinValue;
    public static final int LinearInView_linearInViewScaleMode = R.styleable.LinearInView_linearInViewScaleMode;
}
