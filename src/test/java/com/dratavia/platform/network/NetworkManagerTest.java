/*
 * Builds a Retrofit interface through NetworkManager against two MockWebServer instances, one as
 * the base URL and one registered as base_app. It then checks each request as sent and how
 * response envelopes are unwrapped. Each test enqueues its canned bodies first, calls
 * blockingFirst, then reads the recorded request. NetworkManager is one shared instance, so setUp
 * initialises it again with the new servers' URLs before every test.
 */
package com.dratavia.platform.network;

import com.alibaba.fastjson.JSON;
import com.dratavia.platform.network.entities.BaseResponse;
import com.dratavia.platform.network.exception.ResultException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Every method returns a Flowable of BaseResponse, whose getData holds the unwrapped payload;
     * only info carries the Domain-Name header that sends it to the second server.
     */
    interface Api {
        @POST("visitor/list")
        Flowable<BaseResponse<List<String>>> list(@Body RequestBody body);

        @Headers("Domain-Name: base_app")
        @GET("user/info")
        Flowable<BaseResponse<String>> info(@QueryMap Map<String, Object> params);

        @GET("login")
        Flowable<BaseResponse<String>> login();
    }

    /**
     * JUnit makes a new test object per test, so each test gets servers on fresh ports, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer main = new MockWebServer();
    private final MockWebServer other = new MockWebServer();
    private Api api;

    @Before
    public void setUp() throws Exception {
        main.start();
        other.start();
        NetworkManager manager = NetworkManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), main.url("/api/").toString());
        manager.putDomain("base_app", other.url("/").toString());
        api = manager.create(Api.class);
    }

    @After
    public void tearDown() throws Exception {
        main.shutdown();
        other.shutdown();
    }

    @Test
    public void domainNameHeaderSendsTheRequestToThatDomainWithTheQueryMap() throws Exception {
        other.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":\"Li\"}"));

        Map<String, Object> params = new RequestParamsBuilder().putString("projectId", "p1").putInt("page", 2).build();
        assertEquals("Li", api.info(params).blockingFirst().getData());

        RecordedRequest request = other.takeRequest();
        // The path keeps the /api/ prefix of the main base URL though base_app was registered at
        // the root, so the header swaps scheme, host and port only; the header itself is removed
        // before sending, and the main server sees nothing.
        assertEquals("/api/user/info", request.getRequestUrl().encodedPath());
        assertEquals("p1", request.getRequestUrl().queryParameter("projectId"));
        assertEquals("2", request.getRequestUrl().queryParameter("page"));
        assertNull(request.getHeader("Domain-Name"));
        assertEquals(0, main.getRequestCount());
    }

    @Test
    public void paramsBodyIsPostedAsJson() throws Exception {
        // This success envelope uses code 0 with errorCode 0 instead of code 200, and its data is
        // still returned.
        main.enqueue(new MockResponse().setBody("{\"code\":0,\"errorCode\":0,\"data\":[\"a\"]}"));

        RequestBody body = new RequestParamsBuilder().putString("name", "Li").putInt("type", 1)
                .putList("ids", Arrays.asList("7", "8")).buildRequestBody();
        assertEquals(Arrays.asList("a"), api.list(body).blockingFirst().getData());

        RecordedRequest request = main.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals(JSON.parseObject("{\"name\":\"Li\",\"type\":1,\"ids\":[\"7\",\"8\"]}"),
                JSON.parseObject(request.getBody().readUtf8()));
    }

    @Test
    public void failureEnvelopeBecomesResultException() {
        main.enqueue(new MockResponse().setBody("{\"code\":500,\"message\":\"busy\"}"));
        // Responses go out in enqueue order: the first login meets code 500 and takes message as
        // the exception text, the second meets errorCode 100017 and takes errorMessage, not
        // message.
        main.enqueue(new MockResponse().setBody("{\"code\":0,\"errorCode\":100017,\"errorMessage\":\"expired\",\"message\":\"x\"}"));
        assertResultException(500, "busy");
        assertResultException(100017, "expired");
    }

    private void assertResultException(int code, String message) {
        try {
            api.login().blockingFirst();
            fail("no ResultException");
        } catch (ResultException e) {
            assertEquals(code, e.getCode());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void cookiesSetByOneResponseAreSentWithTheNextRequest() throws Exception {
        main.enqueue(new MockResponse().addHeader("Set-Cookie", "NM_SESSION=abc; Path=/; HttpOnly")
                .setBody("{\"code\":200,\"data\":\"ok\"}"));
        main.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":\"ok\"}"));

        api.login().blockingFirst();
        api.login().blockingFirst();

        // The first request carries no Cookie header, so String.valueOf turns that null into text
        // before contains runs.
        assertFalse(String.valueOf(main.takeRequest().getHeader("Cookie")).contains("NM_SESSION"));
        assertTrue(main.takeRequest().getHeader("Cookie").contains("NM_SESSION=abc"));
    }
}
