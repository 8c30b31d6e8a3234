/*
 * Rx action that, for any reference result, schedules DoRequestRunnable 1500 ms later on the view
 * model's handler.
 */
package np.ua.awis_mobile.mvp.web_fragments

import np.ua.awis_mobile.network.model.model_util.Ref

import rx.functions.Action1

internal class DoRequestAction(val viewModel: AwisWebViewModel) : Action1<Ref> {
    override fun call(t: Ref?) {
        viewModel.handler.postDelayed(DoRequestRunnable(this), 1500L)
    }
}
