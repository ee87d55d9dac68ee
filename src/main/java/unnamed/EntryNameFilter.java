package unnamed;

import java.util.zip.ZipEntry;

public final class EntryNameFilter extends LambdaImpl implements Function1 {

    public static final EntryNameFilter instance = new EntryNameFilter();

    public EntryNameFilter() {
        super(1);
    }

    public final Boolean accepts(ZipEntry entry) {
        String name = entry.getName();
        Intrinsics.checkNotNullExpressionValue(name, StringDecoder.decode("", ""));
        return StringUtils.endsWith(name, StringDecoder.decode("", ""), false, 2, null);
    }

    @Override
    public Object invoke(Object entry) {
        return accepts((ZipEntry) entry);
    }
}
