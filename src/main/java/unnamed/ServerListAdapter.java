/*
 * Binds a list of name strings to list rows. Each row shows a cleaned-up title and an icon loaded
 * from the app assets, at a path made of a fixed prefix plus the raw name. The title text color
 * comes from the VpnSettings instance fetched once in the constructor.
 */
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
    public Object getItem(int position) {
        // getItem returns the position itself rather than the string, and getItemId is always 0,
        // so callers must read items directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. iconView and
        // titleView are overwritten each time and only refer to the last row built.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        iconView = itemView.findViewById(R.id.item_image);
        titleView = itemView.findViewById(R.id.item_text);
        titleView.setTextColor(settings.getForegroundColor());
        try {
            // The three replacements run in order: the first two strip a substring and the third
            // turns one into a space.
            titleView.setText(((String) items.get(position)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), " "));

            // The asset path uses the unmodified name, so the title cleanup above has no effect on
            // the icon lookup.
            InputStream iconStream = context.getAssets().open(StringDecoder.decode("", "") + ((String) items.get(position)).toString());
            iconView.setImageDrawable(Drawable.createFromStream(iconStream, null));
            if (iconStream != null) {
                iconStream.close();
            }

        } catch (Exception exception) {
            // When the asset is missing or unreadable, the row shows the exception message instead
            // of the name and the icon is left unset.
            titleView.setText(exception.getMessage());
        }
        return itemView;
    }
}
