/*
 * Feeds a spinner from a fixed string array, using separate layouts for the collapsed view and the
 * dropdown, both coloured with the foreground colour from VpnSettings. The collapsed view shows a
 * substitute text when the entry equals one fixed value, and otherwise a prefixed copy of the
 * entry at 9dip. Dropdown rows show the entry unchanged.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StringArrayAdapter extends BaseAdapter {
    public Context context;
    public String[] items;
    public VpnSettings themeManager;
   
    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        themeManager = VpnSettings.getInstance(context);
    }
  

    @Override
    public int getCount() {
        return items.length;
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
        View v = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
		textView = v.findViewById(R.id.spinner_text);
		textView.setTextColor(themeManager.getForegroundColor());
        // equals is called on the entry itself, so a null element in items throws
        // NullPointerException here.
        textView.setText(items[position].equals(StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", "") + items[position]);
       textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, parent, false);
		textView = v.findViewById(R.id.dropdown_text);
		textView.setTextColor(themeManager.getForegroundColor());
        textView.setText(items[position]);
        return v;
    }
/**
 * Reassigned by both view methods, so it holds whichever row was built last.
 */
public TextView textView;
}
