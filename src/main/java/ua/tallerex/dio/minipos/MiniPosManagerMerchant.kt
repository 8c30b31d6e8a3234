/*
 * Moves merchant loading onto the IO dispatcher, passing the optional listener straight to
 * loadMerchantInBackground and suspending until it returns.
 */
package ua.tallerex.dio.minipos

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.tallerex.dio.minipos.interfaces.MiniPosMerchantListener

internal suspend fun MiniPosManager.loadMerchant(merchantListener: MiniPosMerchantListener?)
        = withContext(Dispatchers.IO) {
    loadMerchantInBackground(merchantListener)
}
