/*
 * Builds a themed Android form dialog for an entry that is either blank or prefilled from a
 * JSONObject, and hands the edited values back as a new JSONObject. Either createView or
 * fillFromJson must run first: each inflates a fresh layout into rootView, binds every widget
 * field, tints it with VpnSettings colours, fills the file spinner from the app's assets and
 * attaches the dialog's view. bindButtons can only run after that, because it looks up the buttons
 * in rootView. onSaveClicked reads the widgets, encrypts three of the values through AppUtils,
 * passes the result to the ResultCallback and closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds one AlertDialog and its widgets; the widget fields stay null until createView or
 * fillFromJson binds them.
 */
public class AssetFormDialog {
    public final Context context;
    public final VpnSettings theme;
    public final AlertDialog dialog;
    /**
     * Replaced on every createView or fillFromJson call, so listeners and bindButtons always act
     * on the most recently inflated layout.
     */
    public View rootView;
    /**
     * Decides whether onSaveClicked adds its extra true flag: createView always sets it, while
     * fillFromJson keeps it only when the incoming JSON already has that key.
     */
    public boolean hasOption = false;

    public Spinner fileSpinner, modeSpinner, categorySpinner;
    public RadioGroup typeGroup;
    public EditText nameInput, valueInput, secondInput,
            extraInput, descriptionInput, limitInput, limitUnitInput;

    public CheckBox disableCheckBox;

    public AssetFormDialog(Context context) {
        this.context = context;
        this.theme = VpnSettings.getInstance(context);
        // The dialog is created once with the theme's style; later calls only swap its content
        // view.
        this.dialog = new AlertDialog.Builder(context, theme.getThemeResource()).create();
        // With cancel disabled, back presses and outside touches do nothing, so the dialog closes
        // only through onCloseClicked or a successful save.
        dialog.setCancelable(false);
    }


