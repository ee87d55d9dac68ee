package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

    public VpnSettings settings;
    public ImageView iconView;
    public Context context;
    public TextView titleView;
    public ArrayList items;

    public ServerListAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        items = arrayList;
        settings = VpnSettings.getInstance(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.list_item, viewGroup, false);
        iconView = (ImageView) inflate.findViewById(R.id.item_image);
        TextView textView = (TextView) inflate.findViewById(R.id.item_text);
        titleView = textView;
        textView.setTextColor(settings.getForegroundColor());
        try {
            titleView.setText(((String) items.get(i)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), " "));

            InputStream open = context.getAssets().open(StringDecoder.decode("", "") + ((String) items.get(i)).toString());
            iconView.setImageDrawable(Drawable.createFromStream(open, null));
            if (open != null) {
                open.close();
            }

        } catch (Exception exception) {
            titleView.setText(exception.getMessage());
        }
        return inflate;
    }
}
