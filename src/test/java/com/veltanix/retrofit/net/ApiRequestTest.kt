/*
 * Tests ApiRequest against one MockWebServer that the companion starts for the whole class and
 * registers with ConfigHelper before any test runs. Each test enqueues a canned response and
 * builds and runs a request. It then uses takeRequest to read back what the server received and
 * checks the method, path, body and headers. It also checks how failures surface: HTTP errors
 * arrive through the observable, while a null form value throws at once.
 */
package com.veltanix.retrofit.net

import com.veltanix.retrofit.config.ConfigHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import retrofit2.HttpException

class ApiRequestTest {
    companion object {
        // ApiClient reads the host once, when it is first loaded
        val server = MockWebServer()

        @BeforeClass @JvmStatic fun start() {
            server.start()
            // The root URL ends in a slash, so relative paths such as user/login arrive at the
            // server as /user/login.
            ConfigHelper.getConfig().setApiHost(server.url("/").toString()).markReady()
        }

        @AfterClass @JvmStatic fun stop() = server.shutdown()
    }

    @Test
    fun rawPostSendsTheJsonBodyWithTheSharedHeadersAndReturnsTheText() {
        ConfigHelper.setToken("abc")
        // Setting the token twice checks that only the latest one, def, is sent, as a single
        // Authorization header.
        ConfigHelper.setToken("def")
        server.enqueue(MockResponse().setBody("{\"state\":\"00\"}"))

        val result = ApiRequest.newBuilder().setUrl("user/login")
            .setParams(hashMapOf("ignored" to 1)).setJsonBody("{\"phone\":\"123\"}")
            .build(7).post().blockingFirst()

        val sent = server.takeRequest()
        assertEquals("{\"state\":\"00\"}", result)
        assertEquals("POST /user/login", "${sent.method} ${sent.path}")
        // The params map set above is not in the body; only the JSON body is sent.
        assertEquals("{\"phone\":\"123\"}", sent.body.readUtf8())
        assertEquals(listOf("Bearer def"), sent.headers.values("Authorization"))
    }

    @Test
    fun serverErrorsArriveAsHttpExceptions() {
        server.enqueue(MockResponse().setResponseCode(500))

        // test().await() waits for the observable to end, so the 500 is collected as its one error
        // instead of being thrown.
        val error = ApiRequest.newBuilder().setUrl("bike").setJsonBody("{}").build(0)
            .put().test().await().errors().single()

        assertEquals(500, (error as HttpException).code())
        assertEquals("PUT /bike", server.takeRequest().let { "${it.method} ${it.path}" })
    }

    @Test
    fun uploadSendsEveryParamAsAFormPartAndFailsOnANullValue() {
        server.enqueue(MockResponse().setBody("done"))
        val ok = ApiRequest.newBuilder().setUrl("upload").setParams(hashMapOf("type" to 2)).build(0).upload()
        assertEquals("done", ok.blockingFirst())
        val body = server.takeRequest().body.readUtf8()
        // In a multipart body each part's value follows a blank line, so \r\n\r\n2\r\n is the type
        // value 2.
        assertTrue(body, body.contains("name=\"type\"") && body.contains("\r\n\r\n2\r\n"))

        // The unchecked cast gets a null value past the non-null map type.
        val nulls = hashMapOf<String, Any?>("type" to null) as HashMap<String, Any>
        val thrown = runCatching { ApiRequest.newBuilder().setUrl("upload").setParams(nulls).build(0).upload() }
        // The NullPointerException is thrown while the call is made, not delivered through an
        // observable.
        assertTrue(thrown.exceptionOrNull() is NullPointerException)
    }
}
