/*
 * Lazy initializer behind ServerViewModel.mmkvLazy. Each invoke opens the MMKV store under a fixed
 * ID in multi-process mode, so other processes of the app share the same data.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Opens the MMKV settings store (MmkvPrefsSync, ServerViewModel, ProfileStore)
public final class MmkvFactory extends Lambda implements Function0 {
    public static final MmkvFactory INSTANCE = new MmkvFactory();

    public MmkvFactory() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE);
    }
}
