/*
 * Builds a non-cancelable dialog with two text fields prefilled from the application's shared
 * preferences, and writes the edited values back when the positive button is pressed. The
 * constructor assembles the layout and the AlertDialog.Builder, and show displays it. The positive
 * and neutral button handlers save or overwrite the two stored strings, then call the registered
 * DialogCallback. setCallback has to run before either of those buttons is pressed, since both
 * handlers call the callback without a null check.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CredentialsDialog {
    
    public SharedPreferences prefs;
    /**
     * Static, so every instance shares the editor created by the most recently constructed dialog;
     * all of them edit the same application preferences.
     */
    public static SharedPreferences.Editor editor;
	public interface DialogCallback {
    
        void onSave();
        void onCancel();
    }
	
   public AlertDialog.Builder dialogBuilder;
    
    public DialogCallback callback;
    
    public CredentialsDialog(Context context) {
        prefs = PrideVexApplication.getAppPrefs();
        editor = prefs.edit();
        
        // The vertical container with 40-pixel side padding holds both input layouts and becomes
        // the dialog's custom view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 0, 40, 0);
        layout.setLayoutParams(layoutParams);

        TextInputLayout usernameLayout = new TextInputLayout(context);
        final TextInputEditText usernameInput = new TextInputEditText(context);
        usernameInput.setHint(StringDecoder.decode("", ""));
        usernameInput.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        usernameLayout.addView(usernameInput);

        TextInputLayout passwordLayout = new TextInputLayout(context);
        final TextInputEditText passwordInput = new TextInputEditText(context);
        passwordInput.setHint(StringDecoder.decode("", ""));
        passwordInput.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        passwordLayout.addView(passwordInput);

        layout.addView(usernameLayout);
        layout.addView(passwordLayout);
    
		
		 dialogBuilder = new AlertDialog.Builder(context);
        // With cancelling disabled, back presses and outside taps do not close the dialog, so only
        // one of the three buttons dismisses it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(StringDecoder.decode("", ""));
        dialogBuilder.setMessage(StringDecoder.decode("", ""));
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> onSave(usernameInput, passwordInput, dialog, which));
        // The negative button has no listener, so it just closes the dialog and leaves the
        // preferences and the callback untouched.
        dialogBuilder.setNegativeButton(StringDecoder.decode("", ""), null);
        dialogBuilder.setNeutralButton(StringDecoder.decode("", ""), (dialog, which) -> 
            onCancel(dialog, which)
);
     
    }
    
    public final void onSave(TextInputEditText usernameInput, TextInputEditText passwordInput, DialogInterface dialog, int which) {
        // Each put is applied on its own; apply updates the in-memory preferences at once and
        // persists them asynchronously, so a reader after this method returns sees both values.
        editor.putString(StringDecoder.decode("", ""), usernameInput.getText().toString()).apply();
        editor.putString(StringDecoder.decode("", ""), passwordInput.getText().toString()).apply();
         
        callback.onSave();
    }
        
    // resets both stored values before notifying the callback
    public final void onCancel(DialogInterface dialog, int which) {
       editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
       editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        callback.onCancel();
    }
    
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
    
   
    
    public void show() {
        dialogBuilder.show();
    }
}
