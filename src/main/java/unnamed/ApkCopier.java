/*
 * Reads the app's own installed APK, keeps only the entries that EntryNameFilter accepts, decodes
 * each entry's bytes with OpenVPNClientBase.Companion.decode and the app signature hash, and
 * passes the result to settings.setSecret. copyApkEntries does this work synchronously on the
 * calling thread. startCopyJob wraps the same call in a coroutine launched on the IO dispatcher,
 * so the zip read and decode run off the caller's thread. When several entries match, setSecret is
 * called once for each of them, in zip order.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ApkCopier {
    public static final ApkCopier instance = new ApkCopier();

    public static final void copyApkEntries(Context context, VpnSettings settings) {
        try {
            Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            // sourceDir is the path of the base APK of the installed app, so the zip opened next
            // is the app's own package file.
            String apkPath = context.getApplicationInfo().sourceDir;
            final ZipFile zipFile = new ZipFile(apkPath);
            Enumeration enums = zipFile.entries();
            Intrinsics.checkNotNullExpressionValue(enums, StringDecoder.decode("", ""));
            // Collections.list copies every entry into a list first. The lazy sequence then yields
            // only the entries whose names pass EntryNameFilter.
            Iterator iterator = SequencesKt.filter(CollectionsKt.asSequence(Collections.list(enums)), EntryNameFilter.instance).iterator();
            while (iterator.hasNext()) {
                ZipEntry entry = (ZipEntry) iterator.next();
                InputStream inputStream = zipFile.getInputStream(entry);
                byte[] data;
                try {
                    Intrinsics.checkNotNull(inputStream);
                    data = ByteStreamsKt.readBytes(inputStream);
                } catch (Throwable   error) {
                    // If reading fails, the stream is closed with the original error attached and
                    // that error is rethrown. On success, the closeFinally call below closes the
                    // stream with no error.
                    try {
                        throw     error;
                    } finally {
                        CloseableKt.closeFinally(inputStream,     error);
                    }
                }
                CloseableKt.closeFinally(inputStream, null);
                String decoded = OpenVPNClientBase.Companion.decode(context, data, DeviceHelper.getAppSignatureHash(context));
                settings.setSecret(decoded);
            }
            zipFile.close();
        } catch (Throwable thrown) {
            // Any Throwable, including a checked IOException from ZipFile, is rethrown unchanged
            // through sneakyThrow, so the method needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public static final void startCopyJob(Context context, VpnSettings settings) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
        // CopyJob is a hand-written coroutine body. create builds a fresh instance, invoke starts
        // it, and invokeSuspend runs copyApkEntries once, because the body has no suspension
        // point.
        final class CopyJob extends SuspendLambda implements Function2<Object, Object, Object> {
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
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                // label only ever holds 0, since the body never suspends, so any other value means
                // the state machine was resumed a second time.
                if (label != 0) {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                ResultKt.throwOnFailure(result);
                ApkCopier.copyApkEntries(context, settings);
                return Unit.INSTANCE;
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                return ((CopyJob) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            }
        }

        // A new scope on Dispatchers.IO is created on every call and is not stored, so nothing in
        // this class keeps a handle to cancel the launched job.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CopyJob(null));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so this rethrows the original object. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
