package ua.tallerex.dio.minipos

import ua.tallerex.dio.minipos.interfaces.MiniPosMerchantListener

/**
 * Loads the merchants for a listener; without a listener there is no one to tell, so nothing is
 * requested.
 */
internal suspend fun MiniPosManager.loadMerchantInBackground(merchantListener: MiniPosMerchantListener?) {
    merchantListener?.let { loadMerchant(it) }
}
