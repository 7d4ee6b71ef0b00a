/*
 * Carries the merchant id for a V1 pay call across a parcel. PaymentHelper sends it as
 * X-MERCHANT-ID when it is not null.
 */
package common

import android.os.Parcel
import android.os.Parcelable

/**
 * The merchant's context for a V1 pay call; its merchant id is sent with the call.
 */
class PaymentSdkContext(val merchantId: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The only field, so createFromParcel reads back one string.
        parcel.writeString(merchantId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentSdkContext> {
        override fun createFromParcel(parcel: Parcel) = PaymentSdkContext(parcel.readString())

        override fun newArray(size: Int): Array<PaymentSdkContext?> = arrayOfNulls(size)
    }
}
