package unnamed;

// Dialog styles (R.style)
public final class DialogStyles {
    private DialogStyles() {
    }

    public static final int DialogAnimation = R.style.DialogAnimation;
    public static final int dialog_dark = R.style.dialog_dark;
    public static final int dialog_light = R.style.dialog_light;
}
