/*
 * Describes one photo slot: its title, its type reference id, and whether it uses a photo frame or
 * is mandatory. It also holds mutable state for the chosen image's Uri, its upload status and its
 * file size. Fields are parcelled in constructor order and read back in that same order.
 */
package np.ua.awis_mobile.mvp.np_validate.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class VdPhoto(
    val title: String,
    val typeRefId: String,
    var uri: Uri?,
    var uploaded: Boolean,
    val usePhotoFrame: Boolean,
    val isMandatory: Boolean,
    var fileSize: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(typeRefId)
        // The Uri may be null; writeParcelable records the null, so readParcelable returns null
        // for it.
        parcel.writeParcelable(uri, flags)
        parcel.writeInt(if (uploaded) 1 else 0)
        parcel.writeInt(if (usePhotoFrame) 1 else 0)
        parcel.writeInt(if (isMandatory) 1 else 0)
        parcel.writeLong(fileSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VdPhoto> {
        override fun createFromParcel(parcel: Parcel): VdPhoto {
            return VdPhoto(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable<Uri>(VdPhoto::class.java.classLoader),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<VdPhoto?> {
            return arrayOfNulls(size)
        }
    }
}
