/*
 * Shows a draggable, swipeable list of configuration entries, each a ConfigEntry holding one JSON
 * object as a string, and lets the user edit, delete, share, import and filter them. Each change
 * follows one path: toJsonString serializes the rows into a JSONArray, the array is changed, and
 * ConfigEntry objects are rebuilt with ids equal to their new index. Then items is refilled,
 * setData and notifyDataSetChanged redraw the list, and the SelectionListener is told which
 * position to focus. items keeps the full list, while filteredItems, the list passed to the
 * constructor, holds what filter shows. The mode field picks the row binding, the edit dialogs and
 * the highlight rule. A listener must be set with setListener before any row click, edit or
 * import, because those paths call it directly.
 */
package app.pridevex.vpncore.rj5gxv2ray.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.AssetFormDialog;
import unnamed.ConfigEntry;
import unnamed.DateConfigDialog;
import unnamed.DeviceHelper;
import unnamed.ImportDialog;
import unnamed.R;
import unnamed.SettingKeys;
import unnamed.StringDecoder;
import unnamed.VpnSettings;

/**
 * Implementing SettingKeys lets constants such as KEY_CONFIG_POSITION and KEY_NETWORK_LIST be used
 * without qualification.
 */
public class ConfigAdapter extends SwipeAdapter implements SettingKeys {
    
    public final Context context;
    public final SharedPreferences preferences;
    /**
     * One editor is created in the constructor and reused by toggleRoutingMode, where each putInt
     * is followed by its own apply().
     */
    public final SharedPreferences.Editor preferencesEditor;
    public final VpnSettings settings;
    
    /**
     * Set to false in the constructor and passed to every ViewHolder, so a drag starts from the
     * handle view given by handleResId and not from a long press.
     */
    public final boolean dragOnLongPress;
    /**
     * The same list object the caller passed in, not a copy: filter clears and refills it, so the
     * caller's list changes with every search.
     */
    public final ArrayList filteredItems;
    /**
     * Unfiltered copy of every entry. filter matches against it, and each edit, delete and import
     * clears and rebuilds it.
     */
    public final ArrayList items;
    /**
     * 0 selects the expiry-aware row binding, the saved-position highlight and the
     * DateConfigDialog editor. 1 selects the highlight from findActiveIndex. Any non-zero value
     * selects the type-label binding and the text or asset editors.
     */
    public final int mode;
    public final int handleResId;
    public final int itemLayoutRes;
    public SelectionListener listener;
    /**
     * Set by filter. True hides each row's moreButton while a non-empty search is active.
     */
    public boolean isFiltered = false;

    /**
     * Caches one row's views, applies theme colors and fixed text sizes once per holder, and sends
     * row clicks and popup menu actions back to the adapter's data.
     */
    public class ConfigViewHolder extends DragItemAdapter.ViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout tintLayout;
        public TextView titleText;
        public TextView expiryText;
        public TextView protocolText;
        public TextView remarkText;
        public ImageView flagIcon;
        public RelativeLayout moreButton;

        public ConfigViewHolder(View itemView) {
            // handleResId and dragOnLongPress go to the library holder, which decides which view
            // starts a drag.
            super(itemView, ConfigAdapter.this.handleResId, ConfigAdapter.this.dragOnLongPress);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            tintLayout = itemView.findViewById(R.id.tintLayout);
            titleText = itemView.findViewById(R.id.titleText);
            expiryText = itemView.findViewById(R.id.expiryText);
            protocolText = itemView.findViewById(R.id.protocolText);
            remarkText = itemView.findViewById(R.id.remarkText);
            flagIcon = itemView.findViewById(R.id.flagIcon);
            moreButton = itemView.findViewById(R.id.moreButton);
            titleText.setTextColor(settings.getForegroundColor());
            protocolText.setTextColor(settings.isLightTheme() ? Color.BLACK : Color.WHITE);
            remarkText.setTextColor(settings.getPrimaryColor());
            // Sizes are in dp, so the text scales with screen density and not with the user's
            // font-size setting.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            protocolText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            // Opening the popup here builds the menu when it is tapped, so it reflects the lock
            // preference at that moment.
            itemView.findViewById(R.id.menuButton).setOnClickListener(view -> showPopupMenu(view));
        }

