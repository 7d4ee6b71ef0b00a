/*
 * Holds the build flavor name as a compile-time constant.
 */
package com.valdano.intent.sdk.api

object BuildConfig {
    const val FLAVOR = "release"
}
