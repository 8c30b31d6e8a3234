package ua.np.createewmodule.data.ew_info

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import ua.np.createewmodule.data.dictionary.cargo.CargoType

/**
 * Cargo description handed to the wizard: totals that are split evenly over seatsAmount places.
 */
@Parcelize data class DescriptionInfo(
        val cargoType: CargoType?,
        val seatsAmount: Int?,
        val volumetricWeight: Double?,
        val cost: Double?,
        val realWeight: Double?,
        val cargoDescription: String?): Parcelable
