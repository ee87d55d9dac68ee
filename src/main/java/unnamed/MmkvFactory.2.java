package unnamed;

import com.tencent.mmkv.MMKV;

public final class MmkvFactory extends ArityLambda implements Producer {
    public static final MmkvFactory INSTANCE = new MmkvFactory();

    public MmkvFactory() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), 2);
    }
}
