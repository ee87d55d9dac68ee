package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/** The pop-up menus of the list rows and screens (appcompat's PopupMenu). */
public class ContextPopupMenu extends PopupMenu {
    public ContextPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
