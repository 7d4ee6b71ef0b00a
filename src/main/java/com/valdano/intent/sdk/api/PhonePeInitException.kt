package com.valdano.intent.sdk.api

/**
 * Thrown when the SDK is used before a successful init, or when init cannot set it up.
 */
class PhonePeInitException(message: String) : Exception(message)
