/*
 * Carries one int result code across Parcel boundaries. The Parcel constructor and writeToParcel
 * must each handle exactly one int in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.oplus.signal.export

import android.os.Parcel
import android.os.Parcelable

class ResponseWrap(var code: Int = 0) : Parcelable {

    constructor(parcel: Parcel) : this() {
        code = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "ResponseWrap(code: $code)"

    companion object CREATOR : Parcelable.Creator<ResponseWrap> {
        override fun createFromParcel(parcel: Parcel): ResponseWrap = ResponseWrap(parcel)

        override fun newArray(size: Int): Array<ResponseWrap?> = arrayOfNulls(size)
    }
}
