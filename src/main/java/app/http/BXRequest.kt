/*
 * Holds one request's address, method, parameters, headers and retry counters, and flattens it
 * into a Parcel so it can pass between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, because a Parcel stores
 * values without names.
 */
package app.http

import android.os.Parcel
import android.os.Parcelable

/**
 * One request for exec / IHttp.callHttp. An empty url takes the address from the cached list of
 * urlTypeName ("main"); paramMap["ac"] names the action; reqFlag bits are read by fetchReqFlag.
 */
class BXRequest(
    var url: String = "",
    var subUrl: String = "",
    var urlTypeName: String = "main",
    var method: String = "POST",
    var paramMap: HashMap<String, String>? = null,
    var headerMap: HashMap<String, String> = HashMap(),
    var tag: String = "",
    var reqFlag: Int = 0,
    var obj: String? = null,
    var currTryCount: Int = 0,
    var tryCount: Int = 3
) : Parcelable {

    /**
     * Writes the eleven fields in declaration order, with both maps written as Serializable
     * objects. A new field must be written here and read at the same position in createFromParcel,
     * or every later field is read shifted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(subUrl)
        dest.writeString(urlTypeName)
        dest.writeString(method)
        dest.writeSerializable(paramMap)
        dest.writeSerializable(headerMap)
        dest.writeString(tag)
        dest.writeInt(reqFlag)
        dest.writeString(obj)
        dest.writeInt(currTryCount)
        dest.writeInt(tryCount)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BXRequest> {
            // The casts are unchecked because readSerializable returns a plain Serializable. A
            // string read back as null falls back to "", except obj, which stays nullable.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): BXRequest = BXRequest(
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readSerializable() as HashMap<String, String>?,
                source.readSerializable() as HashMap<String, String>,
                source.readString() ?: "",
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readInt()
            )

            override fun newArray(size: Int): Array<BXRequest?> = arrayOfNulls(size)
        }
    }
}