        @Override
        public void onItemClicked(View view) {
            // getBindingAdapterPosition is the row's current index in the adapter, so the remark
            // comes from the entry now shown there. getRemarks returns null if that entry cannot
            // be parsed.
            listener.onItemSelected(getRemarks(getBindingAdapterPosition()));
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long press. Drag on long press is off, so nothing else
            // reacts to it.
            return true;
        }

        // Replaces the edited entry's fields with the dialog result and reloads the list.
        public final void onTextEntryEdited(JSONArray entriesArray, int position, ArrayList updatedEntries, JSONObject configObj) {
            // A boolean flag on the stored entry picks between a 16-key and a 17-key field list.
            // Every listed key is removed before the dialog values are written, so no value from
            // the old version stays behind.
            try {
                items.clear();
                ConfigAdapter.this.resetSelection();
                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                if (entriesArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")};
                }

                for (String field : fields) {
                    entriesArray.getJSONObject(position).remove(field);
                }

                // Pairs by index: the i-th key in fields is copied from configObj under the same
                // name. For example, a configObj with 16 keys fills fields[0] to fields[15]. A
                // missing key makes getString throw JSONException, which lands in the catch below.
                for (int i = 0; i < configObj.length(); ++i) {
                    entriesArray.getJSONObject(position).put(fields[i], configObj.getString(fields[i]));
                }

                // Every entry gets a new ConfigEntry whose id is its index, so ids stay 0 to n-1
                // in list order.
                for (int i = 0; i < entriesArray.length(); ++i) {
                    updatedEntries.add(new ConfigEntry((long) i, entriesArray.getJSONObject(i).toString()));
                }

                items.addAll(updatedEntries);
                // setData swaps the adapter's rows for the rebuilt list, and notifyDataSetChanged
                // makes every visible row bind again.
                ConfigAdapter.this.setData(updatedEntries);
                ConfigAdapter.this.notifyDataSetChanged();
                listener.onPositionChanged(position);
            } catch (JSONException e) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same remove, copy and rebuild steps as onTextEntryEdited, for values saved from
         * AssetFormDialog. The key list has 13 entries, or 14 when the stored entry's flag is
         * true.
         */
        public final void onSubscriptionEntryEdited(JSONArray entriesArray, int position, ArrayList updatedEntries, JSONObject configObj) {
            try {
                items.clear();
                ConfigAdapter.this.resetSelection();
                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};
                if (entriesArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }

                for (String field : fields) {
                    entriesArray.getJSONObject(position).remove(field);
                }

                for (int i = 0; i < configObj.length(); ++i) {
                    entriesArray.getJSONObject(position).put(fields[i], configObj.getString(fields[i]));
                }

                for (int i = 0; i < entriesArray.length(); ++i) {
                    updatedEntries.add(new ConfigEntry((long) i, entriesArray.getJSONObject(i).toString()));
                }

                items.addAll(updatedEntries);
                ConfigAdapter.this.setData(updatedEntries);
                ConfigAdapter.this.notifyDataSetChanged();
                listener.onPositionChanged(position);
            } catch (JSONException e) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same remove, copy and rebuild steps as onTextEntryEdited, for values saved from
         * DateConfigDialog. The key list has 25 entries, or 26 when the stored entry's flag is
         * true.
         */
        public final void onServerEntryEdited(JSONArray entriesArray, int position, ArrayList updatedEntries, JSONObject configObj) {
            try {
                items.clear();
                ConfigAdapter.this.resetSelection();
                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};
                if (entriesArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }

                for (String field : fields) {
                    entriesArray.getJSONObject(position).remove(field);
                }

                for (int i = 0; i < configObj.length(); ++i) {
                    entriesArray.getJSONObject(position).put(fields[i], configObj.getString(fields[i]));
                }

                for (int i = 0; i < entriesArray.length(); ++i) {
                    updatedEntries.add(new ConfigEntry((long) i, entriesArray.getJSONObject(i).toString()));
                }

                items.addAll(updatedEntries);
                ConfigAdapter.this.setData(updatedEntries);
                ConfigAdapter.this.notifyDataSetChanged();
                listener.onPositionChanged(position);
            } catch (JSONException e) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void showPopupMenu(View view) {
            PopupMenu popupMenu = new PopupMenu(context, view);
            try {
                // A fresh snapshot of all rows, so the holder's position indexes the same entry
                // that edit, delete and share will act on.
                JSONArray entriesArray = new JSONArray(toJsonString());
                int position = getBindingAdapterPosition();
                // getBindingAdapterPosition gives -1 when the holder is not bound to a row, which
                // this range check turns into a toast.
                if (position >= 0 && position < entriesArray.length()) {
                    JSONObject entryObj = entriesArray.getJSONObject(position);
                    // Menu items are added only when the entry has this key. Otherwise the popup
                    // still opens, with no items.
                    if (entryObj.has(StringDecoder.decode("", ""))) {
                        boolean listLocked = preferences.getBoolean(SettingKeys.KEY_LOCK_LIST, false);
                        // The edit item (id 0) needs the entry's boolean flag to be true and the
                        // list to be unlocked. Delete (id 1) needs only the unlock. Share (id 2)
                        // is always added.
                        if (entryObj.getBoolean(StringDecoder.decode("", "")) && !listLocked) {
                            popupMenu.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
                        }
                        if (!listLocked) {
                            popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
                        }
                        popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                    }
                    // The lambda captures this snapshot and position, so the chosen action works
                    // on the list as it was when the menu opened.
                    popupMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(entryObj, entriesArray, position, item));
                    popupMenu.show();
                } else {
                    DeviceHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            } catch (Exception e) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }

        // 0 edits the entry, 1 deletes it, 2 copies it for sharing.
        public final boolean onMenuItemSelected(JSONObject config, JSONArray entriesArray, int position, MenuItem item) {
            switch(item.getItemId()) {
                case 0:
                    try {
                        if (config.has(StringDecoder.decode("", ""))) {
                            // In mode 0 every editable entry goes to the DateConfigDialog editor.
                            // In other modes the int type chooses: 3, 4 or 5 opens the asset form,
                            // and any other value, including the default 0, opens the text import
                            // dialog.
                            if (mode == 0) {
                                if (config.has(StringDecoder.decode("", ""))) {
                                    editServerEntry();
                                }
                            } else {
                                int type = config.optInt(StringDecoder.decode("", ""), 0);
                                if (type != 3 && type != 4 && type != 5) {
                                    if (config.has(StringDecoder.decode("", ""))) {
                                        addEntryFromText();
                                    }
                                } else if (config.has(StringDecoder.decode("", ""))) {
                                    addEntryFromSubscription();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case 1:
                    try {
                        // Deleting copies every entry except the chosen one, so the rest close the
                        // gap. For example, deleting position 1 from [a, b, c] leaves a with id 0
                        // and c with id 1.
                        JSONArray remaining = new JSONArray();

                        int i;
                        for(i = 0; i < entriesArray.length(); ++i) {
                            if (i != position) {
                                remaining.put(entriesArray.getJSONObject(i));
                            }
                        }

                        ArrayList updatedEntries = new ArrayList();
                        items.clear();
                        ConfigAdapter.this.resetSelection();

                        for(i = 0; i < remaining.length(); ++i) {
                            updatedEntries.add(new ConfigEntry((long)i, remaining.getJSONObject(i).toString()));
                        }

                        items.addAll(updatedEntries);
                        ConfigAdapter.this.setData(updatedEntries);
                        ConfigAdapter.this.notifyDataSetChanged();
                        // After a delete, focus goes to position 0 and not to the neighbour of the
                        // removed row.
                        listener.onPositionChanged(0);
                    } catch (Exception e) {
                        DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    break;
                case 2:
                    // Only config, from this method's own snapshot, is changed here. It gets a
                    // string field with a suffix appended unless it already ends with it, and a
                    // flag set to false. The adapter's stored rows stay as they were.
                    if (config.has(StringDecoder.decode("", ""))) {
                        try {
                            if (config.getString(StringDecoder.decode("", "")).endsWith(StringDecoder.decode("", ""))) {
                                config.put(StringDecoder.decode("", ""), config.getString(StringDecoder.decode("", "")));
                            } else {
                                config.put(StringDecoder.decode("", ""), config.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                            }

                            config.put(StringDecoder.decode("", ""), false);
                            // The clipboard gets a fixed prefix followed by AppUtils.encryptData
                            // of the whole changed JSON object.
                            AppUtils.copyToClipboard(context, StringDecoder.decode("", "") + AppUtils.encryptData(config.toString()));
                            DeviceHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        } catch (Exception e) {
                            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                    }
            }

            // Returning true marks the click as handled for every item id, including ids with no
            // case.
            return true;
        }

        public final void addEntryFromText() {
            // The position is read once, when the menu action runs, and the save callback uses it
            // later.
            int position = getBindingAdapterPosition();
            ImportDialog importDialog = new ImportDialog(context);

            try {
                JSONArray entriesArray = new JSONArray(toJsonString());
                ArrayList updatedEntries = new ArrayList();

                // The dialog is prefilled from the stored entry only when the entry's boolean flag
                // is true. Otherwise it opens with its own defaults.
                if (entriesArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    importDialog.loadConfig(entriesArray.getJSONObject(position));
                }

                // The snapshot, the position and an empty list are captured. onTextEntryEdited
                // fills the list with rebuilt entries when the dialog saves.
                importDialog.setOnSaveListener(configObj -> onTextEntryEdited(entriesArray, position, updatedEntries, configObj));
                importDialog.show();
            } catch (JSONException e) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }

        }

        /**
         * Same snapshot-and-callback steps as addEntryFromText, using AssetFormDialog. The save
         * result goes to onSubscriptionEntryEdited.
         */
        public final void addEntryFromSubscription() {
            int position = getBindingAdapterPosition();
            AssetFormDialog assetDialog = new AssetFormDialog(context);

            try {
                JSONArray entriesArray = new JSONArray(toJsonString());
                ArrayList updatedEntries = new ArrayList();

                if (entriesArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    assetDialog.fillFromJson(entriesArray.getJSONObject(position));
                }

                assetDialog.bindButtons(configObj -> onSubscriptionEntryEdited(entriesArray, position, updatedEntries, configObj));
                assetDialog.showDialog();
            } catch (JSONException e) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }

        }

        /**
         * Same snapshot-and-callback steps as addEntryFromText, using DateConfigDialog. The save
         * result goes to onServerEntryEdited.
         */
        public final void editServerEntry() {
            int position = getBindingAdapterPosition();
            DateConfigDialog dateDialog = new DateConfigDialog(context);

            try {
                JSONArray entriesArray = new JSONArray(toJsonString());
                ArrayList updatedEntries = new ArrayList();
                if (entriesArray.getJSONObject(position).getBoolean(StringDecoder.decode("", ""))) {
                    dateDialog.fillFromJson(entriesArray.getJSONObject(position));
                }

                dateDialog.bindButtons(configObj -> onServerEntryEdited(entriesArray, position, updatedEntries, configObj));
                dateDialog.showDialog();
            } catch (JSONException e) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }

        }
     }

    /**
     * Copies list into items but keeps list itself as filteredItems and as the first data set, so
     * at first the shown rows are the caller's own list object.
     */
    public ConfigAdapter(Context context, ArrayList list, int itemLayoutRes, int handleResId, int mode) {
        this.context = context;
        this.preferences = PrideVexApplication.getAppPrefs();
        this.preferencesEditor = this.preferences.edit();
        this.settings = VpnSettings.getInstance(context);
        this.items = new ArrayList<>();
        this.mode = mode;
        this.itemLayoutRes = itemLayoutRes;
        this.handleResId = handleResId;
        this.dragOnLongPress = false;
        this.filteredItems = list;
        this.items.addAll(list);
        this.setData(list);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Stable ids come from ConfigEntry.id, which every rebuild sets to the entry's index.
        return ((ConfigEntry)this.entries.get(position)).id;
    }

    /**
     * Maps the stored int 0, 1 or 2 to its own label and any other value to a fallback label. A
     * missing key throws JSONException, which bindViewHolder catches and shows in the row title.
     */
    private String getSecurityLabel(JSONObject config) throws JSONException {
        if (config.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        } else if (config.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else {
            return config.getInt(StringDecoder.decode("", "")) == 2 ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        }
    }

    /**
     * Maps the stored int 1, 2 or 6 to its own label. In the last branch 2 has already returned,
     * so only 3 gets the first label there and every other value gets the fallback.
     */
    private String getTypeLabel(JSONObject config) throws JSONException {
        if (config.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else if (config.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        } else if (config.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        } else {
            return config.getInt(StringDecoder.decode("", "")) == 2 || config.getInt(StringDecoder.decode("", "")) == 3 ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        }
    }

    public void bindViewHolder(ConfigViewHolder holder, int position) {
        // The superclass binding runs first, and this method then fills the row's views from the
        // entry's JSON.
        super.onBindViewHolder(holder, position);

        try {
            JSONObject config = new JSONObject(((ConfigEntry) entries.get(position)).json);
            // The menu button is shown only when the entry has this key and the KEY_SHOW_MENU
            // preference is true.
            if (config.has(StringDecoder.decode("", "")) && preferences.getBoolean(SettingKeys.KEY_SHOW_MENU, false)) {
                holder.itemView.findViewById(R.id.menuButton).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.menuButton).setVisibility(View.GONE);
            }

            holder.titleText.setText(config.getString(StringDecoder.decode("", "")));
            holder.itemView.setTag(entries.get(position));
            InputStream stream;
            if (mode == 0) {
                // Mode 0 tints the row with the primary color first. The expired branch below may
                // replace that tint.
                holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
                if (config.has(StringDecoder.decode("", ""))) {
                    // The remark view is filled and shown only when the key exists and its value
                    // is non-empty.
                    if (!config.getString(StringDecoder.decode("", "")).isEmpty()) {
                        holder.remarkText.setText(config.getString(StringDecoder.decode("", "")));
                        holder.remarkText.setVisibility(View.VISIBLE);
                    }
                }

                // Entries with an expiry value show it. An expired entry gets red text (-65536 is
                // opaque red), fixed labels, a fixed tint and a pulse animation.
                if (config.has(StringDecoder.decode("", ""))) {
                    Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.pulse);
                    String expiry = getExpiryText(config);
                    holder.expiryText.setVisibility(expiry.isEmpty() ? View.GONE : View.VISIBLE);
                    if (isExpired(config)) {
                        holder.expiryText.setTextColor(-65536);
                        holder.protocolText.setText(StringDecoder.decode("", ""));
                        holder.expiryText.setText(StringDecoder.decode("", ""));
                        holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.itemContainer.startAnimation(animation);
                    } else {
                        animation.cancel();
                        holder.expiryText.setTextColor(Color.parseColor(settings.isLightTheme() ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                        holder.protocolText.setText(getSecurityLabel(config));
                        holder.expiryText.setText(expiry);
                        // clearAnimation stops a pulse left on a recycled row by an earlier
                        // binding of an expired entry.
                        holder.itemContainer.clearAnimation();
                    }
                } else {
                    holder.protocolText.setText(getSecurityLabel(config));
                    holder.expiryText.setVisibility(View.GONE);
                }

                // The flag image is read from an asset path built from a prefix, the entry's value
                // and a suffix. If that asset is missing, open throws and the catch puts the
                // message in the title.
                stream = context.getAssets().open(StringDecoder.decode("", "") + config.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            } else {
                holder.protocolText.setText(getTypeLabel(config));
                if (config.has(StringDecoder.decode("", ""))) {
                    if (!config.getString(StringDecoder.decode("", "")).isEmpty()) {
                        holder.remarkText.setText(config.getString(StringDecoder.decode("", "")));
                        holder.remarkText.setVisibility(View.VISIBLE);
                    }
                }

                stream = context.getAssets().open(StringDecoder.decode("", "") + config.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                // Every branch makes the tint view visible. Only the last one also sets the
                // primary-color tint.
                if (settings.getHostAlias().equals(StringDecoder.decode("", ""))) {
                    holder.tintLayout.setVisibility(View.VISIBLE);
                } else if (settings.getHostAlias().equals(StringDecoder.decode("", ""))) {
                    holder.tintLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.tintLayout.setVisibility(View.VISIBLE);
                    holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
                }
            }

            holder.moreButton.setVisibility(this.isFiltered ? View.GONE : View.VISIBLE);
            // Mode 0 highlights the row whose position equals the saved KEY_CONFIG_POSITION, and a
            // boolean preference picks the background: true gives the plain one, false the active
            // one. Mode 1 highlights the index from findActiveIndex. Positions are indexes in the
            // current, possibly filtered, list.
            if (position == preferences.getInt(KEY_CONFIG_POSITION, 0) && mode == 0) {
                holder.itemContainer.setBackgroundResource(preferences.getBoolean(StringDecoder.decode("", ""), false) ? R.drawable.item_background : R.drawable.item_background_active);
            } else if (position == findActiveIndex() && mode == 1) {
                holder.itemContainer.setBackgroundResource(R.drawable.item_background_active);
            } else {
                holder.itemContainer.setBackgroundResource(R.drawable.item_background);
            }

            // The drawable is decoded from the stream before the stream is closed.
            holder.flagIcon.setImageDrawable(Drawable.createFromStream(stream, null));
             stream.close();
        } catch (Exception e) {
            // Any failure while binding shows the exception message as the row title and does not
            // stop the list.
            holder.titleText.setText(e.getMessage());
        }

    }

    @Override
    public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.itemLayoutRes, parent, false);
        return new ConfigViewHolder(view);
    }

    /**
     * A new empty list is made for each dialog, and addImportedText fills it when the user saves.
     */
    public void importFromText() {
        ArrayList list = new ArrayList();
        ImportDialog importDialog = new ImportDialog(context);
        importDialog.initNew();
        importDialog.setOnSaveListener(configObj -> this.addImportedText(list, configObj));
        importDialog.show();
    }

    public void importFromClipboard() {
        try {
            String clipboardData = AppUtils.readClipboardText(context);
            // Only clipboard text that starts with the expected prefix is accepted. Anything else,
            // including an empty clipboard, shows a toast and changes nothing.
            if (clipboardData == null || !clipboardData.startsWith(StringDecoder.decode("", ""))) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return;
            }

            // The prefix is removed and the rest trimmed before decryption, and the result must
            // parse as one JSON object.
            String valueToInsert = AppUtils.decryptData(clipboardData.replace(StringDecoder.decode("", ""), "").trim());
            JSONObject jsonObject = new JSONObject(valueToInsert);

            JSONArray jsonArray = new JSONArray(this.toJsonString());
            jsonArray.put(jsonObject);

            ArrayList list = new ArrayList();
            items.clear();
            resetSelection();

            for(int i = 0; i < jsonArray.length(); ++i) {
                list.add(new ConfigEntry((long)i, jsonArray.getJSONObject(i).toString()));
            }

            items.addAll(list);
            setData(list);
            notifyDataSetChanged();
            // The new entry is appended last, so it gets the highest id and the focus. For
            // example, with 4 existing rows it gets id 4 and the listener receives 4.
            listener.onPositionChanged(jsonArray.length() - 1);
            DeviceHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } catch (Exception e) {
            // Errors from decryption, parsing or rebuilding show a toast with the exception
            // message, and the list is left as it was.
            DeviceHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * Opens a blank asset form. A save appends its result through addImportedText.
     */
    public void importFromSubscription() {
        ArrayList list = new ArrayList();
        AssetFormDialog assetDialog = new AssetFormDialog(context);
        assetDialog.createView();
        assetDialog.bindButtons(configObj -> this.addImportedText(list, configObj));
        assetDialog.showDialog();
    }

    /**
     * Opens a blank DateConfigDialog. A save appends its result through addImportedServer.
     */
    public void importServer() {
        ArrayList list = new ArrayList();
        DateConfigDialog dateDialog = new DateConfigDialog(context);
        dateDialog.buildView();
        dateDialog.bindButtons(configObj -> this.addImportedServer(list, configObj));
        dateDialog.showDialog();
    }

    /**
     * Appends configObj to the end of a fresh snapshot and rebuilds every entry with index ids.
     * updatedEntriesList must arrive empty, or its old entries would appear twice in the new data.
     */
    public final void addImportedText(ArrayList updatedEntriesList, JSONObject configObj) {
        try {
            JSONArray entriesArray = new JSONArray(toJsonString());
            entriesArray.put(configObj);

            items.clear();
            resetSelection();

            for (int i = 0; i < entriesArray.length(); ++i) {
                updatedEntriesList.add(new ConfigEntry((long) i, entriesArray.getJSONObject(i).toString()));
            }

            items.addAll(updatedEntriesList);
            setData(updatedEntriesList);
            notifyDataSetChanged();
            listener.onPositionChanged(entriesArray.length() - 1);
        } catch (JSONException e) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same append-and-rebuild steps as addImportedText, but any Exception becomes a toast, not
     * only JSONException.
     */
    public final void addImportedServer(ArrayList updatedEntriesList, JSONObject configObj) {
        try {
            JSONArray entriesArray = new JSONArray(toJsonString());
            entriesArray.put(configObj);

            items.clear();
            resetSelection();

            for (int i = 0; i < entriesArray.length(); ++i) {
                updatedEntriesList.add(new ConfigEntry((long) i, entriesArray.getJSONObject(i).toString()));
            }

            items.addAll(updatedEntriesList);
            setData(updatedEntriesList);
            notifyDataSetChanged();
            listener.onPositionChanged(entriesArray.length() - 1);
        } catch (Exception e) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public void filter(String text) {
        try {
            // The query and every compared field are lowercased with the default locale, so
            // matching ignores case. For example, "Ab" matches a remark containing "lab".
            text = text.toLowerCase(Locale.getDefault());
            filteredItems.clear();
            resetSelection();
            // An empty query clears the filtered flag and restores every entry from items.
            if (text.isEmpty()) {
                this.isFiltered = false;
                filteredItems.addAll(items);
            } else {
                this.isFiltered = true;

                JSONObject jsonItem;
                String remarks;
                String detailText;
                String extraText;

                for (Object item : items) {
                    ConfigEntry entry = (ConfigEntry) item;
                    jsonItem = new JSONObject(entry.json);
                    remarks = jsonItem.getString(StringDecoder.decode("", ""));
                    // Entries missing either optional field compare against an empty string for
                    // it, which matches only an empty query.
                    detailText = jsonItem.has(StringDecoder.decode("", "")) ? jsonItem.getString(StringDecoder.decode("", "")) : "";
                    extraText = jsonItem.has(StringDecoder.decode("", "")) ? jsonItem.getString(StringDecoder.decode("", "")) : "";

                    if (remarks.toLowerCase(Locale.getDefault()).contains(text) ||
                            detailText.toLowerCase(Locale.getDefault()).contains(text) || extraText.toLowerCase(Locale.getDefault()).contains(text)) {
                        filteredItems.add(entry);
                    }
                }
            }

            // After this call adapter positions index the filtered list. toJsonString, edit and
            // delete then work on those rows, not on items.
            setData(filteredItems);
            notifyDataSetChanged();
        } catch (Exception e) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public String getRemarks(int position) {
        try {
            // Returns the entry's remark, or null if the JSON cannot be parsed or has no remark
            // key.
            return new JSONObject(((ConfigEntry)this.entries.get(position)).json).getString(StringDecoder.decode("", ""));
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isExpired(JSONObject jsonObject) {
        try {
            if (jsonObject.has(StringDecoder.decode("", ""))) {
                String expirationDateStr = jsonObject.getString(StringDecoder.decode("", ""));
                // The stored value is split on a separator, and its first part must be a
                // millisecond timestamp. A timestamp of 0 or less means no expiry.
                String[] parts = expirationDateStr.split(StringDecoder.decode("", ""));
                long timestamp = Long.parseLong(parts[0]);
                return timestamp > 0 && hasPassed(timestamp);
            }
        } catch (Exception ignored) {

        }
        // A missing key, a parse failure or a future timestamp all give false.
        return false;
    }

    public final String getExpiryText(JSONObject itemObj) throws JSONException {
        if (itemObj.has(StringDecoder.decode("", ""))) {
            // Both parts of the split value are needed: the first is the timestamp and the second
            // is a suffix added to the message. A value with no second part throws, and the
            // caller's catch handles it.
            long expiryTimestamp = Long.parseLong(itemObj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
            String suffix = itemObj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];

            // A stored timestamp of 0 produces an empty string, and bindViewHolder hides the
            // expiry view for that.
            if (expiryTimestamp != 0) {
                Calendar currentTime = Calendar.getInstance();
                long currentTimestamp = currentTime.getTimeInMillis();

                currentTime.setTimeInMillis(currentTimestamp + (24 * 60 * 60 * 1000));
                Format formatter = DateFormat.getDateInstance();


                // Integer division truncates toward zero. An expiry 36 hours ahead gives 1, 12
                // hours ago gives 0, and 36 hours ago gives -1.
                long daysRemaining = (expiryTimestamp - currentTimestamp) / 1000 / 60 / 60 / 24;
                // DateFormat.format accepts the Long as milliseconds since the epoch and prints it
                // in the default locale's date style.
                String expiryMessage = String.format(StringDecoder.decode("", ""), daysRemaining, formatter.format(expiryTimestamp));

                // The first formatted text's prefix decides which of two format patterns builds
                // the final message. Both take the day count and the date.
                if (expiryMessage.startsWith(StringDecoder.decode("", ""))) {
                    expiryMessage = String.format(StringDecoder.decode("", ""), daysRemaining, formatter.format(expiryTimestamp));
                    return expiryMessage + suffix;
                } else {
                    expiryMessage = String.format(StringDecoder.decode("", ""), daysRemaining, formatter.format(expiryTimestamp));
                    return expiryMessage + suffix;
                }
            }
        }
        return "";
    }

    /**
     * A timestamp of 0 never counts as passed. Otherwise the current time equal to or after it
     * counts as passed.
     */
    private boolean hasPassed(long timestamp) {
        if (timestamp == 0L) {
            return false;
        } else {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTime().getTime();
            return now >= timestamp;
        }
    }

    public int findActiveIndex() {
        try {
            // Reads the stored network list as a JSON array and returns the first index whose name
            // field equals the selected network name, ignoring case.
            JSONArray networks = new JSONArray(preferences.getString(KEY_NETWORK_LIST, StringDecoder.decode("", "")));
            String selectedName = this.settings.getSelectedNetworkName();
            if (selectedName != null && !selectedName.isEmpty()) {
                for(int i = 0; i < networks.length(); ++i) {
                    if (networks.getJSONObject(i).optString(StringDecoder.decode("", ""), "").equalsIgnoreCase(selectedName)) {
                        return i;
                    }
                }
            } else {
                // With no selected name, or no match, or a parse error, the result is 0, so row 0
                // is highlighted.
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Must be called before any row click, menu action or import, since those call the listener
     * directly.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    // Rewrites the stored int preferences for the current mode; returns true for mode 0.
    public boolean toggleRoutingMode() {
        // In mode 0 the branch is chosen by a stored int from 0 to 4, and it writes that branch's
        // constant. The branch for 3 also copies a second stored int into another key. Other
        // values write nothing.
        if (mode == 0) {
            if (preferences.getInt(StringDecoder.decode("", ""), 0) == 0) {
                preferencesEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (preferences.getInt(StringDecoder.decode("", ""), 0) == 4) {
                preferencesEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            } else if (preferences.getInt(StringDecoder.decode("", ""), 0) == 1) {
                preferencesEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (preferences.getInt(StringDecoder.decode("", ""), 0) == 2) {
                preferencesEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (preferences.getInt(StringDecoder.decode("", ""), 0) == 3) {
                preferencesEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                preferencesEditor.putInt(StringDecoder.decode("", ""), preferences.getInt(StringDecoder.decode("", ""), 0)).apply();
            }

            return true;
        } else {
            // In other modes a stored 0 or 1 writes 0. Then 4 writes 1, 2 writes 2, and 3 writes 3
            // plus the same copy as in mode 0. Any other value writes nothing.
            if (preferences.getInt(StringDecoder.decode("", ""), 0) != 0 && preferences.getInt(StringDecoder.decode("", ""), 0) != 1) {
                if (preferences.getInt(StringDecoder.decode("", ""), 0) == 4) {
                    preferencesEditor.putInt(StringDecoder.decode("", ""), 1).apply();
                } else if (preferences.getInt(StringDecoder.decode("", ""), 0) == 2) {
                    preferencesEditor.putInt(StringDecoder.decode("", ""), 2).apply();
                } else if (preferences.getInt(StringDecoder.decode("", ""), 0) == 3) {
                    preferencesEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                    preferencesEditor.putInt(StringDecoder.decode("", ""), preferences.getInt(StringDecoder.decode("", ""), 0)).apply();
                }
            } else {
                preferencesEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            }

            return false;
        }
    }

    public String toJsonString() {
        try {
            JSONArray jsonArray = new JSONArray();
            // Serializes each entry from getItemList in order. The resulting array indexes are the
            // positions that edit, delete and share use.
            Iterator iterator = this.getItemList().iterator();

            while(iterator.hasNext()) {
                ConfigEntry entry = (ConfigEntry)iterator.next();
                jsonArray.put(new JSONObject(entry.json));
            }

            return jsonArray.toString();
        } catch (Exception e) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            // On a parse failure it shows a toast and returns null.
            return null;
        }
    }

    /**
     * Receives the remark of a clicked row, and the position to focus after each edit, delete or
     * import.
     */
    public interface SelectionListener {
        void onItemSelected(String remarks);
        void onPositionChanged(int position);
   }

    @Override
    public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ConfigViewHolder instances.
        this.bindViewHolder((ConfigViewHolder) holder, position);
    }
}
