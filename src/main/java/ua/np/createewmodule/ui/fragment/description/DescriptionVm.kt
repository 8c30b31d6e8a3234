/*
 * Holds the cargo description form state: the cargo places as observable LiveData and three text
 * totals. setCargoPlaceList splits the DescriptionInfo totals evenly into seatsAmount places.
 * calculateSum adds the places back into the weight and cost totals. addEmptyCargoPlace and
 * removeCargoPlace edit the list in place and then reassign it so that observers are notified.
 */
package ua.np.createewmodule.ui.fragment.description

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.text.DecimalFormat
import ua.np.createewmodule.Utils
import ua.np.createewmodule.data.dictionary.cargo.CargoPlace
import ua.np.createewmodule.data.dictionary.cargo.CargoType
import ua.np.createewmodule.data.ew_info.DescriptionInfo

class DescriptionVm : ViewModel() {
    var descriptionInfo: DescriptionInfo? = null
    val cargoType: MutableLiveData<CargoType> = MutableLiveData()
    val cargoPlaceList: MutableLiveData<MutableList<CargoPlace>> = MutableLiveData()
    var factualWeightSum: String= ""
    var volumetricWeightSum: String= ""
    var costSum: String = ""

    init {
        // Starting with a non-null empty list lets calculateSum's !! and the add and remove calls
        // work before setCargoPlaceList runs.
        cargoPlaceList.value = arrayListOf()
    }

    // The sums are updated only if every cargo place has valid values
    fun calculateSum() {
        var factualWeight = 0.0
        var volumetricWeight = 0.0
        var cost = 0.0
        cargoPlaceList.value!!.forEach {
            if(Utils.parseStringToDouble(it.weightReal) == null || it.volumetricWeight == 0.toDouble() || Utils.parseStringToDouble(it.describedCost) == null)
                // Returning here leaves all three sums at their previous values. A weightReal of
                // "abc" or a volumetricWeight of 0 in any place blocks the update.
                return
            factualWeight += Utils.parseStringToDouble(it.weightReal)!!
            volumetricWeight += it.volumetricWeight
            cost += Utils.parseStringToDouble(it.describedCost)!!
        }
        // With an empty list the loop adds nothing, so each sum becomes "0.0".
        factualWeightSum = factualWeight.toString()
        volumetricWeightSum = volumetricWeight.toString()
        costSum = cost.toString()
    }

    fun addEmptyCargoPlace() {
        cargoPlaceList.value?.add(CargoPlace())
        // Mutating the list in place does not notify observers, so the same list is assigned again
        // to trigger them.
        cargoPlaceList.value = cargoPlaceList.value
    }

    fun removeCargoPlace(cargoPlace: CargoPlace) {
        // Removes the first element that equals cargoPlace. If there is no match, the list is
        // unchanged but observers are still notified.
        cargoPlaceList.value?.remove(cargoPlace)
        cargoPlaceList.value = cargoPlaceList.value
    }

    fun setCargoPlaceList() {
        val cargoPlaceList: MutableList<CargoPlace> = mutableListOf()
        // Every !! here requires descriptionInfo and its fields to be set before this call.
        val volumetricWeightOne = CargoPlace.getVolumetricOneSize(descriptionInfo!!.volumetricWeight!!, descriptionInfo!!.seatsAmount!!)
        val costOne = descriptionInfo!!.cost!!.div(descriptionInfo!!.seatsAmount!!)
        val factualWeightOne = descriptionInfo!!.realWeight!!.div(descriptionInfo!!.seatsAmount!!)
        for(it in 0 until descriptionInfo!!.seatsAmount!!) {
            // The pattern keeps at most two decimals, so 33.3333 becomes "33.33" and 2.0 becomes
            // "2". It uses the default locale's decimal separator.
            cargoPlaceList.add(CargoPlace(DecimalFormat("###.##").format(volumetricWeightOne),
                    DecimalFormat("###.##").format(volumetricWeightOne),
                    DecimalFormat("###.##").format(volumetricWeightOne),
                    DecimalFormat("###.##").format(costOne),
                    DecimalFormat("###.##").format(factualWeightOne),
                    descriptionInfo!!.cargoDescription!!))
        }

        // The list is assigned once after it is fully built, so observers get a single update.
        this.cargoPlaceList.value = cargoPlaceList
    }
}
