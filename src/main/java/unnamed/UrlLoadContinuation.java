package unnamed;

import android.content.Context;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;

public final class UrlLoadContinuation extends SuspendLambda implements Function2 {
    public int label;
    public final VpnSettings callback;
    public final Context context;

    public UrlLoadContinuation(VpnSettings callback, Context context, Continuation y) {
        super(2, y);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineUtils.suspendedMarker();
        if (label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultUtils.throwOnFailure(obj);
        callback.setRemoteName(OpenVPNClient.aUrl(context));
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
        return new UrlLoadContinuation(callback, context, completion);
    }

}
