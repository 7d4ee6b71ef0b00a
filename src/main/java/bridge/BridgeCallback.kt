/*
 * Callbacks through which the OTP form's field selection, its submission outcome and its resend
 * outcome reach the SDK.
 */
package bridge

/**
 * What EazyOTPBridgeHandler reports from the pay page's OTP form.
 */
interface BridgeCallback {
    fun onOtpFieldsSelected(selectedTextBoxJs: String, selectedSubmitJs: String, selectedResendJs: String?)

    fun onOtpSubmitted(error: String)

    fun onOtpResend(error: String)
}
