package unnamed;

// Dialog themes (R.style)
public final class ThemeResources {
    private ThemeResources() {
    }

    public static final int darkPrimary = R.style.darkPrimary;
    public static final int darkSecondary = R.style.darkSecondary;
    public static final int lightPrimary = R.style.lightPrimary;
    public static final int lightSecondary = R.style.lightSecondary;
}
