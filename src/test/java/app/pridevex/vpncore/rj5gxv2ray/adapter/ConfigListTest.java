/*
 * Puts a ConfigAdapter with hand-made entries into the screen's drag list, then calls the row and
 * screen menu handlers directly with synthetic MenuItems and clicks through the dialogs they open.
 * Because the screen's own onCreate ends early, show sets the list, footer, type and adapter
 * fields that the handlers rely on. Results are read back as the adapter's JSON array, as stored
 * preferences, or as the names and positions the selection listener records. The mode given to
 * show selects which editor the menus open. Mode 0 shows a form editor and mode 1 a raw JSON text
 * editor with value_input.
 */
package app.pridevex.vpncore.rj5gxv2ray.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;
import app.pridevex.vpncore.rj5gxv2ray.view.swipe.ConfigAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigEntry;
import unnamed.R;
import unnamed.SettingKeys;
import unnamed.VpnSettings;

// The config list screen: its adapter in the screen's drag list, the row and screen menus and the editor dialogs.
// All of the code's hidden strings are blank here, so each stored entry is a JSON object with the one key "".
@RunWith(RobolectricTestRunner.class)
public class ConfigListTest {
    /**
     * Built in setUp with create() only, so the activity never reaches start or resume.
     */
    private ConfigSpinnerAdapter screen;
    private ConfigAdapter adapter;
    /**
     * Names reported through onItemSelected, in the order they arrive.
     */
    private final List<String> picked = new ArrayList<>();
    /**
     * Positions reported through onPositionChanged, in the order they arrive. The tests compare
     * the whole sequence.
     */
    private final List<Integer> saved = new ArrayList<>();

    @Before
    public void setUp() {
        // without the "type" extra the screen closes at once, after its layout and settings are set
        screen = Robolectric.buildActivity(ConfigSpinnerAdapter.class).create().get();
    }

