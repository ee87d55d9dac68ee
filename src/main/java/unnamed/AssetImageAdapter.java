/*
 * Supplies list rows that each pair a text label with an image read from the app's assets, one row
 * per entry in items. getView inflates a new row on every call and colours the title with the
 * foreground colour from the VpnSettings instance fetched in the constructor. The label is the
 * entry with two fixed substrings removed, and the image comes from an asset path built around the
 * same entry. Any failure while building the row replaces the label with the exception message.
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

public class AssetImageAdapter extends BaseAdapter {
public VpnSettings themeManager;
   public Context context;
   public ArrayList items;

  
    /**
     * items must hold Strings, because getView casts each entry; a non-String entry reaches the
     * catch block and its exception message becomes the title.
     */
    public AssetImageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
       
        themeManager = VpnSettings.getInstance(context);
      
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = LayoutInflater.from(context).inflate(R.layout.image_list_item, parent, false);
        titleView = listItem.findViewById(R.id.item_title);
        imageView = listItem.findViewById(R.id.item_image);
        titleView.setTextColor(themeManager.getForegroundColor());
        try {
            titleView.setText(((String) items.get(position)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            // the image is loaded from the assets folder, named after the item
            InputStream imageStream = context.getAssets().open(StringDecoder.decode("", "") + StringDecoder.decode("", "") + items.get(position).toString() + StringDecoder.decode("", ""));
            imageView.setImageDrawable(Drawable.createFromStream(imageStream, null));
            if (imageStream != null)
                imageStream.close();
        } catch (Exception ex) {
            titleView.setText(ex.getMessage());
        }
        return listItem;
    }
/**
 * Overwritten by every getView call, so it refers only to the most recently built row; the same
 * holds for imageView.
 */
public TextView titleView;
   
public ImageView imageView;
}
