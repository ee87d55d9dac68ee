/*
 * An activity that lists stored entries of one kind, chosen by the "type" extra, as a searchable,
 * drag-to-reorder list and writes the user's pick and new order back to shared preferences.
 * onCreate loads the settings singleton and preferences, builds the list from JSON held in
 * preferences through buildItems, then wires the search box, the two tabs, the popup menu and the
 * drag and selection listeners. The fields prefs, editor, settings, listAdapter, footerView and
 * type are shared by every handler and are set only in onCreate, so the handlers depend on that
 * setup having run. Search text, filter text and the filter flag live in preferences, so they
 * persist between openings, and setupList re-attaches the adapter and scrolls to the saved
 * position after each change.
 */
package app.pridevex.vpncore.rj5gxv2ray.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;
import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClientBase;
import app.pridevex.vpncore.rj5gxv2ray.view.swipe.ConfigAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigEntry;
import unnamed.ConfigPosition;
import unnamed.DeviceHelper;
import unnamed.R;
import unnamed.SettingKeys;
import unnamed.StringDecoder;
import unnamed.VpnSettings;

/**
 * Implements SettingKeys so the KEY_ constants used throughout can be named without qualification.
 */
public class ConfigSpinnerAdapter
        extends OpenVPNClientBase
        implements SettingKeys {
    public EditText searchEdit;
    public ConfigAdapter listAdapter;
    public DragListView listView;
    public View footerView;
    /**
     * Taken from the launching intent's extras and compared with decoded constants to choose the
     * source list, position key, title and tab behaviour; it is also parsed with Integer.parseInt
     * when the adapter is built, so it must be present and numeric.
     */
    public String type;
    /**
     * Both views are shown only while the search box holds text and hidden otherwise.
     */
    public ImageView clearSearchIcon, clearButton;
    public VpnSettings settings;
    /**
     * Created once in onCreate and reused; every write ends with apply, which updates the
     * in-memory preferences at once, so reads later in the same handler already see the new value.
     */
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public TextView leftTab, rightTab;
    public LinearLayout leftTabLayout, rightTabLayout;

    /**
     * Name-to-index pairs rebuilt by each buildItems call; onItemSelected scans it to turn a
     * picked name back into its list index.
     */
    public final ArrayList<ConfigPosition> items = new ArrayList<>();

    /**
     * Hides the keyboard, installs a fresh layout manager and scrolls to the saved index: the
     * KEY_CONFIG_POSITION value (default 0) for one list type, otherwise the index found by
     * getNetworkPosition.
     */
    private void restoreScrollPosition(View view) {
        ((InputMethodManager) getSystemService(StringDecoder.decode("", ""))).hideSoftInputFromWindow(view.getWindowToken(), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        layoutManager.scrollToPosition(Objects.equals(type, StringDecoder.decode("", "")) ? prefs.getInt(KEY_CONFIG_POSITION, 0) : getNetworkPosition());
    }

    /**
     * Stores the trimmed query under a decoded prefix plus type, so each list type keeps its own
     * search text, then filters, re-attaches the list and hides the keyboard.
     */
    private void onSearchConfirm(View view) {
        String query = searchEdit.getText().toString().trim();
        editor.putString(StringDecoder.decode("", "") + type, query).apply();
        // A blank or spaces-only query trims to empty and clears the filter with an empty string.
        if (TextUtils.isEmpty(query)) {
            listAdapter.filter("");
        } else {
            listAdapter.filter(query);
        }

        // Re-attaching through setupList also scrolls back to the saved position after the filter
        // changes.
        setupList(listView, listAdapter);

        ((InputMethodManager) getSystemService(StringDecoder.decode("", ""))).
                hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the list entries for the given type and refreshes the name/position index.
     */
    public final ArrayList<ConfigEntry> buildItems(String type) {
        // Each entry gets its list index as a Long id and the full JSON object text as its
        // content.
        ArrayList<ConfigEntry> entries = new ArrayList<>();

        // Cleared first, so pairs from an earlier call never mix with this build, even when
        // reading fails.
        items.clear();
        try {
            JSONArray array = null;

            // One type reads the filtered server list and another reads the full network list; for
            // any other type the array stays null, the loop throws and the catch returns null.
            if (Objects.equals(type, StringDecoder.decode("", ""))) {
                array = readFilteredConfigs();
            } else if (Objects.equals(type, StringDecoder.decode("", ""))) {
                array = readAllConfigs();
            }

            // The index i is both the ConfigPosition index and the entry id; three stored objects
            // give ids 0, 1 and 2 in stored order.
            for (int i = 0; i < array.length(); i++) {
                // A missing name field throws JSONException, which the catch below turns into a
                // null result.
                String name = array.getJSONObject(i).getString(StringDecoder.decode("", ""));
                items.add(new ConfigPosition(name, i));
                entries.add(new ConfigEntry(Long.valueOf(i), array.getJSONObject(i).toString()));
            }

            return entries;
        } catch (Exception e) {
            // Any failure returns null rather than a partial list, though items may already hold
            // the pairs added before the failure.
            return null;
        }
    }

    /**
     * Parses the JSON stored under KEY_NETWORK_LIST and copies each object into a new array; on a
     * parse error it shows a toast with the message and returns null.
     */
    public JSONArray readAllConfigs() {

        try {
            JSONArray array = new JSONArray();
            JSONArray stored = new JSONArray(prefs.getString(KEY_NETWORK_LIST, StringDecoder.decode("", "")));
            for (int i = 0; i < stored.length(); i++) {
                array.put(stored.getJSONObject(i));
            }

            return array;
        } catch (JSONException e) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * Reads a saved selector index (default 0) and keeps only the servers whose decoded type field
     * equals it, for indexes 0 through 4; any other index yields an empty array.
     */
    public JSONArray readFilteredConfigs() {

        try {
            JSONArray filteredArray = new JSONArray();
            int savedSpinnerPosition = prefs.getInt(StringDecoder.decode("", ""), 0);
            if (savedSpinnerPosition == 0) {
                JSONArray vpnServersArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < vpnServersArray.length(); i++) {
                    JSONObject server = vpnServersArray.getJSONObject(i);
                    int serverType = server.getInt(StringDecoder.decode("", ""));
                    // For example, selector 2 with server types [0, 2, 2] keeps the last two
                    // servers.
                    if (serverType == 0) {
                        filteredArray.put(server);
                    }
                }
            } else if (savedSpinnerPosition == 1) {
                JSONArray vpnServersArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < vpnServersArray.length(); i++) {
                    JSONObject server = vpnServersArray.getJSONObject(i);
                    int serverType = server.getInt(StringDecoder.decode("", ""));
                    if (serverType == 1) {
                        filteredArray.put(server);
                    }
                }

            } else if (savedSpinnerPosition == 2) {
                JSONArray vpnServersArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < vpnServersArray.length(); i++) {
                    JSONObject server = vpnServersArray.getJSONObject(i);
                    int serverType = server.getInt(StringDecoder.decode("", ""));
                    if (serverType == 2) {
                        filteredArray.put(server);
                    }
                }

            } else if (savedSpinnerPosition == 3) {
                JSONArray vpnServersArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                // Index 3 also compares a field against the same field of the currently selected
                // network entry, found through getNetworkPosition in the full list.
                int savedUdpgw = readAllConfigs().getJSONObject(getNetworkPosition()).getInt(StringDecoder.decode("", ""));
                for (int i = 0; i < vpnServersArray.length(); i++) {
                    JSONObject server = vpnServersArray.getJSONObject(i);
                    int serverType = server.getInt(StringDecoder.decode("", ""));
                    if (serverType == 3) {
                        // Servers lacking the compared field are skipped instead of throwing.
                        if (server.has(StringDecoder.decode("", ""))) {
                            int udpgw = server.getInt(StringDecoder.decode("", ""));
                            if (udpgw == savedUdpgw) {
                                filteredArray.put(server);
                            }
                        }
                    }
                }

            } else if (savedSpinnerPosition == 4) {
                JSONArray vpnServersArray = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < vpnServersArray.length(); i++) {
                    JSONObject server = vpnServersArray.getJSONObject(i);
                    int serverType = server.getInt(StringDecoder.decode("", ""));
                    if (serverType == 4) {
                        filteredArray.put(server);
                    }
                }
            }

            // Records whether at least two servers matched; a single match writes false.
            editor.putBoolean(StringDecoder.decode("", ""), filteredArray.length() >= 2).apply();
            return filteredArray;

        } catch (JSONException e) {
            // On a parse failure two decoded flags are cleared before the toast, and null is
            // returned.
            editor.putBoolean(StringDecoder.decode("", ""), false).apply();
            editor.putBoolean(StringDecoder.decode("", ""), false).apply();
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * Left-tab handler; content is the default filter read when bindViews ran. A non-empty value
     * is stored as the filter text and turns the filter flag on, while an empty value only clears
     * the adapter's filter and leaves both stored values as they were.
     */
    public final void onApplySelection(String content, View view) {
        // Filter the list by the stored default filter
        if (TextUtils.isEmpty(content)) {
            listAdapter.filter("");
        } else {
            listAdapter.filter(content);
            editor.putString(KEY_FILTER_TEXT, content).apply();
            editor.putBoolean(KEY_FILTER_ACTIVE, true).apply();
        }

        // Tab colours read the filter flag, so this must follow the writes above.
        updateTabColors();
        restoreScrollPosition(view);
    }

    /**
     * Right-tab handler: clears the adapter filter along with the stored filter text and flag,
     * then recolours the tabs and rescrolls.
     */
    public final void onClearSelection(View view) {
        listAdapter.filter("");
        editor.putString(KEY_FILTER_TEXT, "").apply();
        editor.putBoolean(KEY_FILTER_ACTIVE, false).apply();
        updateTabColors();
        restoreScrollPosition(view);
    }

    /**
     * Keyboard action handler doing the same work as onSearchConfirm and also updating the filter
     * layout's visibility; returning false leaves the action unconsumed.
     */
    public final boolean onEditorAction(View filterLayout, TextView v, int actionId, KeyEvent event) {
        String query = searchEdit.getText().toString().trim();

        editor.putString(StringDecoder.decode("", "") + type, query).apply();

        if (TextUtils.isEmpty(query)) {
            listAdapter.filter("");
        } else {
            listAdapter.filter(query);
        }
        setupList(listView, listAdapter);
        // The layout is shown only when a decoded flag is set, the type matches and at least two
        // items remain after filtering; a one-item result hides it.
        filterLayout.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) &&
                Objects.equals(type, StringDecoder.decode("", "")) && listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);

        ((InputMethodManager) getSystemService(StringDecoder.decode("", ""))).
                hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
    }

    /**
     * Clearing the text also fires the TextWatcher set in onCreate, which refilters; the scroll to
     * the saved index happens only when updateSearchState reports no query and no active filter.
     */
    public final void onClearSearchClick(LinearLayoutManager layoutManager, View v) {
        searchEdit.getText().clear();
        editor.putString(StringDecoder.decode("", "") + type, "").apply();

        // After clearing, scroll to the stored position for this list type
        if (updateSearchState()) {
            int scrollPosition = Objects.equals(type, StringDecoder.decode("", "")) ? prefs.getInt(KEY_CONFIG_POSITION, 0) : getNetworkPosition();
            layoutManager.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Sets a decoded flag to true and closes the screen; cancel below closes without writing
     * anything.
     */
    public final void onConfirmClick(View v) {
        editor.putBoolean(StringDecoder.decode("", ""), true).apply();
        finish();
    }

    public final void onCancelClick(View v) {
        finish();
    }

    /**
     * Item ids 0 to 3 match those added in showPopupMenu. Id 0 flips KEY_SHOW_FAVORITE from the
     * value captured when the menu was built, and setupList then shows or hides the footer to
     * match.
     */
    public final boolean onMenuItemSelected(boolean isShowFavorite, PopupMenu popupMenu, MenuItem item) {
        if (item.getItemId() == 0) {
            if (isShowFavorite) {
                editor.putBoolean(KEY_SHOW_FAVORITE, false).apply();
                setupList(listView, listAdapter);
            } else {
                editor.putBoolean(KEY_SHOW_FAVORITE, true).apply();
                setupList(listView, listAdapter);
            }
        } else if (item.getItemId() == 1) {
            if (listAdapter != null) {
                // The boolean returned here chooses between importServer and importFromText.
                if (listAdapter.toggleRoutingMode()) {
                    listAdapter.importServer();
                } else {
                    listAdapter.importFromText();
                }
            }
        } else if (item.getItemId() == 2) {
            if (listAdapter != null) {
                listAdapter.importFromSubscription();
            }
        } else if (item.getItemId() == 3) {
            if (listAdapter != null) {
                listAdapter.importFromClipboard();
            }
        }

        // The menu is dismissed on every path, including unknown ids, and false is returned.
        popupMenu.dismiss();
        return false;
    }

    /**
     * Items 0, 1 and 3 are added on every path. Item 2 is added only when the host alias differs
     * from the first compared value, the selector index is 0 or the alias equals the second
     * compared value, and the type matches.
     */
    public final void showPopupMenu(View view) {
        boolean isShowFavorite = prefs.getBoolean(KEY_SHOW_FAVORITE, false);
        PopupMenu popupMenu = new PopupMenu(this, view);

        popupMenu.getMenu().add(0, 0, 0, StringDecoder.decode(isShowFavorite ? "" : "", isShowFavorite ? "" : ""));

        if (settings.getHostAlias().equals(StringDecoder.decode("", ""))) {
            popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode(Objects.equals(type, StringDecoder.decode("", "")) ? "" : "", ""));
        } else {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) != 0 &&
                    !settings.getHostAlias().equals(StringDecoder.decode("", ""))) {
                popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode(Objects.equals(type, StringDecoder.decode("", "")) ? "" : "", ""));
            } else {
                popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode(Objects.equals(type, StringDecoder.decode("", "")) ? "" : "", ""));
                if (Objects.equals(type, StringDecoder.decode("", ""))) {
                    popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                }
            }
        }

        popupMenu.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));

        // Passes the flag captured at build time, so the toggle flips the value as it stood when
        // the menu opened.
        popupMenu.setOnMenuItemClickListener(item -> {
            return onMenuItemSelected(isShowFavorite, popupMenu, item);
        });

        popupMenu.show();
    }

    /**
     * Called after a drag or selection change with the adapter's JSON text. For one type it stores
     * the new index and writes the JSON under a list key chosen by the saved selector index (0, 1,
     * 2, 3, 4, or a fallback key); for the other it writes the network index and list.
     */
    public final void savePosition(String compressedJson, int newPos) {
        try {
            if (Objects.equals(type, StringDecoder.decode("", ""))) {
                String listKey;
                editor.putInt(KEY_CONFIG_POSITION, newPos).apply();
                if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                    listKey = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                    listKey = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                    listKey = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                    listKey = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                    listKey = StringDecoder.decode("", "");
                } else {
                    listKey = StringDecoder.decode("", "");
                }
                editor.putString(listKey, compressedJson).apply();
            } else if (Objects.equals(type, StringDecoder.decode("", ""))) {
                editor.putInt(KEY_NETWORK_POSITION, newPos).apply();
                // readAllConfigs and getNetworkPosition read this key, so a reorder changes the
                // indexes they return afterwards.
                editor.putString(KEY_NETWORK_LIST, compressedJson).apply();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Must run after listView, listAdapter and footerView are set, because setupList uses all
     * three.
     */
    public final void bindViews() {

        // Read once, so the left tab applies this value even if the stored default changes while
        // the screen is open.
        String query = prefs.getString(KEY_DEFAULT_FILTER, "");

        leftTabLayout = findViewById(R.id.left_tab_layout);
        rightTabLayout = findViewById(R.id.right_tab_layout);
        leftTab = findViewById(R.id.left_tab_text);
        rightTab = findViewById(R.id.right_tab_text);

        leftTab.setText(StringDecoder.decode("", ""));

        setupList(listView, listAdapter);

        updateTabColors();

        leftTabLayout.setOnClickListener(v -> onApplySelection(query, v));
        rightTabLayout.setOnClickListener(this::onClearSelection);
    }

    public final void bindMenuButton() {
        findViewById(R.id.menu_button).setOnClickListener(v -> {
            showPopupMenu(v);
        });
    }

    /**
     * Syncs the clear icons and applies a filter: the stored filter text when the flag is on and
     * the type matches, otherwise the search query. It returns true only when the query is empty
     * and the flag is off; a query of "ab" returns false and callers skip the scroll.
     */
    public final boolean updateSearchState() {

        String query = searchEdit.getText().toString().trim();
        String filterText = prefs.getString(KEY_FILTER_TEXT, "");
        boolean hasQuery = !query.isEmpty();
        clearSearchIcon.setVisibility(hasQuery ? View.VISIBLE : View.GONE);
        clearButton.setVisibility(hasQuery ? View.VISIBLE : View.GONE);
        if (prefs.getBoolean(KEY_FILTER_ACTIVE, false) && StringDecoder.decode("", "").equals(type)) {
            listAdapter.filter(filterText);
        } else {
            if (!TextUtils.isEmpty(query)) {
                listAdapter.filter(query);
            } else {
                listAdapter.filter("");
            }
        }

        updateTabColors();
        return (TextUtils.isEmpty(query) && !(prefs.getBoolean(KEY_FILTER_ACTIVE, false)));
    }

    public final void onFilterChanged(boolean isType, String type) {
    }

    /**
     * Builds a fresh layout manager, sets the footer from the favourite flag, re-attaches the
     * given adapter with vertical-only dragging and scrolls to the saved index for the current
     * type.
     */
    public final void setupList(DragListView listView, final ConfigAdapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        footerView.setVisibility(prefs.getBoolean(KEY_SHOW_FAVORITE, false) ? View.VISIBLE : View.GONE);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter, true);
        listView.setCanDragHorizontally(false);
        listView.setCanDragVertically(true);
        layoutManager.scrollToPosition(Objects.equals(type, StringDecoder.decode("", "")) ? prefs.getInt(KEY_CONFIG_POSITION, 0) : getNetworkPosition());
    }

    /**
     * Returns the index of the first stored network whose name matches the selected name ignoring
     * case; names [A, b, B] with selection "B" give 1. It returns 0 for a null or empty name, no
     * match, or a parse error.
     */
    public int getNetworkPosition() {
        try {

            JSONArray vpnServersArray = new JSONArray(prefs.getString(KEY_NETWORK_LIST, StringDecoder.decode("", "")));

            String selectedName = settings.getSelectedNetworkName();
            if (selectedName == null || selectedName.isEmpty()) {
                return 0;
            }

            for (int i = 0; i < vpnServersArray.length(); i++) {
                JSONObject server = vpnServersArray.getJSONObject(i);
                // optString returns an empty string for a missing name instead of throwing, so
                // such entries just do not match.
                if (server.optString(StringDecoder.decode("", ""), "").equalsIgnoreCase(selectedName)) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * One type hides the tab container and returns early. For another, the filter flag decides the
     * look: while active the left tab takes the primary colour, the right tab the background
     * colour, the text colours swap, and the menu button is hidden. Other types change nothing.
     */
    public final void updateTabColors() {
        if (StringDecoder.decode("", "").equals(type)) {
            findViewById(R.id.tab_container).setVisibility(View.GONE);
            return;
        }

        if (StringDecoder.decode("", "").equals(type)) {
            boolean filterActive = prefs.getBoolean(KEY_FILTER_ACTIVE, false);

            leftTabLayout.setBackgroundTintList(ColorStateList.valueOf(filterActive ? settings.getPrimaryColor() : settings.getBackgroundColor()));
            rightTabLayout.setBackgroundTintList(ColorStateList.valueOf(filterActive ? settings.getBackgroundColor() : settings.getPrimaryColor()));

            findViewById(R.id.tab_container).setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
            leftTab.setTextColor(filterActive ? ContextCompat.getColor(this, R.color.tab_text) : settings.getPrimaryColor());
            rightTab.setTextColor(filterActive ? settings.getPrimaryColor() : ContextCompat.getColor(this, R.color.tab_text));

            findViewById(R.id.menu_button).setVisibility(filterActive ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = VpnSettings.getInstance(this);
        prefs = PrideVexApplication.getAppPrefs();
        editor = prefs.edit();

        // The theme is set before setContentView so the inflated views use it.
        setTheme(settings.isLightTheme() ? R.style.dialog_light : R.style.dialog_dark);
        setContentView(R.layout.activity_config_spinner);
        Bundle bundle = getIntent().getExtras();

        // Without extras the screen closes before any view or field is set up.
        if (bundle == null) {
            finish();
            return;
        }

        searchEdit = findViewById(R.id.search_edit);
        listView = findViewById(R.id.config_list);
        TextView titleText = findViewById(R.id.title_text);
        View filterLayout = findViewById(R.id.filter_layout);
        footerView = findViewById(R.id.footer_view);

        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);

        titleText.setTextColor(settings.isLightTheme() ? Color.BLACK : Color.WHITE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        type = bundle.getString(StringDecoder.decode("", ""));

        // Title and initial filter-layout visibility depend on the type; the checks at the end of
        // onCreate override this visibility.
        if (Objects.equals(type, StringDecoder.decode("", ""))) {
            titleText.setText(StringDecoder.decode("", ""));
            filterLayout.setVisibility(View.VISIBLE);
        } else if (Objects.equals(type, StringDecoder.decode("", ""))) {
            titleText.setText(StringDecoder.decode("", ""));
            filterLayout.setVisibility(View.GONE);
        }

        listView.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.subtitle_text)).setTextColor(settings.isLightTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) findViewById(R.id.accent_text)).setTextColor(settings.getForegroundColor());
        ((TextView) findViewById(R.id.caption_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);
        ((TextView) findViewById(R.id.note_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);

        findViewById(R.id.header_background).setBackgroundColor(settings.getPrimaryColor());
        findViewById(R.id.root_layout).setBackgroundColor(settings.isLightTheme() ? ContextCompat.getColor(this, R.color.panel_background) : Color.WHITE);
        footerView.setVisibility(prefs.getBoolean(KEY_SHOW_FAVORITE, false) ? View.VISIBLE : View.GONE);
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(layoutManager);

        // The adapter gets the entries from buildItems, and the numeric form of type tells it
        // which list kind it holds.
        listAdapter = new ConfigAdapter(this, buildItems(type), R.layout.item_config, R.id.item_drag_handle, Integer.parseInt(type));
        listView.setAdapter(listAdapter, true);
        listView.setCanDragHorizontally(false);
        listView.setCanDragVertically(true);
        // After a drag the adapter's new order is saved with the destination index as the
        // position; dragging from 4 to 1 stores 1.
        listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPos, int toPos) {
                savePosition(listAdapter.toJsonString(), toPos);
            }
        });

        clearSearchIcon = findViewById(R.id.clear_search_icon);
        clearButton = findViewById(R.id.search_confirm_button);
        RelativeLayout cancel = findViewById(R.id.cancel_button);
        RelativeLayout apply = findViewById(R.id.apply_button);

        // Restores this type's saved search text; the TextWatcher is added later, so this setText
        // does not trigger it.
        searchEdit.setText(prefs.getString(StringDecoder.decode("", "") + type, ""));

        bindViews();

        // Position changes save the order and scroll, while a pick maps the chosen name to its
        // index, stores it and closes the screen.
        listAdapter.setListener(new ConfigAdapter.SelectionListener() {
            @Override
            public void onPositionChanged(int toPos) {
                savePosition(listAdapter.toJsonString(), toPos);
                layoutManager.scrollToPosition(toPos);
                onFilterChanged(Objects.equals(type, StringDecoder.decode("", "")), prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            }

            @Override
            public void onItemSelected(String name) {

                // Called only to refresh items; the returned entries are discarded.
                buildItems(type);

                int position = 0;

                // The loop does not stop at a match, so with names [X, Y, X] picking X gives 2,
                // and an unmatched name leaves 0.
                for (ConfigPosition entry : items) {
                    String storedName = entry.getName();
                    int storedPos = entry.getPosition();
                    if (storedName.equals(name)) {
                        position = storedPos;
                    }
                }


                // One type stores the index and clears a decoded flag; the other stores the chosen
                // name through settings together with its index.
                if (Objects.equals(type, StringDecoder.decode("", ""))) {
                    editor.putInt(KEY_CONFIG_POSITION, position).apply();
                    editor.putBoolean(StringDecoder.decode("", ""), false).apply();
                } else if (Objects.equals(type, StringDecoder.decode("", ""))) {
                    settings.setSelectedNetworkName(name);
                    editor.putInt(KEY_NETWORK_POSITION, position).apply();
                }

                finish();
            }
        });

        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(filterLayout, v, actionId, event));

        // Runs on every edit: saves the query, toggles the clear icons, refilters, re-attaches the
        // list and updates the filter layout.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = searchEdit.getText().toString().trim();

                editor.putString(StringDecoder.decode("", "") + type, query).apply();

                // Uses the untrimmed length, so spaces-only text shows the clear icons while the
                // trimmed query clears the filter.
                clearSearchIcon.setVisibility(searchEdit.length() > 0 ? View.VISIBLE : View.GONE);
                clearButton.setVisibility(searchEdit.length() > 0 ? View.VISIBLE : View.GONE);

                if (TextUtils.isEmpty(query)) {
                    listAdapter.filter("");
                } else {
                    listAdapter.filter(query);
                }

                setupList(listView, listAdapter);
                filterLayout.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) &&
                        Objects.equals(type, StringDecoder.decode("", "")) && listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearchIcon.setOnClickListener(v -> onClearSearchClick(layoutManager, v));

        clearButton.setOnClickListener(this::onSearchConfirm);

        filterLayout.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ? R.drawable.filter_on : R.drawable.filter_off);
        filterLayout.setOnClickListener(this::onConfirmClick);

        cancel.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        apply.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));

        findViewById(R.id.menu_button).setBackgroundResource(settings.isLightTheme() ? R.drawable.menu_background_alt : R.drawable.menu_background);
        ((TextView) findViewById(R.id.action_text)).setTextColor(settings.getPrimaryColor());

        cancel.setOnClickListener(this::onCancelClick);

        bindMenuButton();

        // Applies the stored filter or search once on open, scrolling to the saved index only when
        // neither is active.
        if (updateSearchState()) {
            int scrollPosition = Objects.equals(type, StringDecoder.decode("", "")) ? prefs.getInt(KEY_CONFIG_POSITION, 0) : getNetworkPosition();
            layoutManager.scrollToPosition(scrollPosition);
        }

        // Final visibility: the filter layout is shown only when the decoded flag and type match
        // and at least two items are listed.
        if (prefs.getBoolean(StringDecoder.decode("", ""), false) &&
                Objects.equals(type, StringDecoder.decode("", ""))) {
            filterLayout.setVisibility(listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);
        } else {
            filterLayout.setVisibility(View.GONE);
        }
    }
}
