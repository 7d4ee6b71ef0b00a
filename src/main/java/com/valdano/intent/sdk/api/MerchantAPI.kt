package com.valdano.intent.sdk.api

/**
 * Marks the SDK's public API, the calls that a merchant's app makes.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class MerchantAPI
