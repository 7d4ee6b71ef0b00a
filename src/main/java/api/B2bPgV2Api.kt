/*
 * Sends the SDK's HTTP calls to the gateway and wraps each answer as a Response holding a success
 * flag, the body text and the status code. call builds the V2 pay body from a
 * B2bPgV2RequestInternal, adds the bearer token and hands off to send. PaymentHelper, ConfigLoader
 * and EventSyncWorker call send directly.
 */
package api

import core.ObjectFactory
import logging.AppLogger
import network.ApiType
import org.json.JSONObject
import request.B2bPgV2RequestInternal
import sdkhelper.ApiUrlResolver
import java.net.HttpURLConnection
import java.net.URL

object B2bPgV2Api {

    /**
     * success is true only for status 200 to 299; code is -1 when no status was obtained.
     */
    class Response(val success: Boolean, val payload: String?, val code: Int)

    /**
     * Posts the V2 pay request to the gateway of the factory's environment.
     */
    @JvmStatic
    fun call(objectFactory: ObjectFactory, request: B2bPgV2RequestInternal, type: ApiType): Response {
        /**
         * A blank paymentModeJson becomes an empty object. Text that is not a JSON object throws
         * JSONException here, outside send's catch.
         */
        val body = JSONObject()
            .put("paymentMode", JSONObject(request.paymentModeJson.ifBlank { "{}" }))
            .put("paymentModeType", request.paymentModeType)
        /**
         * The token entry is added last, so it replaces any Authorization header the merchant
         * passed: headers X-A=1 with token t give X-A=1 and Authorization=Bearer t.
         */
        val headers = request.headers.orEmpty() + ("Authorization" to "Bearer ${request.token}")
        return send(ApiUrlResolver.resolveUrl(objectFactory, type.apiPath, type.endpoint), body.toString(), headers)
    }

    /**
     * Sends the body by POST (GET when it is null). A failed connection is a failure with code -1.
     */
    @JvmStatic
    fun send(url: String, body: String?, headers: Map<String, String>): Response = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        // Content-Type is set before the caller's headers, so a caller can replace it.
        connection.setRequestProperty("Content-Type", "application/json")
        headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
        // With no body the method stays at HttpURLConnection's default, GET.
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = connection.responseCode
        // Error statuses are read from errorStream, which may be null; a null stream gives a null
        // payload.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        Response(code in 200..299, stream?.bufferedReader()?.use { it.readText() }, code)
    } catch (e: Exception) {
        AppLogger.error("B2bPgV2Api", "call to $url failed", e)
        Response(false, null, -1)
    }
}
