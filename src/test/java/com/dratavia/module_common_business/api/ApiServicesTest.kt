/*
 * Sends one GET through GTNetworkManager to a MockWebServer and checks both the request it sent
 * and the response it parsed. The manager is given the server's URL as its base, global and
 * "base_app" domain, so the call reaches the server whichever domain the service uses. The canned
 * JSON is queued before the call so the server has an answer ready.
 */
package com.dratavia.module_common_business.api

import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.platform.network.RequestParamsBuilder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiServicesTest {

    private val server = MockWebServer()

    /**
     * Shutting the server down after each test frees its port.
     */
    @After
    fun tearDown() = server.shutdown()

    @Test
    fun builderMapIsTheQueryOfAnAppDomainCall() {
        // The body has one list entry, whose plateNumber is read back from the parsed page at the
        // end.
        server.enqueue(MockResponse().setBody("""{"code":"0","data":{"count":1,"list":[{"id":"9","plateNumber":"A12345"}]}}"""))
        val url = server.url("/").toString()
        val network = GTNetworkManager.getInstance()
        network.init(RuntimeEnvironment.getApplication(), url)
        network.setGlobalDomain(url)
        network.putDomain("base_app", url)
        // create() validates every method of an interface eagerly
        network.create(LoginService::class.java)
        // The created services are discarded, so these lines only run the validation for two more
        // interfaces.
        network.create(ApplicationStoreApiService::class.java)

        // The builder's map ends up as the query: p=2 and c=30 are checked below as query
        // parameters of the recorded request.
        val params = RequestParamsBuilder().putInt("p", 2).putInt("c", 30).build()
        // blockingFirst waits for the first emission, so the request has already reached the
        // server when takeRequest reads it.
        val page = network.create(UserInfoApiService::class.java).getCarPlateList(params).blockingFirst()

        val request = server.takeRequest().requestUrl
        assertEquals("/user-car/page", request.encodedPath())
        assertEquals("2", request.queryParameter("p"))
        assertEquals("30", request.queryParameter("c"))
        assertEquals("A12345", page.data.list!![0].plateNumber)
    }
}
