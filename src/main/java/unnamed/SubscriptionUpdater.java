package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class SubscriptionUpdater {

    public final VpnSettings callback;
    public final Context context;
    public final OkHttpClient client;
    public Listener listener;
    public final Handler mainHandler;
    public final CoroutineScope scope;
    public Job job;
    public static final Launcher launcher = new Launcher(null);

    public interface Listener {
        void onConfigReceived(boolean enable, String message, String host, String port, String user, boolean authRequired, String password);

        void onFailure(String msg);
    }

    public SubscriptionUpdater(Context context, String appFilter, boolean useProxy, VpnSettings callback) {
        Intrinsics.e(context, StringDecoder.decode("", ""));
        Intrinsics.e(appFilter, StringDecoder.decode("", ""));
        Intrinsics.e(callback, StringDecoder.decode("", ""));
        this.context = context;
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scope = CoroutineScopes.create(Dispatchers.b().plus(SupervisorJobs.create$default(null, 1, null)));
        this.client = createClient(appFilter, useProxy);
    }

    public static final void launch(Context context, VpnSettings callback) {
        launcher.launch(context, callback);
    }

    public final OkHttpClient createClient(String appFilter, boolean useProxy) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().b(60L, TimeUnit.SECONDS).J(60L, TimeUnit.SECONDS).d(true).c(true);
        Proxy androidProxy = null;
        // Routes requests through a local SOCKS proxy when asked to
        if (useProxy) {
            if (Intrinsics.areEqual(appFilter, StringDecoder.decode("", ""))) {
                androidProxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(appFilter, StringDecoder.decode("", ""))) {
                androidProxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (androidProxy != null) {
            builder.proxy(androidProxy);
        }
        return builder.a();
    }

    public final void cancel() {
        Job job = this.job;
        if (job != null) {
            Job.DefaultImpls.cancel$default(job, null, 1, null);
        }
    }

    public final void fetchSubscription() {
        String encodedSubUrl = CipherUtil.encrypt(this.callback.getPreviousUser());
        Request.Builder builder = new Request.Builder();
        Intrinsics.checkNotNull(encodedSubUrl);
        Request request = builder.g(encodedSubUrl).b(StringDecoder.decode("", ""), getHeaderValue()).b(StringDecoder.decode("", ""), StringDecoder.decode("", "")).b(StringDecoder.decode("", ""), StringDecoder.decode("", "")).a();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.e(call, StringDecoder.decode("", ""));
                Intrinsics.e(e, StringDecoder.decode("", ""));
                SubscriptionUpdater.this.reportError("Failed to fetch data: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Intrinsics.e(call, StringDecoder.decode("", ""));
                Intrinsics.e(response, StringDecoder.decode("", ""));
                Throwable failure = null;
                try {
                    if (!response.y() || response.a() == null) {
                        SubscriptionUpdater.this.reportError("HTTP error: " + response.h());
                    } else {
                        ResponseBody body = response.a();
                        String string = null;
                        if (body != null) {
                            // Reads the body and closes it, keeping a read failure as the primary error
                            Throwable bodyFailure = null;
                            try {
                                string = body.h();
                            } catch (Throwable t) {
                                bodyFailure = t;
                                throw sneakyThrow(t);
                            } finally {
                                CloseableKt.closeFinally(body, bodyFailure);
                            }
                        }
                        SubscriptionUpdater.this.parseResponse(string == null ? StringDecoder.decode("", "") : string);
                    }
                } catch (Throwable t) {
                    failure = t;
                    throw sneakyThrow(t);
                } finally {
                    CloseableKt.closeFinally(response, failure);
                }
            }

            // Rethrows any throwable unchanged without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    public final String getHeaderValue() {
        return StringDecoder.decode("", "");
    }

    public final void parseResponse(String data) {
        if (data == null) {
            reportError(StringDecoder.decode("", ""));
            return;
        }
        String packageName = this.context.getPackageName();
        try {
            JSONObject json = new JSONObject(data);
            String message = json.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // Settings are keyed by this app's package name
            if (!json.has(packageName)) {
                reportError(StringDecoder.decode("", ""));
                return;
            }
            JSONObject appJson = json.getJSONObject(packageName);
            boolean enable = appJson.optBoolean(StringDecoder.decode("", ""), false);
            boolean authRequired = appJson.optBoolean(StringDecoder.decode("", ""), false);
            String str = appJson.optString(StringDecoder.decode("", ""), "");
            if (str == null) {
                str = "";
            }
            String host = str;
            String str2 = appJson.optString(StringDecoder.decode("", ""), "");
            if (str2 == null) {
                str2 = "";
            }
            String port = str2;
            String str3 = appJson.optString(StringDecoder.decode("", ""), "");
            if (str3 == null) {
                str3 = "";
            }
            String user = str3;
            String str4 = appJson.optString(StringDecoder.decode("", ""), "");
            String password = str4 == null ? "" : str4;
            Listener listener = this.listener;
            if (listener != null) {
                Intrinsics.checkNotNull(message);
                listener.onConfigReceived(enable, message, host, port, user, authRequired, password);
            }
        } catch (Exception e) {
            reportError("Failed to parse data: " + e.getMessage());
        }
    }

    public final void reportError(final String msg) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                Listener listener = SubscriptionUpdater.this.listener;
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }
        });
    }

    public final void setListener(Listener listener) {
        Intrinsics.e(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    public final void startFetch() {
        if (DeviceHelper.isNetworkAvailable(this.context)) {
            this.job = Builders.launch$default(this.scope, null, null, new UpdateCoroutine(null), 3, null);
        } else {
            reportError(StringDecoder.decode("", ""));
        }
    }

    private final class UpdateCoroutine extends SuspendLambda implements Function2 {

        public int label;

        UpdateCoroutine(Continuation y) {
            super(2, y);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            CoroutineUtils.suspendedMarker();
            if (label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            ResultUtils.throwOnFailure(obj);
            try {
                SubscriptionUpdater.this.fetchSubscription();
                return Unit.INSTANCE;
            } catch (Exception e) {
                SubscriptionUpdater.this.reportError("Error: " + e.getMessage());
                return Unit.INSTANCE;
            }
        }

        @Override
        public Object invoke(Object p1, Object p2) {
            return runCoroutine((CoroutineScope) p1, (Continuation) p2);
        }

        public final Object runCoroutine(CoroutineScope p1, Continuation y) {
            return ((UpdateCoroutine) create(p1, y)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Continuation create(Object obj, Continuation y) {
            return new UpdateCoroutine(y);
        }
    }

    public static final class Launcher {
        public Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context, VpnSettings callback) {
            Intrinsics.e(context, StringDecoder.decode("", ""));
            Intrinsics.e(callback, StringDecoder.decode("", ""));
            Builders.launch$default(CoroutineScopes.create(Dispatchers.b()), null, null, new UrlLoadContinuation(callback, context, null), 3, null);
        }
    }
}
