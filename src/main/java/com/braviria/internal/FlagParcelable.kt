/*
 * Parcelable holding a single boolean flag, which starts as false.
 */
package com.braviria.internal

import android.os.Parcel
import android.os.Parcelable

public class FlagParcelable() : Parcelable {

    public var enabled: Boolean = false

    public constructor(parcel: Parcel) : this() {
        // Decoding mirrors writeToParcel: one byte, where any nonzero value means true.
        enabled = parcel.readByte() != 0.toByte()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (enabled) 1 else 0)
    }

    public companion object CREATOR : Parcelable.Creator<FlagParcelable> {
        /**
         * createFromParcel must read in the same order writeToParcel wrote.
         */
        override fun createFromParcel(parcel: Parcel) = FlagParcelable(parcel)

        override fun newArray(size: Int): Array<FlagParcelable?> = arrayOfNulls(size)
    }
}
