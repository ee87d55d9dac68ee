package app.pridevex.vpncore.rj5gxv2ray.view.swipe;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

/** The adapter of a {@link DragListView}: holds the rows' items in entries. */
public abstract class SwipeAdapter extends DragItemAdapter<Object, SwipeViewHolder> {
    protected List entries;

    /** Shows the given items. */
    public void setData(List list) {
        entries = list;
        setItemList(list);
    }

    public List getEntries() {
        return getItemList();
    }

    /** Called before the items are replaced; nothing to clear, as the drag list keeps and ends its own drag state. */
    public void resetSelection() {
    }

    /** Binds what the drag list needs: the row's item id, its drag start and its hiding while it is dragged. */
    public void bindSwipe(SwipeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
