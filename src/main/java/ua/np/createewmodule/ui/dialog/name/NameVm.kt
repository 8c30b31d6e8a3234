/*
 * Loads a comma-separated list of names from an app asset and filters it by case-insensitive
 * prefix for the name dialog.
 */
package ua.np.createewmodule.ui.dialog.name

import android.content.res.AssetManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import javax.inject.Inject
import ua.np.createewmodule.base.BaseCreateEwVm

class NameVm : BaseCreateEwVm<String>() {

    @Inject
    lateinit var assetManager: AssetManager

    var isName = false
    private var namesList: MutableList<String> = ArrayList()
    private val selectedNamesList: MutableList<String> = ArrayList()

    /**
     * Only the first line is read, so "Anna,Andriy,Olha" gives three entries. On an IOException
     * the trace is printed and namesList stays empty, so searches return nothing.
     */
    fun initValues() {
        try {
            val fileName = if (isName) "names.txt" else "middlenames.txt"
            val `is`: InputStream = assetManager.open(fileName)
            val reader = BufferedReader(InputStreamReader(`is`))
            val line = reader.readLine()
            if (line != null) {
                namesList = line.split(",".toRegex()).toMutableList()
            }
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun getRequestTime(): Long {
        return 250
    }

    override fun searchAction(text: String) {
        selectedNamesList.clear()
        for (name in namesList) {
            // Empty text matches every entry, since any string starts with an empty one. The text
            // "an" matches Anna and Andriy.
            if (name.toLowerCase().startsWith(text.toLowerCase())) {
                selectedNamesList.add(name)
            }
        }
        dataList.value = selectedNamesList
    }
}
