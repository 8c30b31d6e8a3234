/*
 * Collects bus events from eventBroadcastChannel on the main dispatcher and turns each one into
 * callbacks on the manager's listeners. A successful pinpad init either starts a transaction or,
 * while checkPinpadVersionUpdates is set, reports onStartApp instead. Restart, finish and message
 * events set the interface text and MiniPosState through miniPosTransactionListener. Response
 * errors go to miniPosServiceErrorListener. Events are handled one at a time, and the calling
 * coroutine stays suspended for as long as the flow runs.
 */
package ua.tallerex.dio.minipos

import android.text.TextUtils
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import ua.tallerex.dio.minipos.events.BusEventType
import ua.tallerex.dio.minipos.interfaces.MiniPosState
import ua.tallerex.dio.minipos.models.MessageTransaction
import ua.tallerex.dio.minipos.models.Transaction
import ua.tallerex.dio.minipos.net.Result
import ua.tallerex.dio.minipos.pinpad.PinpadManager

/**
 * Listener callbacks therefore run on the main thread. Pinpad exception and init-fail events are
 * only logged, and other event types are ignored.
 */
internal suspend fun MiniPosManager.observeEventBroadcast() = withContext(Dispatchers.Main) {
    eventBroadcastChannel.asFlow().collect { event ->
        when (event.event) {

            // Пинпад бросил ошибку
            BusEventType.T_PINPAD_EXCEPTION -> {
                Log.d("MiniPosManager", "onEventMainThread PINPAD_EXCEPTION:")
            }

            // Пинпад поадключился
            BusEventType.T_PINPAD_INIT_SUCCESS -> {
                Log.d("MiniPosManager", "onEventMainThread PINPAD_INIT_SUCCESS:")
                // Если запущено обновление пинпада то не стартуем транзакцию
                if (!checkPinpadVersionUpdates) {
                    startTransaction()
                } else {
                    miniPosUpdateListener?.onStartApp()
                }
            }

            // Пинпад бросил ошибку
            BusEventType.T_PINPAD_INIT_FAIL -> {
                Log.d("MiniPosManager", "onEventMainThread PINPAD_INIT_FAIL:")
            }

            BusEventType.T_TRANSACTION_RESTART -> {
                Log.d("MiniPosManager", "onEventMainThread TRANSACTION_RESTART:")
                miniPosTransactionListener?.onUpdateUserInterface(context.getString(R.string.transaction_chip_detected))
                miniPosTransactionListener?.onStateChanged(MiniPosState.CHIP_REQUEST)
                PinpadManager.instance().beepAttention()
                // The 1.5 s pause keeps the chip-request prompt and beep in place before the
                // transaction restarts. Because the delay suspends, it also holds back the next
                // event in this collector.
                delay(1500)
                startTransaction()
            }

            BusEventType.T_TRANSACTION_FINISH -> {
                Log.d("MiniPosManager", "onEventMainThread TRANSACTION_FINISH")

                val transaction: Transaction = event.data as Transaction
                val message: String
                // A result of 0x0800 takes the early success path. It reports COMPLETED, and it
                // calls onTransactionFinish only when transactionData exists.
                if (transaction.transactionResult == 0x0800) {
                    Log.d("MiniPosManager", "onEventMainThread FINISH TRANSACTION SUCCESS")
                    miniPosTransactionListener?.onUpdateUserInterface(
                        context.getString(
                            R.string.transaction_success
                        )
                    )
                    miniPosTransactionListener?.onStateChanged(MiniPosState.COMPLETED)
                    if (transaction.transactionData != null)
                        miniPosTransactionListener?.onTransactionFinish(transaction)
                    // Ends only this event's handling; the collection goes on with the next event.
                    return@collect
                }
                // The server's user_message is appended only for non-reversed transactions that
                // carry data. For example, a reversed transaction shows just the cancel text.
                message = if ((transaction.transactionData == null) || transaction.isReversed) {
                    ""
                } else {
                    transaction.transactionData?.user_message ?: ""
                }
                // Otherwise, success needs data, a result equal to OK ignoring case, and no
                // reversal. Anything else, including missing data, is shown as an ALERT with the
                // cancel text.
                if (transaction.transactionData != null && transaction.transactionData?.result?.uppercase() == "OK"
                    && !transaction.isReversed
                ) {
                    miniPosTransactionListener?.onUpdateUserInterface(
                        context.getString(R.string.transaction_success)
                    )
                    miniPosTransactionListener?.onStateChanged(MiniPosState.COMPLETED)
                } else {
                    miniPosTransactionListener?.onUpdateUserInterface(
                        (context.getString(R.string.transaction_cancel) +
                                if (!TextUtils.isEmpty(message)) {
                                    message
                                } else {
                                    ""
                                })
                    )
                    miniPosTransactionListener?.onStateChanged(MiniPosState.ALERT)
                }
                // Unlike the 0x0800 path, this call is made even when transactionData is null.
                miniPosTransactionListener?.onTransactionFinish(transaction)
            }

            BusEventType.T_TRANSACTION_MESSAGE -> {
                val transactionMessage: MessageTransaction = event.data as MessageTransaction
                miniPosTransactionListener?.onUpdateUserInterface(transactionMessage.message)
                // The message id is mapped to a state by getStateFromMessage, and the text is sent
                // before the state.
                val state = getStateFromMessage(transactionMessage.id)
                miniPosTransactionListener?.onStateChanged(state)
            }

            BusEventType.T_RESPONSE_ERROR -> {
                val responseError = event.data as Result<*>
                Log.d("MiniPosManager", "RESPONSE_ERROR: code=" + responseError.error?.code + " " + responseError.error?.message + "\n" +
                        "miniPosServiceErrorListener = ${miniPosServiceErrorListener}")
                if (miniPosServiceErrorListener != null) {
                    // A 401 code is reported through onUnauthorized, and any other code sends the
                    // error message to onError. With no listener set, the error is only logged.
                    if (responseError.error?.code == 401) {
                        miniPosServiceErrorListener?.onUnauthorized()
                    } else {
                        miniPosServiceErrorListener?.onError(responseError.error!!.message)
                    }
                }
            }

            else -> {
            }
        }
    }
}
