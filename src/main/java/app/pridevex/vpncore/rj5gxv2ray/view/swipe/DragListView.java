package app.pridevex.vpncore.rj5gxv2ray.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

/** The drag-reorderable list of the config screen (draglistview's DragListView under the app's name). */
public class DragListView extends com.woxthebox.draglistview.DragListView {
    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
