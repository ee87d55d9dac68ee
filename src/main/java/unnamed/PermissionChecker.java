package unnamed;

import androidx.core.content.ContextCompat;

/** Context helpers of androidx (getColor and the rest of ContextCompat). */
public final class PermissionChecker extends ContextCompat {
    private PermissionChecker() {
    }
}
