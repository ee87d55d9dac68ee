/*
 * Builds and runs a modal dialog that creates or edits one connection entry, held as a JSONObject.
 * The constructor only creates the themed, non-cancelable AlertDialog. After that, either
 * buildView (new entry) or fillFromJson (existing entry) inflates and themes the layout, fills the
 * asset spinner from the app's assets, wires the protocol-dependent visibility and checkbox
 * listeners, and installs the view. Call bindButtons after one of these two, and then showDialog.
 * onSaveClick collects the fields, many of them encrypted through AppUtils, into a JSONObject and
 * hands it to the ResultCallback. The expiry state lives in expiryMillis, which the date-picker
 * callbacks set and the cancel paths reset.
 */
package unnamed;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.WHITE;
import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.widget.Toast.LENGTH_SHORT;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance backs one dialog; each call to buildView or fillFromJson inflates a new rootView
 * and reassigns every view field, so listeners and field references always point at the latest
 * inflated layout.
 */
public class DateConfigDialog {

    /**
     * Used to inflate the layout, read the asset list, show toasts and host the date picker.
     */
    public final Context context;
    /**
     * Created once in the constructor; the build methods only swap its content view, so the same
     * dialog object is shown and dismissed throughout.
     */
    public final AlertDialog dialog;
    /**
     * Application-wide preferences, read only to pick the initial protocol and network spinner
     * positions.
     */
    public final SharedPreferences prefs;
    /**
     * Source of the primary accent color, the light/dark flag used for black-or-white text, and
     * the dialog theme resource.
     */
    public final VpnSettings theme;
    /**
     * Null until buildView or fillFromJson runs; every findViewById, listener and bindButtons call
     * depends on it being set first.
     */
    public View rootView;

    // region UI Elements
    public EditText nameField;
    /**
     * Input fields filled by the build methods; onSaveClick reads each of them, and several are
     * passed through AppUtils.encryptData before storage.
     */
    public EditText uuidEdit;
    public EditText portEdit;
    public EditText pathEdit;
    public EditText hostEdit;
    public EditText remarkEdit;
    public EditText extraEdit;
    public EditText alterIdEdit;
    public EditText accountEdit;
    public EditText nameEdit;
    public EditText idEdit;
    public EditText levelEdit;
    /**
     * Saved after an encodeAlt/decodeAlt round trip followed by encryptData, the same chain used
     * for the uuid field.
     */
    public EditText serverField;
    public EditText addressEdit;

    /**
     * Checked state controls tls_section visibility and whether remark and extra values are
     * written on save.
     */
    public CheckBox tlsCheckBox;
    /**
     * Only takes effect for protocol position 0; for other positions it is hidden and saved as
     * false.
     */
    public CheckBox advancedCheckBox;
    /**
     * Checking it opens the date picker; unchecking, cancelling or rejecting a date resets
     * expiryMillis to 0.
     */
    public CheckBox expiryCheckBox;

    /**
     * Lists asset file names; its selected position is later used as an index into a fresh asset
     * listing, so both listings must come back in the same order.
     */
    public Spinner assetSpinner;
    /**
     * Looked up after the other views; its position (0 to 4) selects which sections and hints the
     * listener shows.
     */
    public Spinner protocolSpinner;
    /**
     * Stored on save as its selected position, not as the item text.
     */
    public Spinner securitySpinner;
    /**
     * Disabled in both build methods, so its value always comes from preferences or the stored
     * entry.
     */
    public Spinner networkSpinner;

    /**
     * Wraps the expiry text; shown while an expiry is being set and hidden whenever expiry is
     * cleared.
     */
    public TextInputLayout expiryLayout;
    public TextView expiryTextView;

    public final int noneMode;
    /**
     * Expiry timestamp in epoch milliseconds; 0 means no expiry, and fillFromJson treats a stored
     * leading 0 the same way.
     */
    public long expiryMillis;
    /**
     * Looked up only in fillFromJson, so it stays null after buildView.
     */
    public EditText passwordEdit;
    /**
     * False after construction, set to true by buildView, and in fillFromJson set to whether the
     * stored entry had the flag key; onSaveClick writes the flag only when this is true.
     */
    public boolean hasExtra;

