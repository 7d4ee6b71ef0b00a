/*
 * Builds full API URLs for the environment reported by SdkContext, and checks whether an Activity
 * can still be used.
 */
package sdkhelper

import android.app.Activity
import config.ApiConfig
import core.ObjectFactory
import core.SdkContext
import com.valdano.intent.sdk.api.models.PhonePeEnvironment

object ApiUrlResolver {
    @JvmStatic
    fun resolveUrl(objectFactory: ObjectFactory, apiPath: String, endpoint: String): String {
        // RELEASE and STAGE append apiPath, while both sandbox cases ignore it and use a fixed
        // /apis/pg-sandbox; e.g. STAGE, "/v1", "/pay" gives the stage base plus "/v1/pay".
        val baseUrl = when (SdkContext.getEnvironment(objectFactory)) {
            PhonePeEnvironment.RELEASE -> ApiConfig.ApiEndpoints.API_PRODUCTION.url.plus(apiPath)
            PhonePeEnvironment.SANDBOX -> ApiConfig.ApiEndpoints.SIMULATOR_UAT.url.plus("/apis/pg-sandbox")
            PhonePeEnvironment.STAGE -> ApiConfig.ApiEndpoints.API_STAGE.url.plus(apiPath)
            PhonePeEnvironment.STAGE_SIMULATOR -> ApiConfig.ApiEndpoints.SIMULATOR_STAGE.url.plus("/apis/pg-sandbox")
        }
        return baseUrl.plus(endpoint)
    }

    fun isActivityAlive(activity: Activity?) =
        activity != null && !activity.isDestroyed && !activity.isFinishing
}