    /**
     * Sets up the form for a new entry: default type, limit checkbox checked, limit fields locked,
     * and hasOption forced on.
     */
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.asset_form_dialog, null);

        rootView.findViewById(R.id.header_background).setBackgroundColor(theme.getPrimaryColor());
        ((TextView) rootView.findViewById(R.id.title_text)).setTextColor(theme.getPrimaryColor());
        rootView.findViewById(R.id.save_button).setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));

        fileSpinner = rootView.findViewById(R.id.file_spinner);
        modeSpinner = rootView.findViewById(R.id.mode_spinner);
        typeGroup = rootView.findViewById(R.id.type_group);

        nameInput = rootView.findViewById(R.id.name_input);
        valueInput = rootView.findViewById(R.id.value_input);
        categorySpinner = rootView.findViewById(R.id.category_spinner);
        secondInput = rootView.findViewById(R.id.second_input);
        descriptionInput = rootView.findViewById(R.id.description_input);
        disableCheckBox = rootView.findViewById(R.id.disable_check_box);
        limitInput = rootView.findViewById(R.id.limit_input);
        limitUnitInput = rootView.findViewById(R.id.limit_unit_input);
        extraInput = rootView.findViewById(R.id.extra_input);
        disableCheckBox.setTextColor(theme.getPrimaryColor());
        disableCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        ((TextView) rootView.findViewById(R.id.primary_label)).setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.secondary_label)).setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);

        // Each section header gets the readable text colour on a primary-colour background.
        int[] sectionHeaderIds = {R.id.section_header_first, R.id.section_header_second, R.id.section_header_third, R.id.section_header_fourth};
        for (int id : sectionHeaderIds) {
            ((TextView) rootView.findViewById(id)).setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(theme.getPrimaryColor());
        }
        int[] radioButtons = {R.id.type_radio_default, R.id.type_radio_second, R.id.type_radio_third};
        for (int id : radioButtons) {
            ((RadioButton) rootView.findViewById(id)).setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        }
        int[] inputLayouts = {R.id.input_layout_first, R.id.input_layout_second, R.id.input_layout_third,
                R.id.input_layout_fourth, R.id.input_layout_fifth, R.id.input_layout_sixth, R.id.input_layout_seventh};
        for (int id : inputLayouts) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(theme.getPrimaryColor());
        }
        // Initial values
        disableCheckBox.setChecked(true);
        // This matches the checked box set above: while it is checked, both limit fields stay
        // locked until the user unchecks it.
        limitInput.setEnabled(false);
        limitUnitInput.setEnabled(false);


        // Starting with the first radio button checked means getSelectedType never falls through
        // to its else branch before the user picks a type.
        typeGroup.check(R.id.type_radio_default);

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides both optional fields, 1 shows only the extra field, and 2 shows
                // both; any other position leaves their visibility unchanged.
                if (position == 0) {
                    rootView.findViewById(R.id.mode_extra_field).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_advanced_field).setVisibility(View.GONE);
                } else if (position == 1) {
                    rootView.findViewById(R.id.mode_extra_field).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.mode_advanced_field).setVisibility(View.GONE);
                } else if (position == 2) {
                    rootView.findViewById(R.id.mode_extra_field).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.mode_advanced_field).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        disableCheckBox.setOnClickListener(this::toggleLimitFields);
        try {
            // Asset names under one folder are listed and two substrings are stripped from each
            // before display; fillFromJson and onSaveClicked strip them the same way, so the names
            // compare equal later.
            String[] fileNames = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> cleanedNames = new ArrayList<>();
            for (String fileName : fileNames) {
                cleanedNames.add(fileName.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            fileSpinner.setAdapter(new AssetImageAdapter(context, cleanedNames));
        } catch (Exception e) {
            // A failed asset listing only shows a toast; the dialog still gets its view, with an
            // empty file spinner.
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        hasOption = true;
        dialog.setView(rootView);
    }


    /**
     * Repeats the setup in createView without its fixed defaults, then loads each widget from the
     * JSON. A missing key or wrong type throws partway, so widgets after that point keep their
     * layout defaults.
     */
    public void fillFromJson(JSONObject value) {

        rootView = LayoutInflater.from(context).inflate(R.layout.asset_form_dialog, null);

        rootView.findViewById(R.id.header_background).setBackgroundColor(theme.getPrimaryColor());
        ((TextView) rootView.findViewById(R.id.title_text)).setTextColor(theme.getPrimaryColor());
        rootView.findViewById(R.id.save_button).setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));

        fileSpinner = rootView.findViewById(R.id.file_spinner);
        modeSpinner = rootView.findViewById(R.id.mode_spinner);
        typeGroup = rootView.findViewById(R.id.type_group);

        nameInput = rootView.findViewById(R.id.name_input);
        valueInput = rootView.findViewById(R.id.value_input);
        secondInput = rootView.findViewById(R.id.second_input);
        categorySpinner = rootView.findViewById(R.id.category_spinner);
        descriptionInput = rootView.findViewById(R.id.description_input);
        disableCheckBox = rootView.findViewById(R.id.disable_check_box);
        limitInput = rootView.findViewById(R.id.limit_input);
        limitUnitInput = rootView.findViewById(R.id.limit_unit_input);
        extraInput = rootView.findViewById(R.id.extra_input);
        disableCheckBox.setTextColor(theme.getPrimaryColor());
        ((TextView) rootView.findViewById(R.id.primary_label)).setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.secondary_label)).setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);

        int[] sectionHeaderIds = {R.id.section_header_first, R.id.section_header_second, R.id.section_header_third, R.id.section_header_fourth};
        for (int id : sectionHeaderIds) {
            ((TextView) rootView.findViewById(id)).setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(theme.getPrimaryColor());
        }
        int[] radioButtons = {R.id.type_radio_default, R.id.type_radio_second, R.id.type_radio_third};
        for (int id : radioButtons) {
            ((RadioButton) rootView.findViewById(id)).setButtonTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        }
        int[] inputLayouts = {R.id.input_layout_first, R.id.input_layout_second, R.id.input_layout_third,
                R.id.input_layout_fourth, R.id.input_layout_fifth, R.id.input_layout_sixth, R.id.input_layout_seventh};
        for (int id : inputLayouts) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(theme.getPrimaryColor());
        }

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    rootView.findViewById(R.id.mode_extra_field).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_advanced_field).setVisibility(View.GONE);
                } else if (position == 1) {
                    rootView.findViewById(R.id.mode_extra_field).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.mode_advanced_field).setVisibility(View.GONE);
                } else if (position == 2) {
                    rootView.findViewById(R.id.mode_extra_field).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.mode_advanced_field).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        disableCheckBox.setOnClickListener(this::toggleLimitFields);
        try {
            String[] fileNames = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> cleanedNames = new ArrayList<>();
            for (String fileName : fileNames) {
                cleanedNames.add(fileName.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            fileSpinner.setAdapter(new AssetImageAdapter(context, cleanedNames));
        } catch (Exception ex) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
        // The asset list is read again, so the spinner index found here lines up only if the order
        // matches the list the adapter was built from.
        try {
            String[] fileNames = context.getAssets().list(StringDecoder.decode("", ""));
            // The loop has no break, so if two stripped names both match the stored one, the later
            // index is selected.
            for (int i = 0; i < fileNames.length; i++) {
                String cleanedName = fileNames[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "");
                if (cleanedName.equals(value.getString(StringDecoder.decode("", "")))) {
                    fileSpinner.setSelection(i);
                }
            }
            // stored mode values are offset by 3 from the spinner position
            modeSpinner.setSelection(value.getInt(StringDecoder.decode("", "")) - 3);
            nameInput.setText(value.getString(StringDecoder.decode("", "")));
            // The stored value is encrypted on save, so it is decrypted before display.
            valueInput.setText(AppUtils.decryptData(value.getString(StringDecoder.decode("", ""))));
            // The second field is decrypted only when the boolean flag read here is true;
            // otherwise it is left empty.
            secondInput.setText(value.getBoolean(StringDecoder.decode("", "")) ? AppUtils.decryptData(value.getString(StringDecoder.decode("", ""))) : "");
            categorySpinner.setSelection(value.getInt(StringDecoder.decode("", "")));
            descriptionInput.setText(value.getString(StringDecoder.decode("", "")));
            // setChecked does not fire the OnClickListener, so toggleLimitFields never runs here;
            // the branch below sets up the limit fields instead.
            disableCheckBox.setChecked(value.getBoolean(StringDecoder.decode("", "")));
            limitUnitInput.setText(value.getString(StringDecoder.decode("", "")));
            extraInput.setText(value.getString(StringDecoder.decode("", "")));
            hasOption = value.has(StringDecoder.decode("", ""));
            // Each stored type string is compared with the three strings getSelectedType returns.
            // If none matches, no radio button is checked, and saving would fall through to the
            // third type.
            if (value.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(R.id.type_radio_default);
            if (value.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(R.id.type_radio_second);
            if (value.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(R.id.type_radio_third);
            // When the flag is true, the limit field shows the same preset text as
            // toggleLimitFields and is locked. Otherwise the stored limit is decrypted and both
            // fields can be edited.
            if (value.getBoolean(StringDecoder.decode("", "")))
            {
                limitInput.setText(StringDecoder.decode("", ""));
                limitInput.setEnabled(false);
                limitUnitInput.setEnabled(false);
            }
            else {
                limitInput.setText(AppUtils.decryptData(value.getString(StringDecoder.decode("", ""))));
                limitInput.setEnabled(true);
                limitUnitInput.setEnabled(true);
            }

        } catch (Exception e) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // Runs even after a parse failure, so the partly filled form is still shown.
        dialog.setView(rootView);
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Runs after the click has already flipped the checkbox, so isChecked gives the new state.
     * Checking it puts in the preset text and locks both fields. Unchecking it clears the limit so
     * the user can type one.
     */
    private void toggleLimitFields(View v) {
        if (disableCheckBox.isChecked()) {
            limitInput.setText(StringDecoder.decode("", ""));
            limitInput.setEnabled(false);
            limitUnitInput.setEnabled(false);
        } else {
            limitInput.setText("");
            limitInput.setEnabled(true);
            limitUnitInput.setEnabled(true);
        }
    }

    /**
     * The else branch covers both the third radio button and the case where nothing is checked (id
     * -1).
     */
    private String getSelectedType() {
        if (typeGroup.getCheckedRadioButtonId() == R.id.type_radio_default) return StringDecoder.decode("", "");
        else if (typeGroup.getCheckedRadioButtonId() == R.id.type_radio_second) return StringDecoder.decode("", "");
        else return StringDecoder.decode("", "");
    }

    /**
     * Bound by bindButtons; this is the only way to close the dialog without saving.
     */
    public final void onCloseClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Builds a new JSONObject from the current widget state and gives it to the callback, then
     * dismisses the dialog. Any exception, including a JSON or asset error, becomes a toast and
     * leaves the dialog open.
     */
    public final void onSaveClicked(ResultCallback onResult, View v) {
        JSONObject result = new JSONObject();
        try {
            // Position 0 of the category spinner is rejected: a toast appears and the dialog stays
            // open with nothing saved.
            if (categorySpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                return;
            }
            // With an empty file spinner this position is -1, so the array access below throws and
            // the catch shows a toast instead of saving.
            int selectedIndex = fileSpinner.getSelectedItemPosition();
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            result.put(StringDecoder.decode("", ""), files[selectedIndex].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            // The spinner position is shifted up by 3 for storage; for example, position 2 is
            // saved as 5, and fillFromJson subtracts 3 to get 2 back.
            result.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition() + 3);
            result.put(StringDecoder.decode("", ""), getSelectedType());
            result.put(StringDecoder.decode("", ""), nameInput.getText().toString());
            // The device's country name from DeviceHelper is recorded with every save; this value
            // is not loaded back by fillFromJson.
            result.put(StringDecoder.decode("", ""), DeviceHelper.getCountryName(context));
            result.put(StringDecoder.decode("", ""), categorySpinner.getSelectedItemPosition());
            // The value, second and limit fields are always encrypted, even when empty;
            // fillFromJson decrypts them back.
            result.put(StringDecoder.decode("", ""), AppUtils.encryptData(valueInput.getText().toString()));
            result.put(StringDecoder.decode("", ""), AppUtils.encryptData(secondInput.getText().toString()));
            result.put(StringDecoder.decode("", ""), descriptionInput.getText().toString());
            // The checkbox state is saved as-is; when it is true, fillFromJson ignores the stored
            // limit and shows the preset text.
            result.put(StringDecoder.decode("", ""), disableCheckBox.isChecked());
            result.put(StringDecoder.decode("", ""), AppUtils.encryptData(limitInput.getText().toString()));
            result.put(StringDecoder.decode("", ""), limitUnitInput.getText().toString());
            result.put(StringDecoder.decode("", ""), extraInput.getText().toString());
            if (hasOption)
                result.put(StringDecoder.decode("", ""), true);
            // The callback runs before dismiss, so an exception thrown from it keeps the dialog
            // open and shows a toast.
            onResult.onResult(result);
            dialog.dismiss();
        } catch (Exception e) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Must be called after createView or fillFromJson, because rootView is null before then;
     * calling it on an older layout would leave the new one's buttons unbound.
     */
    public void bindButtons(ResultCallback callback) {
        rootView.findViewById(R.id.close_button).setOnClickListener(this::onCloseClicked);
        // The callback is captured in the lambda, so each save delivers its result to the callback
        // passed here.
        rootView.findViewById(R.id.save_button).setOnClickListener(v -> onSaveClicked(callback, v));
    }

}