    //region Constructor and building
    public void buildView() {
        /* Load layout */
        rootView = LayoutInflater.from(context).inflate(
                R.layout.dialog_config_edit,
                null
        );
        /* Applying colors to UI components */
        rootView
                .findViewById(R.id.header_bar)
                .setBackgroundColor(theme.getPrimaryColor());

        ((TextView) rootView.findViewById(R.id.title_text))
                .setTextColor(theme.getPrimaryColor());

        // The save button gets a tint list rather than a background color, so its shape drawable
        // is kept while the accent color is applied.
        rootView
                .findViewById(R.id.save_button)
                .setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));

        /* EditTexts and view references */
        nameField = rootView.findViewById(R.id.name_field);

        // Each lookup assumes the view exists in this layout with the matching type; a missing id
        // would leave the field null and fail at the first use below.
        serverField = rootView.findViewById(R.id.server_field);
        assetSpinner = rootView.findViewById(R.id.asset_spinner);
        securitySpinner = rootView.findViewById(R.id.security_spinner);
        networkSpinner = rootView.findViewById(R.id.network_spinner);
        uuidEdit = rootView.findViewById(R.id.uuid_edit);
        accountEdit = rootView.findViewById(R.id.account_edit);
        addressEdit = rootView.findViewById(R.id.address_edit);
        nameEdit = rootView.findViewById(R.id.name_edit);
        idEdit = rootView.findViewById(R.id.id_edit);
        levelEdit = rootView.findViewById(R.id.level_edit);
        pathEdit = rootView.findViewById(R.id.path_edit);
        hostEdit = rootView.findViewById(R.id.host_edit);
        portEdit = rootView.findViewById(R.id.port_edit);
        remarkEdit = rootView.findViewById(R.id.remark_edit);
        extraEdit = rootView.findViewById(R.id.extra_edit);
        tlsCheckBox = rootView.findViewById(R.id.tls_checkbox);
        advancedCheckBox = rootView.findViewById(R.id.advanced_checkbox);
        expiryCheckBox = rootView.findViewById(R.id.expiry_checkbox);
        alterIdEdit = rootView.findViewById(R.id.alter_id_edit);
        expiryLayout = rootView.findViewById(R.id.expiry_layout);
        // Must be assigned before showDatePicker or any expiry callback runs, because they all
        // change its visibility or text.
        expiryTextView = rootView.findViewById(R.id.expiry_text);

        /* Apply theme colors to inputs */
        expiryLayout.setBoxStrokeColor(theme.getPrimaryColor());
        // The checkbox labels use the accent color, unlike the plain captions below, which use
        // black or white.
        tlsCheckBox.setTextColor(theme.getPrimaryColor());
        advancedCheckBox.setTextColor(theme.getPrimaryColor());
        expiryCheckBox.setTextColor(theme.getPrimaryColor());

        // Sizes are given in dip units, so the 8.0 value scales with screen density.
        tlsCheckBox.setTextSize(COMPLEX_UNIT_DIP, 8.0f);
        advancedCheckBox.setTextSize(COMPLEX_UNIT_DIP, 8.0f);
        expiryCheckBox.setTextSize(COMPLEX_UNIT_DIP, 8.0f);
        expiryTextView.setTextSize(COMPLEX_UNIT_DIP, 8.0f);

        // Black text on a light theme and white on a dark one keeps the expiry text readable
        // against the dialog background.
        expiryTextView.setTextColor(theme.isLightTheme()
                ? BLACK
                : WHITE
        );
        ((TextView) rootView
                .findViewById(R.id.caption_text))
                .setTextColor(theme.isLightTheme()
                ? BLACK
                : WHITE
        );

        ((TextView) rootView
                .findViewById(R.id.note_text))
                .setTextColor(theme.isLightTheme()
                ? BLACK
                : WHITE
        );

        // Tinting the button drawable colors the check box itself, separately from the label color
        // set above.
        tlsCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        advancedCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        expiryCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));

        // Each section title gets contrast text on an accent-colored background; all five ids must
        // be TextViews or the cast throws.
        for (int id : new int[]{
                R.id.first_section_title,
                R.id.second_section_title,
                R.id.third_section_title,
                R.id.fourth_section_title,
                R.id.fifth_section_title
        }) {
            ((TextView) rootView.findViewById(id))
                    .setTextColor(theme.isLightTheme()
                    ? BLACK
                    : WHITE
            );

            // A second lookup of the same id sets the background; the view instance is the same
            // one colored just above.
            rootView
                    .findViewById(id)
                    .setBackgroundColor(theme.getPrimaryColor());
        }

        // Every id in this list is cast to TextInputLayout, so adding a plain view id here would
        // throw ClassCastException.
        for (int id : new int[]{
                R.id.first_input_layout,
                R.id.second_input_layout,
                R.id.third_input_layout,
                R.id.fourth_input_layout,
                R.id.secondary_hint_layout,
                R.id.tertiary_hint_layout,
                R.id.primary_hint_layout,
                R.id.extra_input_layout,
                R.id.fifth_input_layout,
                R.id.sixth_input_layout,
                R.id.advanced_layout,
                R.id.first_optional_layout,
                R.id.second_optional_layout,
                R.id.third_optional_layout
        }) {
            ((TextInputLayout) rootView.findViewById(id))
                    .setBoxStrokeColor(theme.getPrimaryColor());
        }

        //* Load config file list */
        try {
            // Lists the file names in an asset folder given by a decoded path; onSaveClick and
            // fillFromJson repeat this listing to map positions back to names.
            String[] configList = context
                    .getAssets()
                    .list(StringDecoder.decode("", ""));

            // The adapter is given an ArrayList, so the array is copied into a list first.
            ArrayList<String> serverList = new ArrayList<String>();

            Collections.addAll(serverList, configList);

            // This adapter sets the contents of assetSpinner; its order matches the asset array
            // used at save time.
            ServerListAdapter adapter = new ServerListAdapter(
                    context,
                    serverList
            );

            // Set the adapter to the spinner
            assetSpinner.setAdapter(adapter);

        } catch (Exception e) {
            // An I/O or other failure shows a toast with the exception message and leaves
            // assetSpinner without an adapter, so its selected position stays invalid and a later
            // save lands in onSaveClick's error toast.
            DeviceHelper.showToast(
                    StringDecoder.decode("", ""),
                    e.getMessage()
            );
        }

        /* Apply previous user settings to UI */
        protocolSpinner = rootView.findViewById(R.id.protocol_spinner);
        // The initial protocol comes from a stored preference, default 0; the listener added below
        // still receives this selection when the spinner first lays out.
        protocolSpinner.setSelection(prefs.getInt(
                StringDecoder.decode("", ""), 0));

        // The network spinner is read-only here; its position is taken from preferences and saved
        // unchanged.
        networkSpinner.setEnabled(false);
        // Default position 0 applies when the preference key is absent.
        networkSpinner.setSelection(prefs.getInt(
                StringDecoder.decode("", ""), 0));

        // Handle visibility changes for UI sections based on selected protocol
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // First resets the parts that all protocols share to a baseline (title, primary and
            // secondary hint layouts and level field visible, advanced controls hidden), so each
            // branch below only applies its differences; positions above 4 keep just this
            // baseline.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Restored each time because position 4 hides it; without this, switching from 4
                // to another protocol would keep it hidden.
                rootView
                        .findViewById(R.id.third_section_title)
                        .setVisibility(VISIBLE);

                // Also restored here because position 4 hides it.
                rootView
                        .findViewById(R.id.primary_hint_layout)
                        .setVisibility(VISIBLE);

                // The level field is made visible for every protocol.
                rootView
                        .findViewById(R.id.level_edit)
                        .setVisibility(VISIBLE);

                // Hidden first so that only position 0 shows it again below.
                advancedCheckBox.setVisibility(GONE);
                // Restored because position 3 hides it.
                rootView
                        .findViewById(R.id.secondary_hint_layout)
                        .setVisibility(VISIBLE);

                // Hidden by default; position 0 re-shows it only if the advanced box is already
                // checked.
                rootView
                        .findViewById(R.id.advanced_layout)
                        .setVisibility(GONE);

                // Positions 0 and 1 share the same layout; only the primary hint text differs,
                // chosen by position.
                if (position == 0 || position == 1) {
                    ((TextInputLayout) rootView.findViewById(R.id.primary_hint_layout)).setHint(StringDecoder.decode(
                            position == 0 ? "" : "", position == 0 ? "" : ""));
                    ((TextInputLayout) rootView.findViewById(R.id.secondary_hint_layout)).setHint(StringDecoder.decode(
                            "", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.tertiary_hint_layout)).setHint(StringDecoder.decode(
                            "", ""));

                    // Both positions show the protocol section and the extra row, and hide the
                    // optional layouts and the hidden section.
                    rootView
                            .findViewById(R.id.protocol_section)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.third_section_title)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.primary_hint_layout)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.extra_input_layout)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.extra_row)
                            .setVisibility(VISIBLE);

                    // Kept hidden for every protocol handled by this listener.
                    rootView
                            .findViewById(R.id.hidden_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.second_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.third_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.first_optional_layout)
                            .setVisibility(GONE);

                    // Re-applying the checkbox state means switching away from position 0 and back
                    // restores the advanced section as the user left it.
                    if (position == 0) { // Advanced checkbox is offered only for the first type
                        // The advanced checkbox becomes visible again only for position 0.
                        advancedCheckBox.setVisibility(VISIBLE);

                        // Show or hide the advanced settings depending on the checkbox
                        rootView
                                .findViewById(R.id.advanced_layout)
                                .setVisibility(advancedCheckBox.isChecked()
                                ? VISIBLE
                                : GONE
                        );
                    }

                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(R.id.secondary_hint_layout)).setHint(StringDecoder.decode(
                            "", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.tertiary_hint_layout)).setHint(StringDecoder.decode(
                            "", ""));

                    // Position 2 hides the protocol section but keeps the baseline title and
                    // primary hint layout visible.
                    rootView
                            .findViewById(R.id.protocol_section)
                            .setVisibility(GONE);

                    // The hidden and optional sections stay hidden for position 2 as well.
                    rootView
                            .findViewById(R.id.hidden_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.second_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.third_optional_layout)
                            .setVisibility(GONE);

                } else if (position == 3) {
                    // Position 3 removes the secondary hint field entirely and only relabels the
                    // tertiary one.
                    rootView
                            .findViewById(R.id.secondary_hint_layout)
                            .setVisibility(GONE);

                    ((TextInputLayout) rootView.findViewById(R.id.tertiary_hint_layout)).setHint(StringDecoder.decode(
                            "", ""));

                    // Position 3 also hides the protocol section, the hidden section and all three
                    // optional layouts.
                    rootView
                            .findViewById(R.id.protocol_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.hidden_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.second_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.third_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.first_optional_layout)
                            .setVisibility(GONE);

                } else if (position == 4) {
                    ((TextInputLayout) rootView.findViewById(R.id.secondary_hint_layout)).setHint(StringDecoder.decode(
                            "", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.tertiary_hint_layout)).setHint(StringDecoder.decode(
                            "", ""));

                    // Position 4 keeps the protocol section but hides its title, primary hint and
                    // extra rows, leaving only the secondary and tertiary fields inside it.
                    rootView
                            .findViewById(R.id.protocol_section)
                            .setVisibility(VISIBLE);

                    // Position 4 hides the third section title that the baseline had made visible.
                    rootView
                            .findViewById(R.id.third_section_title)
                            .setVisibility(GONE);

                    // The primary hint layout is hidden too; the next switch to another position
                    // restores it through the baseline.
                    rootView
                            .findViewById(R.id.primary_hint_layout)
                            .setVisibility(GONE);

                    // Both the extra input layout and its row are hidden for position 4.
                    rootView
                            .findViewById(R.id.extra_input_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.extra_row)
                            .setVisibility(GONE);

                    // The hidden and optional sections stay hidden for position 4.
                    rootView
                            .findViewById(R.id.hidden_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.second_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.third_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.first_optional_layout)
                            .setVisibility(GONE);

                }

            }

            // With no selection the current visibility is left unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        /* Setup checkbox event listeners */
        advancedCheckBox.setOnClickListener(view ->
                onAdvancedToggle(view)
        );

        // Clicks run after the checkbox has toggled, so onTlsToggle reads the new state.
        tlsCheckBox.setOnClickListener(view ->
                onTlsToggle(view)
        );

        // In new-entry mode the expiry checkbox uses onExpiryToggle; fillFromJson wires
        // onExpiryClick instead.
        expiryCheckBox.setOnClickListener(view ->
                onExpiryToggle(view)
        );
        // Makes every new entry carry the flag key when saved.
        hasExtra = true;
        /* Show final rendered dialog */
        dialog.setView(rootView);
    }

    /**
     * Creates only the dialog shell. buildView or fillFromJson must run before showDialog, and
     * bindButtons must wait for them because it calls findViewById on rootView, which is null
     * until then.
     */
    public DateConfigDialog(Context context) {
        // Fixed at -100; expiryMillis starts at 0 so a new entry has no expiry.
        noneMode = -100;
        expiryMillis = 0L;
        hasExtra = false;
        // The context is kept for the lifetime of the dialog and is used for assets, toasts and
        // the date picker.
        this.context = context;

        // Shared settings instance that supplies the colors and theme resource used throughout.
        theme = VpnSettings.getInstance(context);

        // Prefs are read from the application rather than from the context.
        prefs = PrideVexApplication.getAppPrefs();

        // Built with the settings' theme resource and created without content; the view is
        // attached later by the build methods.
        dialog = new AlertDialog.Builder(context, theme.getThemeResource())
                .create();
        // Back press and outside touches do not close the dialog; only the cancel button or a
        // successful save dismisses it.
        dialog.setCancelable(false);
    }

    /**
     * Shows whatever view was last installed; call it after buildView or fillFromJson.
     */
    public void showDialog() {
        dialog.show();
    }

    //region Events
    public final void onTlsToggle(View view) {
        // Show the related section only while the checkbox is checked
        if (tlsCheckBox.isChecked()) {
            // onSaveClick also reads this checkbox to decide whether remark and extra are written,
            // so the visible section and the saved data stay in step.
            rootView
                    .findViewById(R.id.tls_section)
                    .setVisibility(VISIBLE);
        } else {
            rootView
                    .findViewById(R.id.tls_section)
                    .setVisibility(GONE);
        }
    }

    /**
     * The protocol listener also sets this layout's visibility, from the same checkbox state, on
     * every protocol change.
     */
    private void onAdvancedToggle(View view) {
        // Show the advanced layout only while the checkbox is checked
        if (advancedCheckBox.isChecked()) {
            // Only position 0 exposes the checkbox, so in practice this runs only for that
            // protocol.
            rootView
                    .findViewById(R.id.advanced_layout)
                    .setVisibility(VISIBLE);
        } else {
            rootView
                    .findViewById(R.id.advanced_layout)
                    .setVisibility(GONE);
        }
    }

    /**
     * Checking the box opens the picker, which itself presets expiryMillis to one day ahead;
     * unchecking clears the timestamp and hides the layout.
     */
    private void onExpiryToggle(View view) {
        // Checks whether the checkbox is checked
        if (expiryCheckBox.isChecked()) {
            // Makes the text layout visible
            expiryLayout
                    .setVisibility(VISIBLE);
            // Calls the date picker dialog
            showDatePicker(context);
        } else {
            // Only the layout is hidden here; the text view keeps its visibility until the picker
            // or a cancel path changes it.
            expiryLayout
                    .setVisibility(GONE);
            expiryMillis = 0L;
        }
    }

    /**
     * Click handler for edit mode; unlike onExpiryToggle it also hides the expiry text when
     * unchecked, so any expiry shown from the stored entry disappears.
     */
    public final void onExpiryClick(View view) {
        // Checks whether the checkbox is checked
        if (expiryCheckBox.isChecked()) {
            // Makes the text layout visible
            expiryLayout
                    .setVisibility(VISIBLE);
            // Calls the date picker dialogue
            showDatePicker(context);
        } else {
            // Hides the loaded expiry text along with its layout.
            expiryTextView
                    .setVisibility(GONE);
            expiryLayout
                    .setVisibility(GONE);
            expiryMillis = 0L;
        }
    }

    /**
     * Closes without calling the result callback, so nothing is saved.
     */
    public final void onCancelClick(View view) {
        dialog.dismiss();
    }

    /**
     * Opens a date picker preset to one day ahead. Example: opened at 10:00 on day 5, the picker
     * shows day 6, and expiryMillis becomes day 6 at 10:00 until the user confirms or cancels.
     */
    public final void showDatePicker(Context context) {
        // Handle date picking for expiry
        // Shows the text only if it is not empty
        expiryTextView
                .setVisibility(expiryTextView.getText().toString().isEmpty() ? GONE : VISIBLE);
        // Calendar instance with the current date
        Calendar now = Calendar.getInstance();
        // Captured once at opening; onDateConfirmed uses it both to reject past dates and as the
        // base for the days-left count.
        long currentTimeMillis = now.getTimeInMillis();
        // Calculates the specific date in the future (1 day from now)
        now.setTimeInMillis(currentTimeMillis + 86_400_000L);
        // Calendar.MONTH is 0-based, as is the DatePickerDialog month argument, so it passes
        // through unchanged.
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Presets the expiry so a timestamp exists even before the user touches the picker.
        expiryMillis = now.getTimeInMillis();
        // The date listener updates expiryMillis on each change, and the positive button replaces
        // the default OK action with onDateConfirmed, which gets the dialog itself so it can read
        // the picker.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                (view, selectedYear, selectedMonth, selectedDay) -> onDatePicked(view, selectedYear, selectedMonth, selectedDay),
                year,
                month,
                day
        );
        // Confirm button logic
        datePickerDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                StringDecoder.decode(
                        "",
                        ""
                ),(dialog, which) -> onDateConfirmed(datePickerDialog, currentTimeMillis, context, dialog, which)
        );
        // Cancel button logic
        datePickerDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                StringDecoder.decode(
                        "",
                        ""
                ), (dialog, which) -> onExpiryNegative(dialog, which)
        );
        // Back press or an outside touch cancels the picker; this clears the expiry the same way
        // the negative button does.
        datePickerDialog.setOnCancelListener(dialog -> onExpiryCancel(dialog));
        // The picker is shown over the config dialog, and this method returns right away; the
        // result arrives through the callbacks above.
        datePickerDialog.show();
    }

    /**
     * Sets only the date fields on a fresh Calendar, so the time of day stays the current clock
     * time; the month is 0-based, as DatePicker reports it.
     */
    public final void onDatePicked(DatePicker view, int year, int month, int day) {
        // Updates the current date when the user picks a new date
        Calendar calendar = Calendar.getInstance();
        // The time of day is kept, so the expiry equals the chosen day at the moment of the
        // change.
        calendar.set(year, month, day);
        // Set the value of expiry in milliseconds.
        expiryMillis = calendar.getTimeInMillis();
    }

    /**
     * Reads the date straight from the picker instead of relying on onDatePicked, so the confirmed
     * date always wins.
     */
    public final void onDateConfirmed(DatePickerDialog dialog, long currentTimeMillis, Context context, DialogInterface dialogInterface, int which) {
        // Handles OK button click in date picker
        DateFormat dateTexttime = DateFormat.getDateInstance();
        // The selected date gets the current time of day. Example: the picker is opened at
        // 10:00:00 and today is confirmed at 10:00:30, so the selection is 30 s after
        // currentTimeMillis and passes with 0 days left, while yesterday is rejected.
        DatePicker datePicker = dialog.getDatePicker();
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        long selectedTimeMillis = selectedCalendar.getTimeInMillis();
        // Assigned before validation; the past-date branch then resets it to 0.
        expiryMillis = selectedTimeMillis;
        // Checks if selected date is before current time (invalid)
        if (selectedTimeMillis < currentTimeMillis) {
            // The expiry is cleared and a toast is shown; the checkbox and the existing text are
            // left as they are.
            expiryMillis = 0L;
            Toast.makeText(context, StringDecoder.decode(
                    "", ""),
                    LENGTH_SHORT)
                    .show();
            // Returning early skips the text update, so the label keeps its previous value.
            return;
        }
        // Calculates remaining days until expiry
        long daysLeft = ((selectedTimeMillis - currentTimeMillis) / 1000L / 60L / 60L / 24L);
        // The text view is shown once the date is accepted.
        expiryTextView.setVisibility(VISIBLE);
        // The branch depends on whether the formatted text starts with a decoded prefix; both
        // branches format daysLeft and the localized date, then append the current time from
        // formatTimeText(-100).
        if (String.format(
                StringDecoder.decode(
                        "",
                        ""
                ), daysLeft, dateTexttime.format(expiryMillis))
                .startsWith(StringDecoder.decode(
                        "",
                        ""
                ))) {
            // formatTimeText(-100) matches none of 0, 1 or 2, so it appends the current time in
            // the device's time format.
            expiryTextView
                    .setText(String.format(
                            StringDecoder.decode(
                                    "",
                                    ""
                            ),
                            daysLeft,
                            dateTexttime.format(expiryMillis)) + formatTimeText(-100)
                    );
        } else {
            // Built the same way as the other branch, with its own decoded format string, followed
            // by the same time suffix.
            expiryTextView
                    .setText(String.format(
                            StringDecoder.decode(
                                    "",
                                    ""
                            ), daysLeft, dateTexttime.format(expiryMillis)) + formatTimeText(-100)
                    );
        }
    }

    /**
     * Full reset for a cancelled picker: text and layout hidden, timestamp 0 and box unchecked, so
     * save records no expiry.
     */
    public final void onExpiryCancel(DialogInterface dialog) {
        // gone the text
        expiryTextView
                .setVisibility(GONE);
        // the recorded timestamp will be reset to 0
        expiryMillis = 0L;
        expiryLayout
                .setVisibility(GONE);
        // Setting the state in code does not fire the click listener, so the picker is not
        // reopened.
        expiryCheckBox.setChecked(false);
    }

    /**
     * Same end state as onExpiryCancel, reached through the negative button.
     */
    public final void onExpiryNegative(DialogInterface dialog, int which) {
        // gone the text view
        expiryTextView
                .setVisibility(GONE);
        // the recorded timestamp will be reset to 0
        expiryMillis = 0L;
        // The checkbox is unchecked in code here too, which does not fire its click listener.
        expiryCheckBox.setChecked(false);
        expiryLayout
                .setVisibility(GONE);
    }

    /**
     * Must run after buildView or fillFromJson, because it looks the buttons up in rootView; the
     * callback is kept by the save listener for later clicks.
     */
    public void bindButtons(ResultCallback callback) {
        // Cancel button action
        rootView.findViewById(R.id.cancel_button)
                .setOnClickListener(view ->
                onCancelClick(view)
        );
        // Save button action
        rootView.findViewById(R.id.save_button)
                .setOnClickListener(view ->
                onSaveClick(callback, view)
        );
    }

    /**
     * Rebuilds the entry from the current form state; any exception (I/O, JSON or a bad index)
     * shows a toast, skips the callback and leaves the dialog open.
     */
    public final void onSaveClick(ResultCallback callback, View view) {
        // Creates a JSON object with user-entered configuration
        JSONObject json = new JSONObject();
        // Everything below sits in one try, so one failure drops the whole entry rather than part
        // of it.
        try {
            // Gets the list of available config files
            String[] configList = context
                    .getAssets()
                    .list(StringDecoder.decode("", ""));
            // Advanced options only count for the first type
            boolean isAdvancedChecked = protocolSpinner.getSelectedItemPosition() == 0 && advancedCheckBox.isChecked();
            // Index of selected asset
            int selectedAssetIndex = assetSpinner.getSelectedItemPosition();
            // Saves form values to JSON
            json.put(StringDecoder.decode("", ""), nameField.getText().toString());
            // Stored as the position index; fillFromJson restores it with setSelection.
            json.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            // The stored name is the file name with two decoded substrings removed; fillFromJson
            // strips the same substrings before comparing.
            json.put(StringDecoder.decode("", ""), configList[selectedAssetIndex]
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), "")
            );
            // Security and network are stored as positions, not labels.
            json.put(StringDecoder.decode("", ""), securitySpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), networkSpinner.getSelectedItemPosition());
            // The uuid passes through encodeAlt, then decodeAlt, then encryptData, and the result
            // is stored under two keys.
            json.put(StringDecoder.decode("", ""), AppUtils.encryptData(AppUtils.decodeAlt(AppUtils.encodeAlt(uuidEdit.getText().toString()))));
            json.put(StringDecoder.decode("", ""), AppUtils.encryptData(AppUtils.decodeAlt(AppUtils.encodeAlt(uuidEdit.getText().toString()))));
            // This key is always written as an empty string.
            json.put(StringDecoder.decode("", ""), "");
            // These text fields are stored encrypted; fillFromJson decrypts them with
            // AppUtils.decryptData.
            json.put(StringDecoder.decode("", ""), AppUtils.encryptData(accountEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), AppUtils.encryptData(AppUtils.decodeAlt(AppUtils.encodeAlt(serverField.getText().toString()))));
            json.put(StringDecoder.decode("", ""), AppUtils.encryptData(addressEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), AppUtils.encryptData(nameEdit.getText().toString()));
            // Id and level are stored as plain text.
            json.put(StringDecoder.decode("", ""), idEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), levelEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), AppUtils.encryptData(hostEdit.getText().toString()));
            // The port is stored as typed text, with no parsing or range check.
            json.put(StringDecoder.decode("", ""), portEdit.getText().toString());
            // The TLS flag is stored as a boolean; fillFromJson reads it with getBoolean.
            json.put(StringDecoder.decode("", ""), tlsCheckBox.isChecked());
            // This key is always written as false.
            json.put(StringDecoder.decode("", ""), false);
            // Remark and extra are kept only with TLS on; otherwise an empty string is written
            // even if the fields hold text.
            json.put(StringDecoder.decode("", ""), tlsCheckBox.isChecked() ? AppUtils.encryptData(remarkEdit.getText().toString()) : "");
            json.put(StringDecoder.decode("", ""), tlsCheckBox.isChecked() ? AppUtils.encryptData(extraEdit.getText().toString()) : "");
            // The stored advanced flag already includes the protocol-0 condition, so other
            // protocols always save false and an empty path.
            json.put(StringDecoder.decode("", ""), isAdvancedChecked);
            json.put(StringDecoder.decode("", ""), isAdvancedChecked ? AppUtils.encryptData(pathEdit.getText().toString()) : "");
            // The checkbox state is saved on its own; the timestamp below may still be 0 when the
            // picker was cancelled.
            json.put(StringDecoder.decode("", ""), expiryCheckBox.isChecked());
            // Saved as timestamp, a decoded separator, then the current time text; for example a
            // cleared expiry becomes "0" + separator + time, which fillFromJson treats as no
            // expiry.
            json.put(StringDecoder.decode("", ""), expiryMillis + StringDecoder.decode("", "")
                    + formatTimeText(-100));
            // Alter id is stored as plain text.
            json.put(StringDecoder.decode("", ""), alterIdEdit.getText().toString());
            // The flag: always set on a new entry; kept on an edited one that had it
            if (hasExtra) {
                // The flag is written only when hasExtra is true.
                json.put(StringDecoder.decode("", ""), true);
            }
            // Return result
            callback.onResult(json);
            // Close dialog
            dialog.dismiss();
        } catch (Exception e) {
            // The toast shows a decoded title with the exception message.
            DeviceHelper.showToast(StringDecoder.decode(
                            "",
                            ""
                    ),
                    e.getMessage());
        }
    }

    /**
     * Formats the current system time, never the expiry: 0 gives an empty string, 2 and 1 use
     * decoded patterns, and any other value uses the device's time format.
     */
    public final String formatTimeText(int sta) {
        // Mode 0 returns an empty string without reading the clock.
        if (sta == 0) {
            return "";
        } else {
            // The clock is read at the moment of the call, so each call yields a fresh time.
            long lCurrentTime = System.currentTimeMillis();
            Date date = new Date(lCurrentTime);
            DateFormat timeFormat;
            // Mode 2 passes the default locale explicitly; mode 1 below uses the SimpleDateFormat
            // constructor that picks the default locale itself.
            if (sta == 2) {
                timeFormat = new SimpleDateFormat(
                        StringDecoder.decode(
                                "",
                                ""
                        ),
                        Locale.getDefault()
                );
            } else if (sta == 1) {
                timeFormat = new SimpleDateFormat(StringDecoder.decode(
                        "",
                        ""
                ));
            } else {
                // Follows the user's 12- or 24-hour setting; the -100 passed elsewhere always ends
                // up here.
                timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            }
            // Only the time text is returned; the caller adds it after the date.
            return timeFormat.format(date);
        }
    }

    /**
     * Edit-mode twin of buildView: it inflates and themes the same layout, locks the protocol
     * spinner and fills the fields from the stored entry. getString, getBoolean and getInt throw
     * on a missing key, which stops filling at that point and shows a toast, but the view is still
     * installed.
     */
    public void fillFromJson(JSONObject txtJSON) {
        /* Inflate the layout for the dialog */
        rootView = LayoutInflater.from(context).inflate(
                R.layout.dialog_config_edit,
                null
        );

        /* Apply background and text color for top bar and buttons */
        rootView
                .findViewById(R.id.header_bar)
                .setBackgroundColor(theme.getPrimaryColor());

        ((TextView) rootView.findViewById(R.id.title_text))
                .setTextColor(theme.getPrimaryColor());

        // Theming and view lookups repeat buildView, so changes to the layout ids must be made in
        // both methods.
        rootView
                .findViewById(R.id.save_button)
                .setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));

        /* Initialize EditTexts and views */
        nameField = rootView.findViewById(R.id.name_field);
        // The same views are looked up again on the newly inflated layout.
        serverField = rootView.findViewById(R.id.server_field);
        assetSpinner = rootView.findViewById(R.id.asset_spinner);
        securitySpinner = rootView.findViewById(R.id.security_spinner);
        networkSpinner = rootView.findViewById(R.id.network_spinner);
        uuidEdit = rootView.findViewById(R.id.uuid_edit);
        // Only this method looks up the password field.
        passwordEdit = rootView.findViewById(R.id.password_edit);
        accountEdit = rootView.findViewById(R.id.account_edit);
        addressEdit = rootView.findViewById(R.id.address_edit);
        nameEdit = rootView.findViewById(R.id.name_edit);
        idEdit = rootView.findViewById(R.id.id_edit);
        levelEdit = rootView.findViewById(R.id.level_edit);
        pathEdit = rootView.findViewById(R.id.path_edit);
        hostEdit = rootView.findViewById(R.id.host_edit);
        portEdit = rootView.findViewById(R.id.port_edit);
        remarkEdit = rootView.findViewById(R.id.remark_edit);
        extraEdit = rootView.findViewById(R.id.extra_edit);
        tlsCheckBox = rootView.findViewById(R.id.tls_checkbox);
        advancedCheckBox = rootView.findViewById(R.id.advanced_checkbox);
        expiryCheckBox = rootView.findViewById(R.id.expiry_checkbox);
        expiryLayout = rootView.findViewById(R.id.expiry_layout);
        alterIdEdit = rootView.findViewById(R.id.alter_id_edit);
        // The expiry text is assigned here before any expiry state is restored.
        expiryTextView = rootView.findViewById(R.id.expiry_text);

        /* Set themed stroke and text colors */
        expiryLayout.setBoxStrokeColor(theme.getPrimaryColor());
        // Checkbox theming matches buildView.
        tlsCheckBox.setTextColor(theme.getPrimaryColor());
        advancedCheckBox.setTextColor(theme.getPrimaryColor());
        expiryCheckBox.setTextColor(theme.getPrimaryColor());
        tlsCheckBox.setTextSize(COMPLEX_UNIT_DIP, 8.0f);
        advancedCheckBox.setTextSize(COMPLEX_UNIT_DIP, 8.0f);
        expiryCheckBox.setTextSize(COMPLEX_UNIT_DIP, 8.0f);
        expiryTextView.setTextSize(COMPLEX_UNIT_DIP, 8.0f);
        ((TextView) rootView
                .findViewById(R.id.caption_text))
                .setTextColor(theme.isLightTheme()
                ? BLACK
                : WHITE
        );

        ((TextView) rootView
                .findViewById(R.id.note_text))
                .setTextColor(theme.isLightTheme()
                ? BLACK
                : WHITE
        );

        // Black or white text is chosen by theme, as in buildView.
        expiryTextView
                .setTextColor(theme.isLightTheme()
                ? BLACK
                : WHITE
        );

        // The check boxes get the accent tint, as in buildView.
        tlsCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        advancedCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        expiryCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));

        // Set text and background colors for multiple sections
        for (int id : new int[]{
                R.id.first_section_title,
                R.id.second_section_title,
                R.id.third_section_title,
                R.id.fourth_section_title,
                R.id.fifth_section_title
        }) {
            ((TextView) rootView.findViewById(id))
                    .setTextColor(theme.isLightTheme()
                    ? BLACK
                    : WHITE
            );
            // Section title backgrounds get the accent color, as in buildView.
            rootView
                    .findViewById(id)
                    .setBackgroundColor(theme.getPrimaryColor());
        }

        // Set stroke color for multiple input layouts
        for (int id : new int[]{
                R.id.first_input_layout,
                R.id.second_input_layout,
                R.id.third_input_layout,
                R.id.fourth_input_layout,
                R.id.secondary_hint_layout,
                R.id.tertiary_hint_layout,
                R.id.primary_hint_layout,
                R.id.extra_input_layout,
                R.id.fifth_input_layout,
                R.id.sixth_input_layout,
                R.id.advanced_layout,
                R.id.first_optional_layout,
                R.id.second_optional_layout,
                R.id.third_optional_layout
        }) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(theme.getPrimaryColor());
        }

        /* Load available config files into spinner */
        try {
            // Listed here to fill the spinner and listed again below to locate the stored file.
            String[] asset = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> configList = new ArrayList<>();
            // Copies the names one by one; the order matches the array and so the later index
            // search.
            for (String file : asset) {
                configList.add(file);
            }
            // Sets the adapter before the stored file is selected by index below.
            ServerListAdapter dropDownAdapter = new ServerListAdapter(context, configList);
            assetSpinner.setAdapter(dropDownAdapter);
        } catch (Exception e) {
            // A failed listing only shows a toast; the rest of the form is still filled.
            DeviceHelper.showToast(StringDecoder.decode(
                            "",
                            ""
                    ),
                    e.getMessage()
            );
        }

        // Set default user preferences in spinners
        protocolSpinner = rootView.findViewById(R.id.protocol_spinner);
        // The protocol of an existing entry cannot be changed in the form; the preference value
        // below is replaced by the stored one at the protocol restore further down.
        protocolSpinner.setEnabled(false);
        // Temporary position taken from preferences.
        protocolSpinner.setSelection(prefs.getInt(
                StringDecoder.decode(
                        "",
                        ""
                ), 0));
        // The network spinner is disabled, as in buildView.
        networkSpinner.setEnabled(false);
        networkSpinner.setSelection(prefs.getInt(StringDecoder.decode(
                        "",
                        ""
                ), 0));

        // Same visibility rules as in buildView, except that position 2 also hides
        // first_optional_layout and position 3 relabels second_optional_layout before hiding it.
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The baseline is applied first, as in buildView.
                rootView
                        .findViewById(R.id.third_section_title)
                        .setVisibility(VISIBLE);

                rootView
                        .findViewById(R.id.primary_hint_layout)
                        .setVisibility(VISIBLE);

                rootView
                        .findViewById(R.id.level_edit)
                        .setVisibility(VISIBLE);

                advancedCheckBox
                        .setVisibility(GONE);

                rootView
                        .findViewById(R.id.secondary_hint_layout)
                        .setVisibility(VISIBLE);

                rootView
                        .findViewById(R.id.advanced_layout)
                        .setVisibility(GONE);

                // Positions 0 and 1 share the same layout, as in buildView.
                if (position == 0 || position == 1) {
                    ((TextInputLayout) rootView.findViewById(R.id.primary_hint_layout)).setHint(StringDecoder.decode(
                            position == 0 ? "" : "",
                            position == 0 ? "" : ""));

                    ((TextInputLayout) rootView.findViewById(R.id.secondary_hint_layout)).setHint(StringDecoder.decode(
                            "",
                            ""));

                    ((TextInputLayout) rootView.findViewById(R.id.tertiary_hint_layout)).setHint(StringDecoder.decode(
                            "",
                            ""));

                    // Sections are shown and hidden as in buildView for positions 0 and 1.
                    rootView
                            .findViewById(R.id.protocol_section)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.third_section_title)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.primary_hint_layout)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.extra_input_layout)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.extra_row)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.hidden_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.second_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.third_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.first_optional_layout)
                            .setVisibility(GONE);


                    // The advanced layout follows the checkbox, which has already been restored
                    // from the JSON when this runs after layout.
                    if (position == 0) { // Advanced checkbox is offered only for the first type
                        advancedCheckBox
                                .setVisibility(VISIBLE);

                        // Show or hide the advanced settings depending on the checkbox
                        rootView
                                .findViewById(R.id.advanced_layout)
                                .setVisibility(advancedCheckBox.isChecked()
                                ? VISIBLE
                                : GONE
                        );
                    }
                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(R.id.secondary_hint_layout)).setHint(StringDecoder.decode(
                            "",
                            ""));

                    ((TextInputLayout) rootView.findViewById(R.id.tertiary_hint_layout)).setHint(StringDecoder.decode(
                            "",
                            ""));

                    // Position 2 sections, including first_optional_layout, are hidden.
                    rootView
                            .findViewById(R.id.protocol_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.hidden_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.second_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.third_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.first_optional_layout)
                            .setVisibility(GONE);

                } else if (position == 3) {
                    // Position 3 hides the secondary hint field.
                    rootView
                            .findViewById(R.id.secondary_hint_layout)
                            .setVisibility(GONE);

                    ((TextInputLayout) rootView.findViewById(R.id.tertiary_hint_layout)).setHint(StringDecoder.decode(
                            "",
                            ""));

                    ((TextInputLayout) rootView.findViewById(R.id.second_optional_layout)).setHint(StringDecoder.decode(
                            "",
                            ""));

                    // The other position 3 sections are hidden.
                    rootView
                            .findViewById(R.id.protocol_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.hidden_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.second_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.third_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.first_optional_layout)
                            .setVisibility(GONE);

                } else if (position == 4) {
                    ((TextInputLayout) rootView.findViewById(R.id.secondary_hint_layout)).setHint(StringDecoder.decode(
                            "",
                            ""));
                    ((TextInputLayout) rootView.findViewById(R.id.tertiary_hint_layout)).setHint(StringDecoder.decode(
                            "",
                            ""));

                    // Position 4 keeps the protocol section but hides its title, primary hint and
                    // extra rows.
                    rootView
                            .findViewById(R.id.protocol_section)
                            .setVisibility(VISIBLE);

                    rootView
                            .findViewById(R.id.third_section_title)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.primary_hint_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.extra_input_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.extra_row)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.hidden_section)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.second_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.third_optional_layout)
                            .setVisibility(GONE);

                    rootView
                            .findViewById(R.id.first_optional_layout)
                            .setVisibility(GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        }); // End protocolSpinner

        // Checkbox toggle listeners for UI visibility
        advancedCheckBox.setOnClickListener(view -> onAdvancedToggle(view));

        // Only the click listeners are set here; the restored checkbox states below do not trigger
        // them.
        tlsCheckBox.setOnClickListener((view) -> onTlsToggle(view));

        // In edit mode unchecking also hides the restored expiry text.
        expiryCheckBox.setOnClickListener(view -> onExpiryClick(view));
        // Fields are filled in order; the first missing required key aborts the rest of this
        // block.
        try {
            // Records whether the stored entry carries the flag key, so saving an edited entry
            // writes it only in that case.
            hasExtra = txtJSON.has(StringDecoder.decode(
                    "",
                    ""
            ));
            // Required key; getString throws if it is missing.
            nameField.setText(txtJSON.getString(StringDecoder.decode(
                    "",
                    ""
            )));
            // The value is decrypted only when the stored boolean under the decoded key is true;
            // otherwise the field stays blank. The boolean key itself is required.
            accountEdit.setText(txtJSON.getBoolean(StringDecoder.decode(
                    "",
                    ""
            )) ?
                    AppUtils.decryptData(txtJSON.getString(StringDecoder.decode(
                            "",
                            ""
                    ))) :
                    "");
            // Filled the same way: decrypted when the stored boolean is true, blank otherwise.
            nameEdit.setText(txtJSON.getBoolean(StringDecoder.decode(
                    "",
                    ""
            )) ? AppUtils.decryptData(
                    txtJSON.getString(StringDecoder.decode(
                            "",
                            ""
                    ))
            ) : "");
            // Id and level are plain required strings.
            idEdit.setText(txtJSON.getString(StringDecoder.decode(
                    "",
                    ""
            )));
            // Level is read as a required plain string, like id.
            levelEdit.setText(txtJSON.getString(StringDecoder.decode(
                    "",
                    ""
            )));
            // Optional: when the key is missing or false, the field stays blank and no exception
            // is raised.
            hostEdit.setText(txtJSON.has(StringDecoder.decode(
                            "",
                            ""
                    )) &&
                    txtJSON.getBoolean(StringDecoder.decode(
                            "",
                            ""
                    )) ?
                    AppUtils.decryptData(txtJSON.getString(StringDecoder.decode(
                            "",
                            ""
                    ))) :
                    "");
            // Optional plain string; absent gives an empty field.
            portEdit.setText(txtJSON.has(StringDecoder.decode(
                            "",
                            ""
                    )) ?
                    txtJSON.getString(StringDecoder.decode(
                            "",
                            ""
                    )) :
                    "");
            // Filled the same way: decrypted only when the key exists and is true.
            pathEdit.setText(txtJSON.has(StringDecoder.decode(
                            "",
                            ""
                    )) &&
                    txtJSON.getBoolean(StringDecoder.decode(
                            "",
                            ""
                    )) ?
                    AppUtils.decryptData(txtJSON.getString(StringDecoder.decode(
                            "",
                            ""
                    ))) :
                    "");
            // Optional; entries without the key come back unchecked.
            advancedCheckBox.setChecked(txtJSON.has(StringDecoder.decode(
                            "",
                            ""
                    )) ?
                    txtJSON.getBoolean(StringDecoder.decode(
                            "",
                            ""
                    )) :
                    false);
            // Required; the same value also sets tls_section visibility below.
            tlsCheckBox.setChecked(txtJSON.getBoolean(StringDecoder.decode(
                    "",
                    ""
            )));
            // Listed again to match the stored name against the current asset files.
            String[] configFile = context.getAssets().list(StringDecoder.decode(
                    "",
                    ""
            ));
            // Select the stored config file in the list
            for (int i = 0; i < configFile.length; ++i) {
                // Applies the same two removals as onSaveClick before comparing; there is no
                // break, so the last match wins, and with no match the spinner keeps its first
                // item.
                if (configFile[i].replace(StringDecoder.decode(
                        "",
                        ""), "")
                        .replace(StringDecoder.decode(
                                "",
                                ""
                        ), "")
                        .equals(txtJSON.getString(
                                StringDecoder.decode(
                                        "",
                                        ""
                                )
                        ))) {
                    // Selects the index of the matching asset file.
                    assetSpinner.setSelection(i);
                }
            }
            // Optional; blank when the key is absent.
            alterIdEdit.setText(txtJSON.has(StringDecoder.decode(
                            "",
                            ""
                    )) ?
                    txtJSON.getString(StringDecoder.decode(
                            "",
                            ""
                    )) :
                    "");
            // Replaces the preference-based protocol with the stored one; this also decides which
            // sections the listener shows.
            protocolSpinner.setSelection(txtJSON.getInt(StringDecoder.decode(
                    "",
                    ""
            )));
            // Security and network positions are required and restored by index.
            securitySpinner.setSelection(txtJSON.getInt(StringDecoder.decode(
                    "",
                    ""
            )));
            // The network position is restored even though the spinner stays disabled.
            networkSpinner.setSelection(txtJSON.getInt(StringDecoder.decode(
                    "",
                    ""
            )));

            // Set directly because onTlsToggle only runs on a click.
            rootView
                    .findViewById(R.id.tls_section)
                    .setVisibility(txtJSON.getBoolean(StringDecoder.decode(
                            "",
                            ""
                    )) ?
                            VISIBLE :
                            GONE);
            // The advanced layout is restored only for protocol 0 entries that carry the key.
            if (txtJSON.getInt(StringDecoder.decode(
                    "",
                    ""
            )) == 0 && txtJSON.has(StringDecoder.decode(
                    "",
                    ""
            ))) {
                // Visibility follows the stored boolean.
                rootView
                        .findViewById(R.id.advanced_layout)
                        .setVisibility(txtJSON.getBoolean(StringDecoder.decode(
                                "",
                                ""
                        )) ?
                                VISIBLE :
                                GONE);
            }
            // Handle existing expiry setting
            if (txtJSON.has(StringDecoder.decode(
                    "",
                    ""
            ))) {
                // The box follows the stored flag even if the timestamp turns out to be 0.
                expiryCheckBox.setChecked(txtJSON.getBoolean(StringDecoder.decode(
                        "",
                        ""
                )));
                // parses the temporary string
                String timeParsed = txtJSON.getString(StringDecoder.decode(
                                "",
                                ""
                        ))
                        .split(StringDecoder.decode(
                                "",
                                ""
                        ))[0];
                // A stored 0 means no date; the box may still be checked but the expiry views are
                // left as inflated.
                if (Long.parseLong(timeParsed) != 0L) {
                    // extracts the real value of expiration time
                    expiryMillis = Long.parseLong(txtJSON.getString(StringDecoder.decode(
                                    "",
                                    ""
                            ))
                            .split(StringDecoder.decode(
                                    "",
                                    ""
                            ))[0]);
                    // Extracts the time text stored after the timestamp
                    String formatTime = txtJSON.getString(StringDecoder.decode(
                            "",
                            ""
                    )).split(StringDecoder.decode(
                            "",
                            ""
                    ))[1];
                    // The remaining days are counted from now, not from when the entry was saved.
                    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                    // A localized date format is used for the label.
                    DateFormat dateText = DateFormat.getDateInstance();
                    // Prints the days left(real date) and displays the text
                    long daysLeft = ((expiryMillis - currentTimeMillis) / 1000L / 60L / 60L / 24L);
                    // Both the text and its layout are shown.
                    expiryTextView
                            .setVisibility(VISIBLE);
                    expiryLayout
                            .setVisibility(VISIBLE);

                    // The same prefix check as in onDateConfirmed picks which decoded format to
                    // use.
                    if (String.format(
                            StringDecoder.decode(
                                    "",
                                    ""
                            ), daysLeft
                            , dateText.format(expiryMillis))
                            .startsWith(StringDecoder.decode("", ""))) {
                        // Appends the stored time text rather than the current time, so the label
                        // repeats what was saved.
                        expiryTextView
                                .setText(String.format(
                                        StringDecoder.decode(
                                                "",
                                                ""
                                        ), daysLeft, dateText.format(expiryMillis))
                                        + formatTime
                                );
                    } else {
                        // The other branch appends the same stored time text.
                        expiryTextView
                                .setText(String.format(
                                        StringDecoder.decode(
                                                "",
                                                ""
                                        ), daysLeft, dateText.format(expiryMillis))
                                        + formatTime
                                );
                    }

                }
            } else {
                // With no expiry key, the entry is treated as having no expiry and the expiry
                // views are hidden.
                expiryMillis = 0L;
                expiryCheckBox.setChecked(false);
                expiryTextView.setVisibility(GONE);
                expiryLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            // Shows a decoded title with the exception message; fields filled before the failure
            // keep their values.
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // Runs after the try, so the dialog gets the layout even when filling stopped early.
        dialog.setView(rootView);
    }
}
