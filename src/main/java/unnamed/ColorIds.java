package unnamed;

// Colours (R.color)
public final class ColorIds {
    private ColorIds() {
    }

    public static final int darkBase = R.color.darkBase;
    public static final int defaultAccent = R.color.defaultAccent;
    public static final int lightBase = R.color.lightBase;
    public static final int primaryDark = R.color.primaryDark;
    public static final int primaryLight = R.color.primaryLight;
    public static final int secondaryDark = R.color.secondaryDark;
    public static final int secondaryLight = R.color.secondaryLight;
    public static final int tertiaryDark = R.color.tertiaryDark;
    public static final int tertiaryLight = R.color.tertiaryLight;
}
