package app.pridevex.vpncore.rj5gxv2ray.view.swipe;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

/** The adapter of a {@link com.woxthebox.draglistview.DragListView}: holds the rows' items in entries. */
public abstract class SwipeAdapter extends DragItemAdapter<Object, DragItemAdapter.ViewHolder> {
    protected List entries;

    /** Shows the given items. */
    public void setData(List list) {
        entries = list;
        setItemList(list);
    }

    /** Called before the items are replaced; nothing to clear, as the drag list keeps and ends its own drag state. */
    public void resetSelection() {
    }
}
