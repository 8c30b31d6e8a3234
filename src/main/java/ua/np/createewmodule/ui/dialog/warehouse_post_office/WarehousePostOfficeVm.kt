/*
 * Fetches the warehouses of the chosen settlement that match the typed text. It keeps only those
 * whose isWarehouseAddress matches isWarehouseSearch and publishes them through updateListValue.
 * The dialog sets settlement and isWarehouseSearch, and its DI injection supplies apiHelper before
 * any search runs.
 */
package ua.np.createewmodule.ui.dialog.warehouse_post_office

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ua.np.createewmodule.base.BaseCreateEwVm
import ua.np.createewmodule.data.dictionary.address.Warehouse
import ua.np.createewmodule.network.CreateEwApiHelper

class WarehousePostOfficeVm: BaseCreateEwVm<Warehouse>() {

    @Inject
    protected lateinit var apiHelper: CreateEwApiHelper
    var isWarehouseSearch: Boolean = false
    lateinit var settlement: String
    private val warehouseList: MutableList<Warehouse> = mutableListOf()
    private var searchDisposable: Disposable? = null

    override fun searchAction(text: String) {
        // Cancels the previous request, so a slower older response cannot overwrite the results
        // for newer text.
        searchDisposable?.dispose()
        searchDisposable = apiHelper.getAllWarehouses(settlement, text).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(Consumer { list ->
                    warehouseList.clear()
                    list.forEach {
                        if(isWarehouseSearch) {
                            // Warehouse search keeps items with isWarehouseAddress true, and
                            // post-office search keeps the rest.
                            if(it.isWarehouseAddress)
                                warehouseList.add(it)
                        } else {
                            if(!it.isWarehouseAddress)
                                warehouseList.add(it)
                        }
                    }
                    updateListValue(warehouseList)
                },
                Consumer { t -> updateListValue(null) })
    }

    override fun getMinSearchedLength(): Int {
        return 0
    }
}
