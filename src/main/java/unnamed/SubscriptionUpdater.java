/*
 * Fetches a JSON settings document over HTTP and passes the entry keyed by this app's package name
 * to a Listener. startFetch checks connectivity and launches UpdateCoroutine on an IO scope; that
 * calls fetchSubscription, which enqueues an OkHttp request whose callback reads the body into
 * parseResponse. Parsed settings reach onConfigReceived on the OkHttp callback thread, while
 * failures go through reportError, which posts onFailure to the main thread. A null listener drops
 * both. Launcher separately runs UrlLoadContinuation to refresh the settings' remote name.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class SubscriptionUpdater {

    /**
     * Supplies the saved server value from which fetchSubscription builds the request URL.
     */
    public final VpnSettings callback;
    public final Context context;
    public final OkHttpClient client;
    /**
     * Read on the OkHttp callback thread and the main thread; while null, results and errors are
     * discarded.
     */
    public Listener listener;
    /**
     * Bound to the main looper, so onFailure always runs on the UI thread.
     */
    public final Handler mainHandler;
    /**
     * IO dispatcher with a SupervisorJob, so a failed fetch job does not cancel the scope or later
     * fetches.
     */
    public final CoroutineScope scope;
    /**
     * Latest fetch job, kept for cancel; each startFetch overwrites it.
     */
    public Job job;
    public static final Launcher launcher = new Launcher();

    public interface Listener {
        void onConfigReceived(boolean enable, String message, String host, String port, String user, boolean authRequired, String password);

        void onFailure(String msg);
    }

    /**
     * The client and its proxy choice are fixed here; other appFilter or useProxy values need a
     * new instance.
     */
    public SubscriptionUpdater(Context context, String appFilter, boolean useProxy, VpnSettings callback) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(appFilter, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(callback, StringDecoder.decode("", ""));
        this.context = context;
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        this.client = createClient(appFilter, useProxy);
    }

    public static final void launch(Context context, VpnSettings settings) {
        launcher.launch(context, settings);
    }

    /**
     * Connect and read both time out after 60 seconds; failed connections are retried and
     * redirects are followed.
     */
    public final OkHttpClient createClient(String appFilter, boolean useProxy) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).retryOnConnectionFailure(true).followRedirects(true);
        Proxy androidProxy = null;
        // Routes requests through a local SOCKS proxy when asked to
        if (useProxy) {
            // One appFilter value selects a local SOCKS proxy on port 10808, another one on port
            // 1080; any other value, or useProxy false, connects directly.
            if (Intrinsics.areEqual(appFilter, StringDecoder.decode("", ""))) {
                androidProxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(appFilter, StringDecoder.decode("", ""))) {
                androidProxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (androidProxy != null) {
            builder.proxy(androidProxy);
        }
        return builder.build();
    }

    /**
     * Cancelling stops only the coroutine; once the call is enqueued, the request and its callback
     * go on.
     */
    public final void cancel() {
        Job job = this.job;
        if (job != null) {
            job.cancel(null);
        }
    }

    public final void fetchSubscription() {
        // The URL comes from CipherUtil.encrypt of the saved server; a null result makes
        // checkNotNull throw into UpdateCoroutine's catch.
        String encodedSubUrl = CipherUtil.encrypt(this.callback.getSavedServer());
        Request.Builder builder = new Request.Builder();
        Intrinsics.checkNotNull(encodedSubUrl);
        Request request = builder.url(encodedSubUrl).header(StringDecoder.decode("", ""), getHeaderValue()).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
        // enqueue is asynchronous, so this method returns at once and results arrive on an OkHttp
        // worker thread.
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
                SubscriptionUpdater.this.reportError("Failed to fetch data: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
                Throwable failure = null;
                try {
                    // A non-success status or a missing body is reported with the status code.
                    if (!response.isSuccessful() || response.body() == null) {
                        SubscriptionUpdater.this.reportError("HTTP error: " + response.code());
                    } else {
                        ResponseBody body = response.body();
                        String string = null;
                        if (body != null) {
                            // Reads the body and closes it, keeping a read failure as the primary error
                            Throwable bodyFailure = null;
                            try {
                                string = body.string();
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
                    // Recording the failure before rethrowing lets closeFinally add any close
                    // error as suppressed instead of hiding the original.
                    failure = t;
                    throw sneakyThrow(t);
                } finally {
                    // The response is closed on every path, including errors.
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

    /**
     * Expects a JSON object with a top-level message and a sub-object named after the package;
     * absent sub-fields default to false or empty strings, and malformed JSON is reported as a
     * parse failure.
     */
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
                // Called directly on the current thread, unlike failures, which go through the
                // main handler.
                listener.onConfigReceived(enable, message, host, port, user, authRequired, password);
            }
        } catch (Exception e) {
            reportError("Failed to parse data: " + e.getMessage());
        }
    }

    public final void reportError(final String msg) {
        // The listener is looked up when the main thread runs the post, so one set after the error
        // but before then still gets it.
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
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    public final void startFetch() {
        // Without connectivity no job is launched and job keeps its previous value.
        if (DeviceHelper.isNetworkAvailable(this.context)) {
            this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateCoroutine(null));
        } else {
            reportError(StringDecoder.decode("", ""));
        }
    }

    private final class UpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

        public int label;

        UpdateCoroutine(Continuation y) {
            super(2, y);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // The body never suspends, so only state 0 is valid.
            if (label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            ResultKt.throwOnFailure(obj);
            try {
                SubscriptionUpdater.this.fetchSubscription();
                return Unit.INSTANCE;
            } catch (Exception e) {
                // Only exceptions thrown while building or enqueuing the request land here;
                // network errors come through the Callback.
                SubscriptionUpdater.this.reportError("Error: " + e.getMessage());
                return Unit.INSTANCE;
            }
        }

        @Override
        public Object invoke(Object p1, Object p2) {
            return runCoroutine((CoroutineScope) p1, (Continuation) p2);
        }

        public final Object runCoroutine(CoroutineScope p1, Continuation y) {
            // Each run gets a fresh instance from create, so label state is not shared between
            // runs.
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

        public final void launch(Context context, VpnSettings settings) {
            Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            // A new IO scope is made per call with no held job, so this work cannot be cancelled
            // from here.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UrlLoadContinuation(settings, context, null));
        }
    }
}
