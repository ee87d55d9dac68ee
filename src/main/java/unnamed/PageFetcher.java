/*
 * Fetches one page over HTTP with OkHttp and reports the result to a Callback on the main thread.
 * The constructor fixes the client once: an optional local SOCKS proxy, 60-second timeouts,
 * connection retry and redirect following. loadAsync launches a job on an IO scope that decrypts
 * the stored URL, calls the blocking fetchPage, then switches to the main dispatcher to call
 * onSuccess or onError. fetchPage turns every failure into a fixed string, so the marker check in
 * the delivery step decides success. cancelLoad cancels the shared scope, which stops pending
 * deliveries.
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
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class PageFetcher {
    /**
     * Called only from coroutines on the main dispatcher, so implementations may touch UI.
     */
    public final Callback callback;
    /**
     * IO dispatcher with a SupervisorJob, so one failing fetch does not cancel others; shared by
     * every loadAsync call and cancelled by cancelLoad.
     */
    public final CoroutineScope scope;
    public final OkHttpClient client;
    /**
     * Stored encrypted: it passes through CipherUtil.decrypt before each request.
     */
    public final String url;

    public interface Callback {
        void onSuccess(String body);

        void onError(String message);
    }

    /**
     * proxyUrl is dereferenced only when useProxy is true; a mode matching neither value leaves
     * the connection direct.
     */
    public PageFetcher(String url, String proxyUrl, boolean useProxy, Callback callback) {
        this.url = url;
        this.callback = callback;
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        // A local SOCKS proxy is only used when requested and the mode matches one of the known values
        Proxy proxy = !useProxy ? null :
            proxyUrl.equals(StringDecoder.decode("", "")) ? new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808)) :
            proxyUrl.equals(StringDecoder.decode("", "")) ? new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080)) : null;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Without a proxy, OkHttp keeps its default proxy selection.
        if (proxy != null) builder.proxy(proxy);
        // Sixty-second timeouts
        this.client = builder
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .followRedirects(true)
            .build();
    }

    /**
     * Blocks the calling thread and never throws for request failures: execute errors, HTTP errors
     * and a null body each map to a fixed string, so callers tell success from failure only by the
     * content.
     */
    public final String fetchPage(String urlString) {
        Response response;
        try {
            // header replaces any earlier value of the same name; a malformed URL throws
            // IllegalArgumentException, caught by the Exception branch.
            Request request = new Request.Builder()
                .url(urlString)
                .header(StringDecoder.decode("", ""), defaultHeaderValue())
                .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .build();
            response = this.client.newCall(request).execute();
        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
        String bodyString;
        try {
            // isSuccessful means a status from 200 to 299; any other status returns the fixed
            // string without reading the body.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                bodyString = null;
                if (body != null) {
                    try {
                        // Reads the whole body into memory; closeFinally closes it whether or not
                        // reading threw.
                        bodyString = body.string();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(body, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(body, null);
                }
                if (bodyString == null) bodyString = StringDecoder.decode("", "");
            } else {
                bodyString = StringDecoder.decode("", "");
            }
        } catch (Throwable th) {
            // The response is closed, then the original throwable is rethrown and mapped to a
            // fixed string; an Error is not caught and propagates.
            try {
                CloseableKt.closeFinally(response, th);
                throw th;
            } catch (IOException e) {
                return StringDecoder.decode("", "");
            } catch (Exception e2) {
                return StringDecoder.decode("", "");
            }
        }
        try {
            // The normal path closes the response before returning the body.
            CloseableKt.closeFinally(response, null);
            return bodyString;
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Value for the first request header.
     */
    public final String defaultHeaderValue() {
        return StringDecoder.decode("", "");
    }

    /**
     * Returns at once; each call launches an independent job on the IO scope.
     */
    public final void loadAsync() {
        // label records resumption: 0 for the first run, 1 after DeliverResult, 2 after
        // DeliverError.
        final class FetchJob extends SuspendLambda implements Function2<Object, Object, Object> {
            public int label;

            public FetchJob(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Continuation create(Object value, Continuation completion) {
                return new FetchJob(completion);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                // Runs on the main dispatcher: a body containing the marker (case-sensitive) goes
                // to onSuccess; any other body, including fetchPage's fallback strings, goes to
                // onError as the message.
                final class DeliverResult extends SuspendLambda implements Function2<Object, Object, Object> {
                    public final String body;
                    public final PageFetcher fetcher;
                    public int label;

                    public DeliverResult(String body, PageFetcher fetcher, Continuation completion) {
                        super(2, completion);
                        this.body = body;
                        this.fetcher = fetcher;
                    }

                    @Override
                    public final Continuation create(Object value, Continuation completion) {
                        return new DeliverResult(this.body, this.fetcher, completion);
                    }

                    @Override
                    public final Object invokeSuspend(Object result) {
                        IntrinsicsKt.getCOROUTINE_SUSPENDED();
                        // This step never suspends, so any label but 0 means a wrong re-entry and
                        // is rejected.
                        if (this.label != 0) {
                            throw new IllegalStateException(StringDecoder.decode("", ""));
                        }
                        ResultKt.throwOnFailure(result);
                        if (StringsKt.contains(this.body, StringDecoder.decode("", ""), false)) {
                            this.fetcher.callback.onSuccess(this.body);
                        } else {
                            this.fetcher.callback.onError(this.body);
                        }
                        return Unit.INSTANCE;
                    }

                    @Override
                    public Object invoke(Object p1, Object p2) {
                        return invokeTyped((CoroutineScope) p1, (Continuation) p2);
                    }

                    public final Object invokeTyped(CoroutineScope scope, Continuation completion) {
                        return ((DeliverResult) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
                    }
                }

                // Reports a fixed message when the fetch itself threw, instead of a body.
                final class DeliverError extends SuspendLambda implements Function2<Object, Object, Object> {
                    public final PageFetcher fetcher;
                    public int label;

                    public DeliverError(PageFetcher fetcher, Continuation completion) {
                        super(2, completion);
                        this.fetcher = fetcher;
                    }

                    @Override
                    public final Continuation create(Object value, Continuation completion) {
                        return new DeliverError(this.fetcher, completion);
                    }

                    @Override
                    public final Object invokeSuspend(Object result) {
                        IntrinsicsKt.getCOROUTINE_SUSPENDED();
                        if (this.label != 0) {
                            throw new IllegalStateException(StringDecoder.decode("", ""));
                        }
                        ResultKt.throwOnFailure(result);
                        this.fetcher.callback.onError(StringDecoder.decode("", ""));
                        return Unit.INSTANCE;
                    }

                    @Override
                    public Object invoke(Object p1, Object p2) {
                        return invokeTyped((CoroutineScope) p1, (Continuation) p2);
                    }

                    public final Object invokeTyped(CoroutineScope scope, Continuation completion) {
                        return ((DeliverError) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
                    }
                }

                Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                switch (this.label) {
                    case 0:
                        ResultKt.throwOnFailure(result);
                        try {
                            // Decryption is inside the try, so a decryption failure also ends in
                            // DeliverError.
                            String body = PageFetcher.this.fetchPage(CipherUtil.decrypt(PageFetcher.this.url));
                            MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
                            DeliverResult deliverResult = new DeliverResult(body, PageFetcher.this, null);
                            this.label = 1;
                            // withContext either finishes at once or returns the suspended marker;
                            // then the job resumes in case 1 with the delivery's outcome.
                            if (BuildersKt.withContext(dispatcher, deliverResult, this) == coroutine_suspended) {
                                return coroutine_suspended;
                            }
                        } catch (CancellationException err) {
                            Logger.error(StringDecoder.decode("", ""));
                        } catch (Exception e) {
                            Logger.error(StringDecoder.decode("", ""));
                            MainCoroutineDispatcher dispatcher2 = Dispatchers.getMain();
                            DeliverError deliverError = new DeliverError(PageFetcher.this, null);
                            this.label = 2;
                            if (BuildersKt.withContext(dispatcher2, deliverError, this) == coroutine_suspended) {
                                return coroutine_suspended;
                            }
                        }
                        return Unit.INSTANCE;
                    // A callback that throws inside DeliverResult arrives here as a failure and
                    // triggers DeliverError, so onError can follow onSuccess.
                    case 1:
                        try {
                            ResultKt.throwOnFailure(result);
                        } catch (CancellationException err2) {
                            Logger.error(StringDecoder.decode("", ""));
                        } catch (Exception e2) {
                            Logger.error(StringDecoder.decode("", ""));
                            MainCoroutineDispatcher dispatcher3 = Dispatchers.getMain();
                            DeliverError deliverError2 = new DeliverError(PageFetcher.this, null);
                            this.label = 2;
                            if (BuildersKt.withContext(dispatcher3, deliverError2, this) == coroutine_suspended) {
                                return coroutine_suspended;
                            }
                        }
                        return Unit.INSTANCE;
                    case 2:
                        // An exception thrown by onError is rethrown here and propagates out of
                        // the job; the SupervisorJob keeps it from cancelling sibling jobs.
                        ResultKt.throwOnFailure(result);
                        return Unit.INSTANCE;
                    // No label other than 0, 1 or 2 is ever set.
                    default:
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                }
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                return invokeTyped((CoroutineScope) p1, (Continuation) p2);
            }

            public final Object invokeTyped(CoroutineScope scope, Continuation completion) {
                return ((FetchJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            }
        }

        // The empty context adds nothing, so the job runs on the scope's IO dispatcher.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchJob(null));
    }

    public final void cancelLoad() {
        // Cancels every running job, but the blocking OkHttp call is not interrupted; once
        // cancelled, the scope's job stays cancelled, so later loadAsync calls start jobs that are
        // already cancelled.
        CoroutineScopeKt.cancel(this.scope, StringDecoder.decode("", ""), null);
    }
}
