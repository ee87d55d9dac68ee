package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class PageFetcher {
    public final Callback callback;
    public final l6 scope;
    public final Oe client;
    public final String url;

    public interface Callback {
        void onSuccess(String body);

        void onError(String message);
    }

    public PageFetcher(String url, String proxyUrl, boolean useProxy, Callback callback) {
        this.url = url;
        this.callback = callback;
        this.scope = m6.a(m7.b().I(Tl.b(null, 1, null)));
        // A local SOCKS proxy is only used when requested and the mode matches one of the known values
        Proxy proxy = !useProxy ? null :
            proxyUrl.equals(StringDecoder.decode("", "")) ? new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808)) :
            proxyUrl.equals(StringDecoder.decode("", "")) ? new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080)) : null;
        Oe.a builder = new Oe.a();
        if (proxy != null) builder.I(proxy);
        // Sixty-second timeouts
        this.client = builder
            .b(60L, TimeUnit.SECONDS)
            .J(60L, TimeUnit.SECONDS)
            .K(60L, TimeUnit.SECONDS)
            .d(true)
            .c(true)
            .a();
    }

    public final String fetchPage(String urlString) {
        xj response;
        try {
            kj request = new kj.a()
                .g(urlString)
                .b(StringDecoder.decode("", ""), defaultHeaderValue())
                .b(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .b(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .a();
            response = this.client.v(request).b();
        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
        String bodyString;
        try {
            if (response.y()) {
                zj body = response.a();
                bodyString = null;
                if (body != null) {
                    try {
                        bodyString = body.h();
                    } catch (Throwable th) {
                        Y3.a(body, th);
                        throw th;
                    }
                    Y3.a(body, null);
                }
                if (bodyString == null) bodyString = StringDecoder.decode("", "");
            } else {
                bodyString = StringDecoder.decode("", "");
            }
        } catch (Throwable th) {
            try {
                Y3.a(response, th);
                throw th;
            } catch (IOException e) {
                return StringDecoder.decode("", "");
            } catch (Exception e2) {
                return StringDecoder.decode("", "");
            }
        }
        try {
            Y3.a(response, null);
            return bodyString;
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    public final String defaultHeaderValue() {
        return StringDecoder.decode("", "");
    }

    public final void loadAsync() {
        final class FetchJob extends Zl implements ta {
            public int label;

            public FetchJob(Y5 completion) {
                super(2, completion);
            }

            @Override
            public final Y5 a(Object value, Y5 completion) {
                return new FetchJob(completion);
            }

            @Override
            public final Object h(Object result) {
                final class DeliverResult extends Zl implements ta {
                    public final String body;
                    public final PageFetcher fetcher;
                    public int label;

                    public DeliverResult(String body, PageFetcher fetcher, Y5 completion) {
                        super(2, completion);
                        this.body = body;
                        this.fetcher = fetcher;
                    }

                    @Override
                    public final Y5 a(Object value, Y5 completion) {
                        return new DeliverResult(this.body, this.fetcher, completion);
                    }

                    @Override
                    public final Object h(Object result) {
                        Hb.c();
                        if (this.label != 0) {
                            throw new IllegalStateException(StringDecoder.decode("", ""));
                        }
                        Dj.b(result);
                        if (Nl.B(this.body, StringDecoder.decode("", ""), false, 2, null)) {
                            this.fetcher.callback.onSuccess(this.body);
                        } else {
                            this.fetcher.callback.onError(this.body);
                        }
                        return ho.a;
                    }

                    @Override
                    public Object j(Object p1, Object p2) {
                        return invokeTyped((l6) p1, (Y5) p2);
                    }

                    public final Object invokeTyped(l6 scope, Y5 completion) {
                        return ((DeliverResult) a(scope, completion)).h(ho.a);
                    }
                }

                final class DeliverError extends Zl implements ta {
                    public final PageFetcher fetcher;
                    public int label;

                    public DeliverError(PageFetcher fetcher, Y5 completion) {
                        super(2, completion);
                        this.fetcher = fetcher;
                    }

                    @Override
                    public final Y5 a(Object value, Y5 completion) {
                        return new DeliverError(this.fetcher, completion);
                    }

                    @Override
                    public final Object h(Object result) {
                        Hb.c();
                        if (this.label != 0) {
                            throw new IllegalStateException(StringDecoder.decode("", ""));
                        }
                        Dj.b(result);
                        this.fetcher.callback.onSuccess(StringDecoder.decode("", ""));
                        return ho.a;
                    }

                    @Override
                    public Object j(Object p1, Object p2) {
                        return invokeTyped((l6) p1, (Y5) p2);
                    }

                    public final Object invokeTyped(l6 scope, Y5 completion) {
                        return ((DeliverError) a(scope, completion)).h(ho.a);
                    }
                }

                Object coroutine_suspended = Hb.c();
                switch (this.label) {
                    case 0:
                        Dj.b(result);
                        try {
                            String body = PageFetcher.this.fetchPage(CipherUtil.decrypt(PageFetcher.this.url));
                            yd dispatcher = m7.c();
                            DeliverResult deliverResult = new DeliverResult(body, PageFetcher.this, null);
                            this.label = 1;
                            if (W2.c(dispatcher, deliverResult, this) == coroutine_suspended) {
                                return coroutine_suspended;
                            }
                        } catch (CancellationException err) {
                            Logger.error(StringDecoder.decode("", ""));
                        } catch (Exception e) {
                            Logger.error(StringDecoder.decode("", ""));
                            yd dispatcher2 = m7.c();
                            DeliverError deliverError = new DeliverError(PageFetcher.this, null);
                            this.label = 2;
                            if (W2.c(dispatcher2, deliverError, this) == coroutine_suspended) {
                                return coroutine_suspended;
                            }
                        }
                        return ho.a;
                    case 1:
                        try {
                            Dj.b(result);
                        } catch (CancellationException err2) {
                            Logger.error(StringDecoder.decode("", ""));
                        } catch (Exception e2) {
                            Logger.error(StringDecoder.decode("", ""));
                            yd dispatcher3 = m7.c();
                            DeliverError deliverError2 = new DeliverError(PageFetcher.this, null);
                            this.label = 2;
                            if (W2.c(dispatcher3, deliverError2, this) == coroutine_suspended) {
                                return coroutine_suspended;
                            }
                        }
                        return ho.a;
                    case 2:
                        Dj.b(result);
                        return ho.a;
                    default:
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                }
            }

            @Override
            public Object j(Object p1, Object p2) {
                return invokeTyped((l6) p1, (Y5) p2);
            }

            public final Object invokeTyped(l6 scope, Y5 completion) {
                return ((FetchJob) a(scope, completion)).h(ho.a);
            }
        }

        W2.b(this.scope, null, null, new FetchJob(null), 3, null);
    }

    public final void cancelLoad() {
        m6.d(this.scope, StringDecoder.decode("", ""), null, 2, null);
    }
}
