/*
 * Names the payment flows; the launcher sends the constant's name as sdkApiName.
 */
package sdkhelper

enum class PaymentFlowType {
    PG_PAY_V2,
    PG_PAY_V2_SIMPLE,
}
