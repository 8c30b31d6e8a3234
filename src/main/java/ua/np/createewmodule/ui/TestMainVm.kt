/*
 * Holds the editText content as LiveData that survives configuration changes.
 */
package ua.np.createewmodule.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TestMainVm : ViewModel(){

    val textValue = MutableLiveData<String>()

}
