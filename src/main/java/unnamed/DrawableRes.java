package unnamed;

// Drawables (R.drawable)
public final class DrawableRes {
    private DrawableRes() {
    }

    public static final int b = R.drawable.ic_arrow_back_black;
    public static final int backArrowDark = R.drawable.ic_arrow_back_black;
    public static final int backArrowLight = R.drawable.ic_arrow_back_white;
    public static final int c = R.drawable.ic_arrow_back_white;
    public static final int defaultFavicon = R.drawable.default_favicon;
    public static final int filter_off = R.drawable.filter_off;
    public static final int filter_on = R.drawable.filter_on;
    public static final int ic_arrow_back_black = R.drawable.ic_arrow_back_black;
    public static final int ic_arrow_back_white = R.drawable.ic_arrow_back_white;
    public static final int ic_back_undo = R.drawable.ic_arrow_back_white;
    public static final int icon = R.drawable.icon;
    public static final int icon_back = R.drawable.ic_arrow_back_black;
    public static final int itemBackground = R.drawable.item_background;
    public static final int itemBackgroundActive = R.drawable.item_background_active;
    public static final int menu_background = R.drawable.menu_background;
    public static final int menu_background_alt = R.drawable.menu_background_alt;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int notification_icon = R.drawable.notification_icon;
}
