package unnamed;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Lazily opens the MMKV store read by ConfigImporter
public final class MmkvProvider extends Lambda implements Function0 {
    public static final MmkvProvider INSTANCE = new MmkvProvider();

    public MmkvProvider() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE);
    }
}
