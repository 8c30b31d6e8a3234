/*
 * Parses the JSON items with Gson into an array of MenuContext, keeps it in listMenu and publishes
 * that same array to listMenuContext.
 */
package np.ua.awis_mobile.mvp.web_fragments

import com.google.gson.Gson

import np.ua.awis_mobile.storage.model.MenuContext

internal class SetRightMenuRunnable(private val jsi: AwisWebViewModel.JSInterface, private val items: String) : Runnable {
    override fun run() {
        jsi.viewModel.listMenu = Gson().fromJson(items, Array<MenuContext>::class.java)
        jsi.viewModel.listMenuContext.value = jsi.viewModel.listMenu
    }
}
