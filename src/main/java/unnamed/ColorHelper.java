package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

// Reads a colour resource
public final class ColorHelper {
    private ColorHelper() {
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
