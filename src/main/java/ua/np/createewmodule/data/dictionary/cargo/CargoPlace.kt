package ua.np.createewmodule.data.dictionary.cargo

import android.os.Parcelable
import java.text.DecimalFormat
import kotlin.math.pow
import kotlinx.android.parcel.Parcelize
import ua.np.createewmodule.Utils

/**
 * Cargo place [CargoPlace] holds the dimensions, declared cost, actual weight and description of a place
 * and calculates its volumetric weight.
 */
@Parcelize data class CargoPlace(
        var width: String = "",
        var length: String = "",
        var height: String = "",
        var describedCost: String = "",
        var weightReal: String = "",
        var description: String = ""): Parcelable {

    val volumetricWeight: Double
        get() {
            val w = Utils.parseStringToDouble(width) ?: 0.0
            val h = Utils.parseStringToDouble(length) ?: 0.0
            val d = Utils.parseStringToDouble(height) ?: 0.0
            val volumetricValue: Double = w*h*d/VOLUMETRIC_VALUE
            // A zero, negative or unparseable dimension gives 0.0 rather than the 0.01 floor.
            if (!(w > 0 && h > 0 && d > 0)) {
                return 0.0
            }
            // Positive dimensions never give less than 0.01, e.g. 10×10×0.3/4000 = 0.0075 becomes
            // 0.01.
            return if (volumetricValue < 0.01) 0.01 else volumetricValue
        }

    /**
     * String value of the volumetric weight rounded to two decimal digits.
     * @return String - the string representation of volumetric weight.
     */
    val volumetricWeightParsed: String get() {
        // Trailing zeros are dropped, so 6.0 prints as "6".
        val df = DecimalFormat("###.##")
        return df.format(volumetricWeight)
    }

    companion object {
        private const val VOLUMETRIC_VALUE = 4000.0

        /** Edge length of a cube holding one seat's share of the given volumetric weight. */
        fun getVolumetricOneSize(volumetricWeight: Double, seatsAmount: Int): Double {
            // Inverts width×length×height/4000 for a cube: weight 2 on one seat gives the cube
            // root of 8000, which is 20. Zero seats yields infinity.
            return (volumetricWeight / seatsAmount).pow(1.0/3.0) * VOLUMETRIC_VALUE.pow(1.0/3.0)
        }

        @JvmStatic fun getVolumetricWeight(width: Double, length: Double, height: Double): Double {
            val weight = width*length*height/VOLUMETRIC_VALUE
            if (!(width > 0 && length > 0 && height > 0))
                return 0.0
            return if (weight < 0.01) 0.01 else weight
        }
    }
}
