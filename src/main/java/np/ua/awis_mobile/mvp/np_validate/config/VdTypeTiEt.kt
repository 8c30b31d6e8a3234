/*
 * Groups a string type with one TextInputLayout view and one AppCompatEditText view, holding
 * references to both.
 */
package np.ua.awis_mobile.mvp.np_validate.config

import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout

data class VdTypeTiEt(
    val type: String,
    val ti: TextInputLayout,
    val et: AppCompatEditText
)
