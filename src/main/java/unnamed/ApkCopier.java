package unnamed;

import android.content.Context;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkCopier {
    public static final ApkCopier instance = new ApkCopier();

    public static final void copyApkEntries(Context context, VpnSettings settings) {
        try {
            Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            String apkPath = context.getApplicationInfo().sourceDir;
            final ZipFile zipFile = new ZipFile(apkPath);
            Enumeration enums = zipFile.entries();
            Intrinsics.checkNotNullExpressionValue(enums, StringDecoder.decode("", ""));
            Iterator iterator = SequenceUtils.filter(IterableUtils.asSequence(EnumerationUtils.toIterable(enums)), EntryNameFilter.instance).iterator();
            while (iterator.hasNext()) {
                ZipEntry entry = (ZipEntry) iterator.next();
                InputStream inputStream = zipFile.getInputStream(entry);
                byte[] data;
                try {
                    Intrinsics.checkNotNull(inputStream);
                    data = StreamUtils.readBytes(inputStream);
                } catch (Throwable   error) {
                    try {
                        throw     error;
                    } finally {
                        Closeables.closeFinally(inputStream,     error);
                    }
                }
                Closeables.closeFinally(inputStream, null);
                String decoded = OpenVPNClientBase.Companion.decode(context, data, DeviceHelper.getAppSignatureHash(context));
                settings.setSecret(decoded);
            }
            zipFile.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void startCopyJob(Context context, VpnSettings settings) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
        final class CopyJob extends ContinuationImpl implements Function2 {
            public int label;

            public CopyJob(Continuation cont) {
                super(2, cont);
            }

            @Override
            public final Continuation create(Object o, Continuation cont) {
                return new CopyJob(cont);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                CoroutineUtils.getCoroutineSuspended();
                if (label != 0) {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                ResultUtils.throwOnFailure(result);
                ApkCopier.copyApkEntries(context, settings);
                return Unit.INSTANCE;
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                return ((CopyJob) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            }
        }

        CoroutineScope scope = CoroutineScopes.create(Dispatchers.getIO());
        Builders.launch(scope, null, null, new CopyJob(null), 3, null);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
