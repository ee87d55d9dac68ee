package unnamed;

import android.content.Context;

import com.google.android.material.textfield.TextInputEditText;

/** A text field for a TextInputLayout (material's TextInputEditText). */
public class InputField extends TextInputEditText {
    public InputField(Context context) {
        super(context);
    }
}
