package com.veltanix.retrofit.net

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiServiceTest {

    @Test
    fun formPostAndRangedDownloadGoOutAsDeclaredAndHttpErrorsArriveAsErrors() {
        MockWebServer().use { server ->
            // the factories ApiClient builds its Retrofit with
            val service = Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ApiService::class.java)

            server.enqueue(MockResponse().setBody("\"ok\""))
            assertEquals("ok", service.postForm("user/login", mapOf("phone" to "123")).blockingFirst())
            val login = server.takeRequest()
            assertEquals("POST /user/login", "${login.method} ${login.path}")
            assertEquals("phone=123", login.body.readUtf8())

            server.enqueue(MockResponse().setBody("apk"))
            assertEquals("apk", service.downloadStream("bytes=1024", "app.apk").map { it.string() }.blockingFirst())
            assertEquals("bytes=1024", server.takeRequest().getHeader("Range"))

            server.enqueue(MockResponse().setResponseCode(500))
            val error = service.getWithQuery("bike", mapOf("id" to 7)).test().await().errors().single()
            assertEquals(500, (error as HttpException).code())
            assertEquals("/bike?id=7", server.takeRequest().path)
        }
    }
}
