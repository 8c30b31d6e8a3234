/*
 * @Parcelize generates the Parcelable code, so this type, name and reference triple fits into a
 * Bundle.
 */
package np.ua.awis_mobile.mvp.np_validate.config

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VdType(
    val type: VdConfigs.DocumentType,
    val name: String,
    val ref: String
) : Parcelable
