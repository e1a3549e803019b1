/*
 * Holds one shared OkHttpClient and a Retrofit instance, and sends every request through an
 * application interceptor that rewrites it and then logs the full request and response. `init`
 * must run before `create`; it builds the Retrofit around a client that is created only once. At
 * request time the interceptor reads the domain map, the global headers and the URL parser.
 * Changes made through `putDomain`, `setGlobalDomain`, `addHeader` or `setUrlParser` therefore
 * apply to later requests without rebuilding the client.
 */
package com.dratavia.commonservice.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.commonservice.network.converter.ResponseConverterFactory;
import com.dratavia.platform.network.DefaultParser;
import com.dratavia.platform.network.UrlParser;
import com.dratavia.platform.network.interceptor.AddCookiesInterceptor;
import com.dratavia.platform.network.interceptor.ReceivedCookiesInterceptor;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * 网络请求管理器
 */

public class GTNetworkManager {
    /**
     * Tag used by every log call in the interceptor.
     */
    private final String TAG = this.getClass().getSimpleName();

    // 全局请求
    private static String GLOBAL_DOMAIN_NAME = "com.dratavia.platform.networkmanager";

    /**
     * Holder idiom: the instance is created on the first `getInstance` call, and the JVM's class
     * initialisation makes that creation happen exactly once.
     */
    private static class NetworkManagerHolder {
        private static final GTNetworkManager INSTANCE = new GTNetworkManager();
    }

    public static GTNetworkManager getInstance() {
        return NetworkManagerHolder.INSTANCE;
    }

    /**
     * 超时时长（秒）
     */
    private static final int DEFAULT_TIMEOUT = 20;

    /**
     * Fallback charset when the response content type names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 动态域名请求头
     */
    public static final String DOMAIN_NAME_HEADER = "Domain-Name: ";

    /**
     * Header read by `obtainDomainNameFromHeaders`; `processRequest` removes it before the request
     * goes on.
     */
    public static final String DOMAIN_NAME = "Domain-Name";

    /**
     * 这里添加需要全部请求都添加的Header
     */
    private ConcurrentHashMap<String, String> mGlobalHeaders = new ConcurrentHashMap<>();

    /**
     * Domain name to base URL; every value has been parsed by `Utils.checkUrl`.
     */
    private Map<String, HttpUrl> mDomainHubs = new HashMap<>();

    private OkHttpClient mOkHttpClient;

    private Interceptor mInterceptor;

    /**
     * Left null until set; `processRequest` falls back to a DefaultParser the first time a domain
     * resolves.
     */
    private UrlParser mParser;

    /**
     * 网络请求缓存目录
     */
    private File mHttpCacheDir;

    /**
     * 网络请求缓存
     */
    private Cache mCache;

    /**
     * Set once at class load; the constructor refuses to build the singleton when OkHttp is
     * absent.
     */
    private static final boolean DEPENDENCY_OKHTTP;

    static {
        boolean hasDependency = false;
        try {
            Class.forName("okhttp3.OkHttpClient");
            hasDependency = true;
        } catch (ClassNotFoundException e) {
            //ignored
        }
        DEPENDENCY_OKHTTP = hasDependency;
    }

