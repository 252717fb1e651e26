package com.ixnolor.ixnolor_v2

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.ixnolor.ixnolor_v2.core.network.RetrofitClient
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's API faked for a test: each "METHOD path" answers with the responses queued for it
 * (the last one repeats), anything else with 404. The app's base URL setting points here, and
 * signedIn seeds a saved session whose token auth/me accepts. setup queues answers before the
 * activity starts.
 */
class FakeApi(private val signedIn: Boolean = false, private val setup: FakeApi.() -> Unit = {}) : ExternalResource() {
    val server = MockWebServer()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val routes = ConcurrentHashMap<String, ArrayDeque<MockResponse>>()

    fun on(route: String, body: String, code: Int = 200) {
        val response = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
        routes.getOrPut(route) { ArrayDeque() }.addLast(response)
    }

    fun on(route: String, response: MockResponse) { routes.getOrPut(route) { ArrayDeque() }.addLast(response) }

    /** Replaces whatever was queued for the route. */
    fun set(route: String, body: String, code: Int = 200) { routes.remove(route); on(route, body, code) }

    fun requestsTo(route: String) = requests.filter { "${it.method} ${it.requestUrl!!.encodedPath}" == route }

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val queue = routes["${request.method} ${request.requestUrl!!.encodedPath}"]
                    ?: return MockResponse().setResponseCode(404).setBody(fail("Not found."))
                synchronized(queue) { return if (queue.size > 1) queue.removeFirst() else queue.first() }
            }
        }
        server.start()
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.url("/").toString())
        if (signedIn) {
            SessionManager(ApplicationProvider.getApplicationContext()).save("test-token", "Asha Verma", "asha@example.com")
            on("GET /auth/me", ok("""{"id":7,"uuid":"u-7","full_name":"Asha Verma","email":"asha@example.com","mobile":"9876543210","role_id":2}"""))
        }
        setup()
    }

    override fun after() {
        server.shutdown()
        System.clearProperty(RetrofitClient.BASE_URL_PROPERTY)
    }

    companion object {
        fun ok(data: String = "null", message: String = "Done.") = """{"success":true,"message":"$message","data":$data}"""
        fun fail(message: String) = """{"success":false,"message":"$message","data":null}"""
    }
}

/** Waits until a node with this text (or containing it, when substring) exists. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 30_000) {
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Every text and field value on screen, in tree order. */
fun SemanticsNodeInteractionsProvider.screenText(): List<String> {
    val out = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += it.text }
        node.children.forEach(::walk)
    }
    onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes(false).forEach(::walk)
    return out
}
