/*
 * Predicate that ApkCopier uses to choose which zip entries of the APK to decode. It accepts an
 * entry only when the entry name ends with a fixed suffix, compared case-sensitively. invoke is
 * the Function1 entry point; it casts its argument to ZipEntry and delegates to accepts.
 */
package unnamed;

import java.util.zip.ZipEntry;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class EntryNameFilter extends Lambda implements Function1 {

    public static final EntryNameFilter instance = new EntryNameFilter();

    public EntryNameFilter() {
        super(1);
    }

    public final Boolean accepts(ZipEntry entry) {
        String name = entry.getName();
        Intrinsics.checkNotNullExpressionValue(name, StringDecoder.decode("", ""));
        return StringsKt.endsWith(name, StringDecoder.decode("", ""), false);
    }

    @Override
    public Object invoke(Object entry) {
        return accepts((ZipEntry) entry);
    }
}
