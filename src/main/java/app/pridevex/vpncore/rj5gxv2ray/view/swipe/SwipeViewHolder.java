package app.pridevex.vpncore.rj5gxv2ray.view.swipe;

import android.view.View;

import com.woxthebox.draglistview.DragItemAdapter;

/** A row of a {@link SwipeAdapter}: dragged by the view handleResId, on touch or on long press. */
public abstract class SwipeViewHolder extends DragItemAdapter.ViewHolder {
    public SwipeViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
        super(itemView, handleResId, dragOnLongPress);
    }
}
