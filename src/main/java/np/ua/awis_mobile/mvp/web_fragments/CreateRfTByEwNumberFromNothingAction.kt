/*
 * Rx action that takes the RfT creation result and passes it, together with the waybill number, to
 * a runnable that runs 1500 ms later.
 */
package np.ua.awis_mobile.mvp.web_fragments

import np.ua.awis_mobile.network.model.create_ew.CreateRfTResult

import rx.functions.Action1

internal class CreateRfTByEwNumberFromNothingAction(val viewModel: AwisWebViewModel, val number: String) : Action1<CreateRfTResult> {
    override fun call(t: CreateRfTResult?) {
        viewModel.handler.postDelayed(CreateRfTByEwNumberFromNothingRunnable(this, t), 1500L)
    }
}
