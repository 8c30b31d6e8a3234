package ua.np.createewmodule.data.dictionary.cargo

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Model class CargoType is used to store details about the type of cargo.
 */
@Parcelize data class CargoType(val type: String, val description: String): Parcelable
