/*
 * Parcels the V2 request's token, payment mode JSON, mode type and headers for B2bPgV2Api.call.
 */
package request

import android.os.Parcel
import android.os.Parcelable

/**
 * What B2bPgActivity's V2 flow sends to the gateway's pay API.
 */
class B2bPgV2RequestInternal(
    val token: String,
    val paymentModeJson: String,
    val paymentModeType: String,
    val headers: Map<String, String>?,
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(paymentModeJson)
        parcel.writeString(paymentModeType)
        // writeMap accepts null, and readHashMap returns null for it, so absent headers stay
        // absent.
        parcel.writeMap(headers)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<B2bPgV2RequestInternal> {
        /**
         * Null strings read back as empty strings, so no field is null. An empty paymentModeJson
         * later becomes {} in B2bPgV2Api.call.
         */
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        override fun createFromParcel(parcel: Parcel) = B2bPgV2RequestInternal(
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readHashMap(B2bPgV2RequestInternal::class.java.classLoader) as Map<String, String>?,
        )

        override fun newArray(size: Int): Array<B2bPgV2RequestInternal?> = arrayOfNulls(size)
    }
}
