package ua.tallerex.dio.minipos

import ua.tallerex.dio.minipos.interfaces.MiniPosUpdateListener

/**
 * Уведомляет [MiniPosUpdateListener.onErrorLoadUpdates]. No-op если listener не установлен.
 */
internal suspend fun MiniPosManager.notifyLoadUpdatesError() {
    // The callback runs on the current dispatcher without switching to Main.
    miniPosUpdateListener?.onErrorLoadUpdates()
}
