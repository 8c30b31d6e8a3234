/*
 * Base fragment giving subclasses a Handler and requiring validate, setFields and checkNextStep
 * implementations.
 */
package ua.np.createewmodule.base

import android.os.Handler
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    protected val handler = Handler()

    abstract fun validate(): Boolean
    abstract fun setFields()
    abstract fun checkNextStep()
}
