/*
 * The gateway environments; SdkContext falls back to RELEASE when none is stored.
 */
package com.valdano.intent.sdk.api.models

enum class PhonePeEnvironment {
    RELEASE,
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR,
}
