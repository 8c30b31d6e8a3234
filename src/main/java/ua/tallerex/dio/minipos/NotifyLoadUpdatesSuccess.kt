package ua.tallerex.dio.minipos

import ua.tallerex.dio.minipos.interfaces.MiniPosUpdateListener

/**
 * Уведомляет [MiniPosUpdateListener.onSuccessLoadUpdates]. No-op если listener не установлен.
 */
internal suspend fun MiniPosManager.notifyLoadUpdatesSuccess() {
    // The callback runs on the caller's dispatcher and is not switched to Main.
    miniPosUpdateListener?.onSuccessLoadUpdates()
}
