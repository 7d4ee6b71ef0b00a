/*
 * Each entry pairs an API path with an endpoint that B2bPgV2Api.call resolves.
 */
package network

/**
 * The gateway's APIs, each with its path and endpoint for ApiUrlResolver.
 */
enum class ApiType(val apiPath: String, val endpoint: String) {
    PG_V2("/apis/pg", "/checkout/v2/sdk/pay"),
}
