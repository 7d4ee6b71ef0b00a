/*
 * Carries a V1 pay call's token and JSON body across a parcel. PaymentHelper sends the payload as
 * the body and the token in a bearer header.
 */
package com.valdano.intent.sdk.api

import android.os.Parcel
import android.os.Parcelable

/**
 * The V1 pay call: the order's token and the request JSON that is posted to the gateway.
 */
class B2BPGRequest(val token: String?, val payload: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written in the order createFromParcel reads them, and either may be null.
        parcel.writeString(token)
        parcel.writeString(payload)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<B2BPGRequest> {
        override fun createFromParcel(parcel: Parcel) = B2BPGRequest(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<B2BPGRequest?> = arrayOfNulls(size)
    }
}