    // Fills the screen's list as its onCreate does (CSA:505), with one entry per value.
    private void show(int mode, Object... values) throws Exception {
        ArrayList<ConfigEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Each entry's id is its list index, and its JSON holds the value under the blank key.
            // A Boolean value stays a JSON boolean.
            entries.add(new ConfigEntry((long) i, new JSONObject().put("", values[i]).toString()));
        }
        // Each call builds a new adapter and listener, so a test can call show again to switch
        // modes. The picked and saved lists keep what earlier calls collected.
        adapter = new ConfigAdapter(screen, entries, R.layout.item_config, R.id.item_drag_handle, mode);
        DragListView list = screen.findViewById(R.id.config_list);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter, true);
        screen.type = "";
        screen.listView = list;
        screen.footerView = screen.findViewById(R.id.footer_view);
        screen.listAdapter = adapter;
        adapter.setListener(new ConfigAdapter.SelectionListener() {
            @Override
            public void onItemSelected(String remarks) {
                picked.add(remarks);
            }

            @Override
            public void onPositionChanged(int position) {
                saved.add(position);
            }
        });
        // Layout creates the row view holders that row() looks up.
        layout();
    }

    private void layout() {
        screen.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.listView.layout(0, 0, 480, 800);
    }

    private ConfigAdapter.ConfigViewHolder row(int position) {
        // Returns null for a row that has not been laid out. Every test here uses at most three
        // rows, all of which fit in the 800-pixel height.
        return (ConfigAdapter.ConfigViewHolder) screen.listView.getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    private MenuItem item(int id) {
        // Only the id matters to the menu handlers, and the order is set to the id as well.
        return new PopupMenu(screen, screen.listView).getMenu().add(0, id, id, "");
    }

    private boolean rowMenu(int position, int id) throws Exception {
        // Hands the row menu a fresh JSON array of the adapter's current list together with the
        // entry at that position.
        JSONArray entries = new JSONArray(adapter.toJsonString());
        return row(position).onMenuItemSelected(entries.getJSONObject(position), entries, position, item(id));
    }

    private String value(int position) throws Exception {
        // The value under the blank key comes out as a string, so a Boolean entry reads as "true"
        // or "false".
        return new JSONArray(adapter.toJsonString()).getJSONObject(position).get("").toString();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void save(Dialog dialog) {
        dialog.findViewById(R.id.save_button).performClick();
    }

    // The screen's views take the dialog theme that the settings choose: light text on the dark one
    @Test
    public void screenViewsTakeTheChosenDialogTheme() {
        // The setting is persisted, so the screen created next reads it while it builds its views.
        VpnSettings.getInstance(screen).setLightTheme(false);
        ConfigSpinnerAdapter dark = Robolectric.buildActivity(ConfigSpinnerAdapter.class).create().get();
        // A red channel above 128 means a light text color.
        assertTrue(Color.red(((TextView) dark.findViewById(R.id.subtitle_text)).getCurrentTextColor()) > 128);
    }

    @Test
    public void clickOnRowPicksItsName() throws Exception {
        show(1, "alpha", "beta");
        row(1).itemView.performClick();
        assertEquals(List.of("beta"), picked);
    }

    @Test
    public void pickedNetworkIsTheActiveRowOfTheShownList() throws Exception {
        show(1, "a", "b");
        // Stores the shown list as the network list. Both lookups must then find "b" at index 1.
        PrideVexApplication.getAppPrefs().edit().putString(SettingKeys.KEY_NETWORK_LIST, adapter.toJsonString()).apply();
        VpnSettings.getInstance(screen).setSelectedNetworkName("b");
        assertEquals(1, adapter.findActiveIndex());
        assertEquals(1, screen.getNetworkPosition());
    }

    @Test
    public void menuTogglesTheFooter() throws Exception {
        show(0, "a");
        // The first argument selects the action: false shows the footer and true hides it.
        screen.onMenuItemSelected(false, new PopupMenu(screen, screen.listView), item(0));
        assertEquals(View.VISIBLE, screen.footerView.getVisibility());
        screen.onMenuItemSelected(true, new PopupMenu(screen, screen.listView), item(0));
        assertEquals(View.GONE, screen.footerView.getVisibility());
    }

    @Test
    public void filterKeepsMatchesAndEmptyQueryRestoresAll() throws Exception {
        show(1, "alpha", "beta", "Alpine");
        // The match ignores case and keeps the original order: "ALP" keeps "alpha" and "Alpine",
        // so "Alpine" ends up at index 1.
        adapter.filter("ALP");
        assertEquals(2, adapter.getItemList().size());
        assertEquals("Alpine", value(1));
        adapter.filter("");
        assertEquals(3, adapter.getItemList().size());
    }

    @Test
    public void reorderedListIsSaved() throws Exception {
        show(0, "a", "b", "c");
        // Moving index 0 to 2 turns a, b, c into b, c, a.
        adapter.changeItemPosition(0, 2);
        screen.savePosition(adapter.toJsonString(), 2);
        SharedPreferences prefs = PrideVexApplication.getAppPrefs();
        assertEquals(2, prefs.getInt(SettingKeys.KEY_CONFIG_POSITION, -1));
        assertEquals("[{\"\":\"b\"},{\"\":\"c\"},{\"\":\"a\"}]", prefs.getString("", null));
    }

    @Test
    public void deleteDropsTheRow() throws Exception {
        show(1, "a", "b", "c");
        // Menu id 1 deletes row 1 ("b"), so "c" moves up to index 1 and the listener reports
        // position 0 once.
        assertTrue(rowMenu(1, 1));
        assertEquals(2, adapter.getItemList().size());
        assertEquals("c", value(1));
        assertEquals(List.of(0), saved);
    }

    // Share copies the encoded entry to the clipboard; the screen's clipboard import adds it back.
    @Test
    public void sharedEntryImportsBackFromTheClipboard() throws Exception {
        show(0, "a");
        // Menu id 2 shares the entry, and screen item 3 imports it back from the clipboard as a
        // second row whose value reads "false".
        rowMenu(0, 2);
        screen.onMenuItemSelected(false, new PopupMenu(screen, screen.listView), item(3));
        assertEquals(2, adapter.getItemList().size());
        assertEquals("false", value(1));
    }

    @Test
    public void newEntryThroughEachDialog() throws Exception {
        show(0, "a");
        screen.onMenuItemSelected(false, new PopupMenu(screen, screen.listView), item(1));
        // In mode 0 the new-entry dialog adds a row as soon as it is saved.
        save(dialog());
        assertEquals(2, adapter.getItemList().size());

        show(1, "a");
        screen.onMenuItemSelected(false, new PopupMenu(screen, screen.listView), item(1));
        ((EditText) dialog().findViewById(R.id.value_input)).setText("{\"\":\"new\"}");
        save(dialog());
        assertEquals("new", value(1));

        screen.onMenuItemSelected(false, new PopupMenu(screen, screen.listView), item(2));
        Dialog form = dialog();
        // With the category spinner left on its first entry, saving adds nothing and keeps the
        // form open. Picking category 1 lets the second save add the row and close it.
        save(form);
        assertEquals(2, adapter.getItemList().size());
        assertTrue(form.isShowing());
        ((Spinner) form.findViewById(R.id.category_spinner)).setSelection(1);
        save(form);
        assertEquals(3, adapter.getItemList().size());
        assertFalse(form.isShowing());
        // One position is reported for each of the three added entries: 1, 1 and 2.
        assertEquals(List.of(1, 1, 2), saved);
    }

    @Test
    public void editThroughEachDialog() throws Exception {
        show(0, true, "b");
        rowMenu(0, 0);
        // the entry's flag cannot be read as the editor's number fields: the editor says so
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot be converted to int"));
        save(dialog());
        assertEquals("true", value(0));
        assertEquals("b", value(1));

        show(1, true, "b");
        rowMenu(0, 0);
        EditText text = dialog().findViewById(R.id.value_input);
        // Both sides are parsed as JSONObject so that the comparison ignores the editor's
        // formatting.
        assertEquals(new JSONObject("{\"\":true}").toString(), new JSONObject(text.getText().toString()).toString());
        text.setText("{\"\":\"edited\"}");
        save(dialog());
        assertEquals("edited", value(0));

        show(1, true);
        // Opens the subscription form for row 0. After a category is picked and saved, the entry's
        // value reads "".
        row(0).addEntryFromSubscription();
        ((Spinner) dialog().findViewById(R.id.category_spinner)).setSelection(1);
        save(dialog());
        assertEquals("", value(0));
        assertEquals(List.of(0, 0, 0), saved);
    }
}
