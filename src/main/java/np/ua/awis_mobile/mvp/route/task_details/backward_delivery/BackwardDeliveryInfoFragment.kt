/*
 * Shows the backward deliveries of one task and forwards row clicks to the host activity.
 * newInstance puts an input list and a task id into the arguments. onViewCreated reads them,
 * injects the view model and hands both over before the first load. While loading, the progress
 * bar is shown. An error swaps it for a retry layout whose button loads again, and completion
 * builds a fresh adapter from the view model's backward delivery list.
 */
package np.ua.awis_mobile.mvp.route.task_details.backward_delivery

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_backward_delivery_info.*

import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.di.component.DaggerEventsComponent
import np.ua.awis_mobile.di.module.DbModule
import np.ua.awis_mobile.network.model.document.express_waybill.barcodes.Barcode

class BackwardDeliveryInfoFragment : Fragment(R.layout.fragment_backward_delivery_info) {

    interface OnBackwardDeliveryInfoFragmentListener {
        fun onCreateClick(typeId: String, refId: String, description: String)
        fun onPrintEwClick(refId: String)
        fun onPrintMarkingClick(ewNumber: String, list: ArrayList<Barcode>?)
    }

    private lateinit var app: Application
    private lateinit var viewModel: BackwardDeliveryInfoVm
    private var listener: OnBackwardDeliveryInfoFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener interface, otherwise this cast throws.
        listener = requireActivity() as OnBackwardDeliveryInfoFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are expected to come from newInstance, because without the list this cast to a
        // non-null type throws.
        val list = arguments?.getParcelableArrayList<BackwardDeliveryInfoData>(BD_INFO_LIST) as ArrayList<BackwardDeliveryInfoData>
        val taskId = arguments?.getString(TASK_ID) ?: ""
        app = requireActivity().application as Application

        // Must run before the assignments below, since viewModel is lateinit and is only set
        // inside initDi.
        initDi()

        viewModel.bdInfoList = list
        viewModel.taskId = taskId

        btnReload.setOnClickListener { startLoading() }

        // These observers are tied to viewLifecycleOwner, so they stop with the view rather than
        // with the fragment.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            progressBar.visibility = View.GONE
            llErrorLayout.visibility = View.VISIBLE
        })
        viewModel.loadingComplete.observe(viewLifecycleOwner, Observer { initAdapter() })

        startLoading()
    }

    private fun initDi() {
        viewModel = ViewModelProviders.of(this)[BackwardDeliveryInfoVm::class.java]
        DaggerEventsComponent.builder()
                .appComponent(app.appComponent)
                .dbModule(DbModule())
                .build()
                .inject(viewModel)
    }

    /**
     * Resets to the progress state first, hiding any earlier error before the request is repeated.
     */
    private fun startLoading() {
        llErrorLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        viewModel.getEws()
    }

    private fun initAdapter() {
        progressBar.visibility = View.GONE
        // A new adapter is built on each completion, and with a null listener its buttons do
        // nothing.
        recyclerView.adapter = BackwardDeliveryAdapter(viewModel.backwardDeliveryEwList, listener)
    }

    companion object {
        private const val BD_INFO_LIST = "BD_INFO_LIST"
        private const val TASK_ID = "TASK_ID"

        @JvmStatic
        fun newInstance(refIdToTypeList: ArrayList<BackwardDeliveryInfoData>, taskId: String) = BackwardDeliveryInfoFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(BD_INFO_LIST, refIdToTypeList)
                putString(TASK_ID, taskId)
            }
        }
    }
}
