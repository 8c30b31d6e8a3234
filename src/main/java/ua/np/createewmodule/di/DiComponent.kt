/*
 * Dagger component built from NetworkModule alone; the activity and view models listed here call
 * the matching inject overload with themselves, and their injected members are then filled from
 * that module's providers.
 */
package ua.np.createewmodule.di

import dagger.Component

import ua.np.createewmodule.ui.TestMainActivity
import ua.np.createewmodule.ui.activity.CreateEwVm
import ua.np.createewmodule.ui.dialog.city.CityVm
import ua.np.createewmodule.ui.dialog.counter_party.CounterPartyVm
import ua.np.createewmodule.ui.dialog.name.NameVm
import ua.np.createewmodule.ui.dialog.street.StreetVm
import ua.np.createewmodule.ui.dialog.warehouse_post_office.WarehousePostOfficeVm
import ua.np.createewmodule.ui.fragment.sender_recipient.SenderRecipientVm

@Component(modules = [NetworkModule::class])
interface DiComponent {

    fun inject(target: TestMainActivity)

    /**
     * Each of these view model types gets its members through the component, so a new type needs
     * its own overload here.
     */
    fun inject(target: CreateEwVm)
    fun inject(target: CityVm)
    fun inject(target: CounterPartyVm)
    fun inject(target: NameVm)
    fun inject(target: StreetVm)
    fun inject(target: WarehousePostOfficeVm)
    fun inject(target: SenderRecipientVm)
}
