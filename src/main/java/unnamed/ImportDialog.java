/*
 * Shows a dialog in which the user edits a JSON object as text, tinted with the VpnSettings
 * primary color. initNew or loadConfig must run before setOnSaveListener, since they inflate the
 * view that holds the buttons and the editor. loadConfig also fills the editor with the given
 * object, pretty-printed.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/** Editor of a network entry given as its JSON text: new (empty) or loaded from a stored entry. */
public class ImportDialog {
    public final Context context;
    public final VpnSettings theme;
    public final AlertDialog dialog;
    public View rootView;
    public EditText textInput;

    public ImportDialog(Context context) {
        this.context = context;
        this.theme = VpnSettings.getInstance(context);
        this.dialog = new AlertDialog.Builder(context, theme.getThemeResource()).create();
        // Back presses and outside taps do not close the dialog. Only the close and save buttons
        // wired in setOnSaveListener dismiss it.
        dialog.setCancelable(false);
    }

    public void initNew() {
        // Each call inflates a new view and makes it the dialog's content, so textInput always
        // points at the current editor.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_import, null);
        rootView.findViewById(R.id.header_background).setBackgroundColor(theme.getPrimaryColor());
        ((TextView) rootView.findViewById(R.id.title_text)).setTextColor(theme.getPrimaryColor());
        rootView.findViewById(R.id.save_button).setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        textInput = rootView.findViewById(R.id.value_input);
        dialog.setView(rootView);
    }

    public void loadConfig(JSONObject config) {
        initNew();
        try {
            // Indents two spaces per level. If toString throws, a toast reports it and the editor
            // stays empty.
            textInput.setText(config.toString(2));
        } catch (JSONException e) {
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /** Save hands the parsed entry to the listener and closes; text that is no JSON object keeps the dialog open. */
    public void setOnSaveListener(ResultCallback callback) {
        rootView.findViewById(R.id.close_button).setOnClickListener(v -> dialog.dismiss());
        rootView.findViewById(R.id.save_button).setOnClickListener(v -> {
            try {
                // Trimming lets surrounding blank lines through. A JSON array or a bare value
                // still throws, because JSONObject needs an object.
                JSONObject result = new JSONObject(textInput.getText().toString().trim());
                callback.onResult(result);
                dialog.dismiss();
            } catch (JSONException e) {
                DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
