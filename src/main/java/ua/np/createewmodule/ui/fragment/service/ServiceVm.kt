/*
 * Keeps the offered services and the chosen ones, and derives those not yet chosen. The chosen
 * list is one mutable list changed in place, and the add and remove methods re-set it so observers
 * fire.
 */
package ua.np.createewmodule.ui.fragment.service

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ua.np.createewmodule.data.dictionary.service.AvailableService

class ServiceVm : ViewModel() {
    val availableServiceList = MutableLiveData<List<AvailableService>>()
    val selectedServiceList = MutableLiveData<MutableList<AvailableService>>()

    init {
        // Starts empty, not null, so the !! reads of this list hold.
        this.selectedServiceList.value = arrayListOf()
    }

    fun clearSelectedList()
    {
        // Empties the list without re-setting the value, so observers are not told.
        selectedServiceList.value?.clear()
    }

    fun removeSelectedService(service: AvailableService)
    {
        selectedServiceList.value?.remove(service)
        // Re-set the same list so observers are notified
        selectedServiceList.value = selectedServiceList.value
    }

    fun addSelectedList(service: AvailableService)
    {
        selectedServiceList.value?.add(service)
        // Re-set the same list so observers are notified
        selectedServiceList.value = selectedServiceList.value
    }
    val unselectedServiceList: List<AvailableService>
        get() {
            val list = arrayListOf<AvailableService>()

            // Fails if the available list is unset; for example, [A, B, C] with [B] chosen yields
            // [A, C].
            for (service in availableServiceList.value!!) {
                when (selectedServiceList.value!!.contains(service)) {
                    true -> continue
                    false -> {
                        list.add(service)
                        continue
                    }
                }
            }

            return list
        }
}
