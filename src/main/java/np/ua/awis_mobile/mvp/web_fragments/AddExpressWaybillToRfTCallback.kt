/*
 * Rx action that, whenever a reference result arrives, waits 1500 ms on the view model's handler
 * and then reports success.
 */
package np.ua.awis_mobile.mvp.web_fragments

import np.ua.awis_mobile.network.model.model_util.Ref

import rx.functions.Action1

internal class AddExpressWaybillToRfTCallback(val viewModel: AwisWebViewModel, val number: String) : Action1<Ref> {
    override fun call(t: Ref?) {
        viewModel.handler.postDelayed(AddExpressWaybillToRfTRunnable(this), 1500L)
    }
}
