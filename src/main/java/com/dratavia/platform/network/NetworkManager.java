/*
 * Central Retrofit and OkHttp setup, held as a lazily created singleton. init builds one
 * OkHttpClient and a Retrofit on the given or a default base URL; create then returns service
 * proxies, so init must run first. Every request passes first through mInterceptor, which calls
 * processRequest to retarget the URL to a registered domain (picked by a Domain-Name header, else
 * the global domain) and to add missing global headers, then logs the request line and the
 * buffered response body. The domain and header maps are read per request, so they can change at
 * any time.
 */
package com.dratavia.platform.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.platform.network.converter.ResponseConverterFactory;
import com.dratavia.platform.network.interceptor.AddCookiesInterceptor;
import com.dratavia.platform.network.interceptor.ReceivedCookiesInterceptor;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络请求
 */
public class NetworkManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * The holder defers building the instance until getInstance is first called, after the static
     * OkHttp probe has set DEPENDENCY_OKHTTP.
     */
    private static class NetworkManagerHolder {
        private static final NetworkManager INSTANCE = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return NetworkManagerHolder.INSTANCE;
    }


    private NetworkManager() {
        if (!DEPENDENCY_OKHTTP) {
            throw new IllegalStateException("Must depend the Okhttp");
        }
        // Added first in withBuilder, so it runs ahead of the cookie interceptors and sees the
        // request before they change it.
        mInterceptor = chain -> {
            Request request = chain.request();
            request = processRequest(request);
            StringBuffer traceMsgBuffer = new StringBuffer();
            Connection connection = chain.connection();
            Charset charset = UTF8;
            String startLine = "\n=======Request Content=======" +
                    "\nMethod: " + request.method() +
                    "\nUrl: " +
                    ' ' + request.url() + "\n" +
                    (connection != null ? " " + connection.protocol() : "\n");
            traceMsgBuffer.append(startLine);
            try {
                Response response = chain.proceed(request);
                ResponseBody responseBody = response.body();
                Headers headers = response.headers();
                if (!HttpHeaders.hasBody(response)) {
                    Log.e(TAG, "Without Body");
                } else {
                    BufferedSource source = responseBody.source();
                    // The whole body is loaded into the source's buffer; reading only clones of
                    // that buffer leaves the bytes unread for the caller of the returned response.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        // Charset comes from the Content-Type, falling back to UTF-8 when none is
                        // declared.
                        charset = contentType.charset(UTF8);
                    }
                    if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                        long gzippedLength = buffer.size();
                        // A gzip body is decompressed from a clone into a new buffer for logging
                        // only; the response returned still carries the original bytes.
                        try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
                            buffer = new Buffer();
                            buffer.writeAll(gzippedResponseBody);
                        }
                    }
                    String messageBody = buffer.clone().readString(charset);
                    String bodyBody = "\n=======Response Content=======\n" + messageBody;
                    traceMsgBuffer.append(bodyBody);
                    LogUtil.e(TAG,
                            "\n=======Request Full Info=======\n" + traceMsgBuffer.toString());
                }
                return response;
            } catch (Exception e) {
                Log.e(TAG, "<-- HTTP FAILED: " + e);
                throw e;
            }
        };
    }

    private File mHttpCacheDir;

    /**
     * Host of the default base URL, key of the global domain in mDomainHubs, and the lock object
     * in setGlobalDomain.
     */
    private static String GLOBAL_DOMAIN_NAME = "com.dratavia.platform.networkmanager";

    private Retrofit mCommonRetrofit;

    private static final int DEFAULT_TIMEOUT = 20;

    private Cache mCache;

    private UrlParser mParser;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Interceptor mInterceptor;

    /**
     * Prefix for writing the header as a single "name: value" string; processRequest looks it up
     * by DOMAIN_NAME.
     */
    public static final String DOMAIN_NAME_HEADER = "Domain-Name: ";

    public static final String DOMAIN_NAME = "Domain-Name";

    private ConcurrentHashMap<String, String> mGlobalHeaders = new ConcurrentHashMap<>();

    /**
     * Maps domain names to parsed base URLs; the global domain sits under GLOBAL_DOMAIN_NAME, so
     * putDomain with that same name replaces it.
     */
    private Map<String, HttpUrl> mDomainHubs = new HashMap<>();

    private static final boolean DEPENDENCY_OKHTTP;

    static {
        // Probes for OkHttp by class name; the constructor throws IllegalStateException when it is
        // absent.
        boolean hasDependency = false;
        try {
            Class.forName("okhttp3.OkHttpClient");
            hasDependency = true;
        } catch (ClassNotFoundException e) {
        }
        DEPENDENCY_OKHTTP = hasDependency;
    }

    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://" + GLOBAL_DOMAIN_NAME + "/";
        }
        // Cache directory and 10 MiB cache are made once; if Cache construction throws, mCache
        // stays null and the client is built without a cache.
        if (mHttpCacheDir == null)
            mHttpCacheDir = new File(context.getCacheDir(), "gt_cache");
        try {
            if (mCache == null)
                mCache = new Cache(mHttpCacheDir, 10 * 1024 * 1024L);
        } catch (Exception e) {
            Log.e("OKHttp", "Could not create http cache", e);
        }
        // validateEagerly makes create check every method of a service interface at once instead
        // of on first call.
        mCommonRetrofit = new Retrofit.Builder().client(getClient(context))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .validateEagerly(true)
                .build();
    }


    public void setGlobalDomain(String domainUrl) {
        // A null URL fails here with NullPointerException; an unparsable one makes Utils.checkUrl
        // throw InvalidUrlException.
        Preconditions.checkNotNull(domainUrl, "globalDomain cannot be null");
        synchronized (GLOBAL_DOMAIN_NAME) {
            mDomainHubs.put(GLOBAL_DOMAIN_NAME, Utils.checkUrl(domainUrl));
        }
    }

    public synchronized HttpUrl getGlobalDomain() {
        return mDomainHubs.get(GLOBAL_DOMAIN_NAME);
    }

    /**
     * Registers or replaces the base URL used for requests whose Domain-Name header equals
     * domainName.
     */
    public void putDomain(String domainName, String domainUrl) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        Preconditions.checkNotNull(domainUrl, "domainUrl cannot be null");
        synchronized (mDomainHubs) {
            mDomainHubs.put(domainName, Utils.checkUrl(domainUrl));
        }
    }

    private OkHttpClient.Builder withBuilder(OkHttpClient.Builder builder) {
        return builder
                .addInterceptor(mInterceptor);
    }

    /**
     * Built only on the first call; a later init reuses this client with its first context and
     * cache. Application interceptors run in the order added, while the logging network
     * interceptor sees the request last, just before it is sent.
     */
    private synchronized OkHttpClient getClient(Context context) {
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder = withBuilder(builder)
                    //添加一个log拦截器,打印所有的log
                    .addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    //设置缓存
                    .cache(mCache)
                    .addInterceptor(new AddCookiesInterceptor(context, "ch"))
                    .addInterceptor(new ReceivedCookiesInterceptor(context))
                    //设置超时
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS));
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    public void setUrlParser(UrlParser parser) {
        Preconditions.checkNotNull(parser, "parser cannot be null");
        this.mParser = parser;
    }

    /**
     * With scheme https, host h and port 8443 registered, a request to the default host with path
     * /user/info keeps its path and query but goes to https, h, 8443.
     */
    private Request processRequest(Request request) {
        if(request == null) {
            return request;
        }
        Request.Builder newBuilder = request.newBuilder();
        String url = request.url().toString();
        String domainName = obtainDomainNameFromHeaders(request);
        HttpUrl httpUrl;
        if (TextUtils.isEmpty(domainName)) {
            httpUrl = getGlobalDomain();
        } else {
            // An unregistered name yields null, so the URL is left as it was, though the
            // Domain-Name header is still stripped.
            httpUrl = fetchDomain(domainName);
            //如果有新的 BaseUrl, 则删除旧 Url, 以外部申请的 BaseUrl 为准
            newBuilder.removeHeader(DOMAIN_NAME);
        }

        if(mGlobalHeaders != null && mGlobalHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : mGlobalHeaders.entrySet()) {
                String s = request.header(entry.getKey());
                // A global header is added only when the request lacks that name, so a value set
                // on the request wins.
                if (s == null) {
                    newBuilder.addHeader(entry.getKey(), entry.getValue()).build();
                }
            }
        }

        if (httpUrl != null) {
            // The parser is created lazily; without a setUrlParser call, DefaultParser swaps
            // scheme, host and port only.
            if (mParser == null)
                mParser = new DefaultParser();
            HttpUrl newUrl = mParser.parse(httpUrl, request.url());
            return newBuilder.url(newUrl).build();
        }
        return newBuilder.build();
    }

    private String obtainDomainNameFromHeaders(final Request request) {
        // No header gives null; two or more throw IllegalArgumentException, which fails the call
        // from inside the interceptor.
        List<String> headers = request.headers(DOMAIN_NAME);
        if (headers == null || headers.size() == 0) return null;
        if (headers.size() > 1)
            throw new IllegalArgumentException("Only one " + DOMAIN_NAME + " in the headers");
        return request.header(DOMAIN_NAME);
    }

    public synchronized HttpUrl fetchDomain(String domainName) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        return mDomainHubs.get(domainName);
    }

    public void removeDomain(String domainName) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        synchronized (mDomainHubs) {
            mDomainHubs.remove(domainName);
        }
    }

    public NetworkManager addHeader(String key, String value) {
        // ConcurrentHashMap rejects a null key or value with NullPointerException.
        mGlobalHeaders.put(key, value);
        return this;
    }

    public void removeHeader(String key) {
        synchronized (mGlobalHeaders) {
            mGlobalHeaders.remove(key);
        }
    }

    private OkHttpClient mOkHttpClient;

    public <T> T create(final Class<T> service) {
        // Only init sets mCommonRetrofit, so calling create earlier throws.
        if (mCommonRetrofit == null) {
            throw new IllegalStateException("You must call init() at first");
        }
        return mCommonRetrofit.create(service);
    }

    /**
     * Uses the caller's Retrofit, skipping the init check; that Retrofit's own client decides
     * whether mInterceptor applies.
     */
    public <T> T create(Retrofit retrofit, final Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }

}
