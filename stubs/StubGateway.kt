// A stand-in for the payment gateway's HTTP API, which can't be had here. It serves the calls that
// the SDK makes (the V2 and V1 pay calls, the SDK config and events) on this machine, and works each
// answer out from the request. It prints every request with its answer.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class StubGateway private constructor(private val server: HttpServer) : AutoCloseable {
    /** The events that the gateway accepted. */
    val events = CopyOnWriteArrayList<JSONObject>()

    /** How many pay calls (V1 and V2) it answered. */
    val payCalls = AtomicInteger()

    val url: String get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.bufferedReader().readText()
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        val (code, answer) = when {
            path.endsWith("/checkout/v2/sdk/pay") -> pay(token, JSONObject(body).optString("paymentModeType"), v1 = false)
            path.endsWith("/v1/sdk/pay") -> pay(token, JSONObject(body).optJSONObject("paymentMode")?.optString("type"), v1 = true)
            path.endsWith("/v1/sdk/config") ->
                200 to JSONObject().put("merchantId", exchange.requestHeaders.getFirst("X-MERCHANT-ID")).put("eventSyncEnabled", true)
            path.endsWith("/v1/sdk/events") -> {
                val received = JSONObject(body).optJSONArray("events") ?: JSONArray()
                (0 until received.length()).forEach { events.add(received.getJSONObject(it)) }
                200 to JSONObject().put("accepted", received.length())
            }
            else -> 404 to JSONObject().put("code", "NOT_FOUND")
        }
        println("stub gateway: ${exchange.requestMethod} $path $body -> $code $answer")
        val bytes = answer.toString().toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * The mode type decides the answer; a V1 answer wraps it as data.instrumentResponse.
     */
    private fun pay(token: String?, modeType: String?, v1: Boolean): Pair<Int, JSONObject> {
        payCalls.incrementAndGet()
        if (token.isNullOrBlank() || token == "null") {
            return 400 to JSONObject().put("success", false).put("code", "TOKEN_MISSING")
        }
        val encodedToken = URLEncoder.encode(token, "UTF-8")
        val instrument = when (modeType) {
            "UPI_INTENT" -> JSONObject().put("intentUrl", "upi://pay?pa=merchant@valdano&pn=Merchant&tr=$encodedToken&cu=INR")
            "PAY_PAGE" -> JSONObject().put("redirectUrl", "https://pay.valdano.com/checkout?token=$encodedToken")
            "UPI_COLLECT" -> JSONObject()
            else -> return 400 to JSONObject().put("success", false).put("code", "UNSUPPORTED_PAYMENT_MODE")
        }.put("paymentModeType", modeType)
        if (!v1) return 200 to instrument
        instrument.optString("redirectUrl").takeIf { it.isNotEmpty() }?.let {
            instrument.remove("redirectUrl")
            instrument.put("redirectInfo", JSONObject().put("url", it))
        }
        instrument.put("type", instrument.remove("paymentModeType"))
        return 200 to JSONObject().put("success", true).put("data", JSONObject().put("instrumentResponse", instrument))
    }

    override fun close() = server.stop(0)

    companion object {
        /** Starts the stand-in on a free port of this machine. */
        fun start(): StubGateway = StubGateway(HttpServer.create(InetSocketAddress("localhost", 0), 0))
    }
}
