/*
 * Coroutine body, started by SubscriptionUpdater.Launcher on the IO dispatcher, that asks
 * OpenVPNClient for the remote address of the given context and stores it as the remote name in
 * VpnSettings. It runs once without suspending.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;

public final class UrlLoadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public int label;
    public final VpnSettings settings;
    public final Context context;

    public UrlLoadContinuation(VpnSettings settings, Context context, Continuation completion) {
        super(2, completion);
        this.settings = settings;
        this.context = context;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // With no suspension points only state 0 is valid.
        if (label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(result);
        settings.setRemoteName(OpenVPNClient.getRemoteAddress(context));
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return runCoroutine((CoroutineScope) p1, (Continuation) p2);
    }

    public final Object runCoroutine(CoroutineScope scope, Continuation completion) {
        return ((UrlLoadContinuation) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The same settings and context pass into the new instance, so each run writes to the same
        // VpnSettings.
        return new UrlLoadContinuation(settings, context, completion);
    }

}
