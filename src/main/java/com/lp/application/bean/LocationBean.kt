/*
 * Holds a location as six strings and lets Android pass it between components as a Parcelable. The
 * parcel constructor must read the fields in the same order that writeToParcel writes them, so the
 * two must change together.
 */
package com.lp.application.bean

import android.os.Parcel
import android.os.Parcelable

data class LocationBean(
    var province: String = "",
    var full_name: String = "",
    var lat: String = "0",
    var lng: String = "0",
    var pid: String = "",
    var id: String = ""
) : Parcelable {
    /**
     * Each read uses !!, so a null string in the parcel throws instead of becoming empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // If dest is null, nothing is written and no error is raised.
        dest?.writeString(province)
        dest?.writeString(full_name)
        dest?.writeString(lat)
        dest?.writeString(lng)
        dest?.writeString(pid)
        dest?.writeString(id)
    }

    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<LocationBean> {
        override fun createFromParcel(parcel: Parcel) = LocationBean(parcel)

        override fun newArray(size: Int) = arrayOfNulls<LocationBean>(size)
    }

}
