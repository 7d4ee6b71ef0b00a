package com.valdano.intent.sdk.bridges

/**
 * A plain stand-in registered as SMSManager and PermissionManager: the SDK reads no SMS and asks for
 * no permission, so it offers the page no method.
 */
class FakeWebBridgeHandler