    private GTNetworkManager() {
        if (!DEPENDENCY_OKHTTP) {
            throw new IllegalStateException("Must depend the Okhttp");
        }

        //read full request/response content
        mInterceptor = chain -> {
            final StringBuffer result = new StringBuffer();
            //获取请求信息
            Request originRequest = chain.request();
            // The rewrite happens before `proceed`, so the cookie interceptors added after this
            // one, and the network, see the new URL and headers.
            Request request = processRequest(originRequest);
            String method = request.method();
            HttpUrl url = request.url();
            Connection connection = chain.connection();
            // For an interceptor added with `addInterceptor`, `chain.connection()` is null, so the
            // protocol is left out here.
            final String requestStart = "\n=======Request Content=======\nMethod: " + method + "\nUrl: " + ' ' + url + "\n" + (connection != null ? " " + connection.protocol() : "\n");
            result.append(requestStart);

            try {
                Response response = chain.proceed(request);
                ResponseBody body = response.body();
                Headers headers = response.headers();
                if (HttpHeaders.hasBody(response)) {
                    BufferedSource source = body.source();
                    // Loads the whole body into the source's buffer. Reading only clones of that
                    // buffer leaves the body intact for the caller.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();
                    Charset charset = UTF8;
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }

                    //解码
                    String contentEncoding = headers.get("Content-Encoding");
                    // Only for logging: a clone is decompressed into a fresh buffer. The response
                    // returned below is not changed.
                    if ("gzip".equalsIgnoreCase(contentEncoding)) {
                        Long sizee = buffer.size();

                        try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
                            buffer = new Buffer();
                            buffer.writeAll(gzippedResponseBody);
                        }
                    }
                    // Reads from another clone, so the buffer and the body stay unconsumed.
                    String responseString = "\n=======Response Content=======\n" + buffer.clone().readString(charset);
                    result.append(responseString);
                    LogUtil.e(TAG, "\n=======Request Full Info=======\n" + result.toString());
                } else {
                    Log.e(TAG, "Without Body");
                }

                return response;
            } catch (Exception e) {
                // Logs the failure and rethrows, so the caller's call still fails with the
                // original exception, including the IllegalArgumentException for duplicate
                // Domain-Name headers.
                Log.e(TAG, "<-- HTTP FAILED: " + e);
                throw e;
            }
        };
    }

    // Create retrofit
    private Retrofit mCommonRetrofit;

    public void init(Context context) {
        init(context, null);
    }

    /**
     * The cache dir and cache are created only on the first call. A later `init` rebuilds the
     * Retrofit but reuses the existing client, so the context given later does not reach the
     * cookie interceptors.
     */
    public void init(@NonNull Context context, String baseUrl) {
        //is null ? set default value : no operation
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://" + GLOBAL_DOMAIN_NAME + "/";
        }

        if (mHttpCacheDir == null) {
            mHttpCacheDir = new File(context.getCacheDir(), "gt_cache");
        }

        try {
            if (mCache == null) {
                // 10 * 1024 * 1024 = 10,485,760 bytes. If creation throws, the failure is logged,
                // `mCache` stays null and the client is built without a cache.
                mCache = new Cache(mHttpCacheDir, 10 * 1024 * 1024);
            }
        } catch (Exception e) {
            Log.e("OKHttp", "Could not create http cache", e);
        }

        // 创建通用的Retrofit
        mCommonRetrofit = new Retrofit.Builder()
                .client(getClient(context))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // 支持RxJava
                .baseUrl(baseUrl)
                .validateEagerly(true)
                .build();
    }

    /**
     * 设置动态的域名
     * <p>
     * 全局默认的baseUrl必须放在domain hub中
     *
     * @param globalDomain domain
     */
    public void setGlobalDomain(final String globalDomain) {
        Preconditions.checkNotNull(globalDomain, "globalDomain cannot be null");
        synchronized (GLOBAL_DOMAIN_NAME) {
            // `checkUrl` throws InvalidUrlException for a string that does not parse, and nothing
            // is stored in that case.
            mDomainHubs.put(GLOBAL_DOMAIN_NAME, Utils.checkUrl(globalDomain));
        }
    }

    public synchronized HttpUrl getGlobalDomain() {
        return mDomainHubs.get(GLOBAL_DOMAIN_NAME);
    }

    public void putDomain(final String domainName, final String domainUrl) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        Preconditions.checkNotNull(domainUrl, "domainUrl cannot be null");
        synchronized (mDomainHubs) {
            mDomainHubs.put(domainName, Utils.checkUrl(domainUrl));
        }
    }


    /**
     * 为OkHttpClient构造器添加拦截器
     */
    private OkHttpClient.Builder withBuilder(final OkHttpClient.Builder builder) {
        return builder.addInterceptor(mInterceptor);
    }

    /**
     * Must run after `mCache` is set, because the cache is fixed at build time. The interceptor
     * order is: rewrite and log, add cookies, then store received cookies; body logging runs at
     * network level.
     */
    private synchronized OkHttpClient getClient(final Context context) {
        if (mOkHttpClient == null) {
            mOkHttpClient = withBuilder(new OkHttpClient.Builder())
                    .addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .cache(mCache)
                    .addInterceptor(new AddCookiesInterceptor(context, "ch"))
                    .addInterceptor(new ReceivedCookiesInterceptor(context))
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                    .build();
        }

        return mOkHttpClient;
    }

    public void setUrlParser(final UrlParser parser) {
        Preconditions.checkNotNull(parser, "parser cannot be null");
        mParser = parser;
    }

    /**
     * A Domain-Name header selects an entry from the domain map; without one, the global domain is
     * used. If a name is not in the map, the header is still removed but the URL is kept. Returns
     * null for a null request.
     */
    private Request processRequest(final Request request) {
        if (request == null) {
            return request;
        }

        Request.Builder newBuilder = request.newBuilder();

        // First: replace the url
        String originUrl = request.url().toString();
        String domainName = obtainDomainNameFromHeaders(request);
        HttpUrl domainUrl;
        if (TextUtils.isEmpty(domainName)) {
            domainUrl = getGlobalDomain();
        } else {
            domainUrl = fetchDomain(domainName);
            newBuilder.removeHeader(DOMAIN_NAME);
        }

        if (mGlobalHeaders != null && mGlobalHeaders.size() > 0) {
            Set<Map.Entry<String, String>> entries = mGlobalHeaders.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // A global header is added only when the request lacks a header of that name, so a
                // value set on the request itself wins.
                String headerValue = request.header(entry.getKey());
                if (headerValue == null) {
                    newBuilder.addHeader(entry.getKey(), entry.getValue()).build();
                }
            }
        }

        if (domainUrl != null) {
            // Perform the parse corresponding URL
            if (mParser == null) mParser = new DefaultParser();
            // The parser combines the mapped base URL with the request's original URL.
            HttpUrl newUrl = mParser.parse(domainUrl, request.url());
            // Create a new Request ()
            return newBuilder
                    .url(newUrl)
                    .build();
        }
        return newBuilder.build();
    }

    private String obtainDomainNameFromHeaders(final @NonNull Request request) {
        List<String> headers = request.headers(DOMAIN_NAME);
        if (headers == null || headers.size() == 0) {
            return null;
        }
        // Two or more Domain-Name headers are ambiguous, so the request fails instead of picking
        // one.
        if (headers.size() > 1) {
            throw new IllegalArgumentException("Only one " + DOMAIN_NAME + " in the headers");
        }
        return request.header(DOMAIN_NAME);
    }

    /**
     * Get the domain corresponding to the name.
     *
     * @param domainName domainName
     * @return domainUrl
     */
    public synchronized HttpUrl fetchDomain(final String domainName) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        return mDomainHubs.get(domainName);
    }

    public void removeDomain(final String domainName) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        synchronized (mDomainHubs) {
            mDomainHubs.remove(domainName);
        }
    }

    /**
     * 添加全局header
     */
    public GTNetworkManager addHeader(String name, String value) {
        mGlobalHeaders.put(name, value);
        return this;
    }

    public void removeHeader(String headerName) {
        synchronized (mGlobalHeaders) {
            mGlobalHeaders.remove(headerName);
        }
    }

    /**
     * create you ApiService
     * Create an implementation of the API endpoints defined by the {@code service} interface.
     */
    public <T> T create(Class<T> service) {
        // The common Retrofit exists only after `init`.
        if (mCommonRetrofit == null) {
            throw new IllegalStateException("You must call init() at first");
        }

        return mCommonRetrofit.create(service);
    }

    /**
     * create you ApiService
     * Create an implementation of the API endpoints defined by the {@code service} interface.
     */
    public <T> T create(Retrofit retrofit, Class<T> service) {
        // Uses the given Retrofit, so `init` is not needed here, though the Retrofit itself must
        // be non-null.
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }

}
