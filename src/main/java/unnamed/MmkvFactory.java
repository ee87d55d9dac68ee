package unnamed;

import com.tencent.mmkv.MMKV;

public final class MmkvFactory extends LambdaImpl implements Function0 {

    public static final MmkvFactory instance = new MmkvFactory();

    public MmkvFactory() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        MMKV defaultMmkv = MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE);
        return defaultMmkv;
    }
}
