/*
 * Names the gateway's base URL for each environment.
 */
package config

object ApiConfig {
    /**
     * The gateway's base URLs. The system property "valdano.gateway.url" points all of them at
     * another host, such as the stand-in gateway on this machine.
     */
    enum class ApiEndpoints(private val baseUrl: String) {
        API_PRODUCTION("https://api.valdano.com"),
        SIMULATOR_UAT("https://api-preprod.valdano.com"),
        API_STAGE("https://api-stage.valdano.com"),
        SIMULATOR_STAGE("https://api-stage-simulator.valdano.com");

        /**
         * The property is read on every access, so one set at run time applies to later calls.
         * While it is set, all four endpoints return the same URL.
         */
        val url: String
            get() = System.getProperty("valdano.gateway.url") ?: baseUrl
    }
}
