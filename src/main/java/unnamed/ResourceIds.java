package unnamed;

// Item view ids (R.id) and tab colours (R.color)
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final int expiryText = R.id.expiryText;
    public static final int flagIcon = R.id.flagIcon;
    public static final int itemContainer = R.id.itemContainer;
    public static final int menuButton = R.id.menuButton;
    public static final int moreButton = R.id.moreButton;
    public static final int panel_background = R.color.panel_background;
    public static final int protocolText = R.id.protocolText;
    public static final int remarkText = R.id.remarkText;
    public static final int tab_text = R.color.tab_text;
    public static final int tintLayout = R.id.tintLayout;
    public static final int titleText = R.id.titleText;
}
