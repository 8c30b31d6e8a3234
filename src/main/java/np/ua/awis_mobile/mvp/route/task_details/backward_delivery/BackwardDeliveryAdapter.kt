/*
 * Renders one RecyclerView row per backward delivery record. A record without a refId becomes a
 * single button that asks the listener to create that delivery. A record with a refId shows its
 * number, sender and recipient details and two print buttons. Every click goes to the optional
 * listener, so rows do nothing when it is null.
 */
package np.ua.awis_mobile.mvp.route.task_details.backward_delivery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_backward_delivey_info.view.*

import np.ua.awis_mobile.R
import np.ua.awis_mobile.storage.model.BackwardDeliveryEw

class BackwardDeliveryAdapter(val list: ArrayList<BackwardDeliveryEw>, val listener: BackwardDeliveryInfoFragment.OnBackwardDeliveryInfoFragmentListener?) : RecyclerView.Adapter<BackwardDeliveryAdapter.CViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder = CViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_backward_delivey_info, parent, false))

    override fun onBindViewHolder(holder: CViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

    inner class CViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: BackwardDeliveryEw) {
            // No backward delivery created yet: offer to create one
            if (data.refId.isNullOrEmpty()) {
                // Both branches set the visibility of the info block and of the button, so a
                // recycled holder never keeps the layout of the other state.
                view.llInfoLayout.visibility = View.GONE
                view.btnCreateBackwardDelivery.visibility = View.VISIBLE
                view.btnCreateBackwardDelivery.text = view.resources.getString(R.string.bd_create_pattern, data.typeDescription)
                // Sends the waybill's ewRefId, since refId is null or empty here, along with the
                // type, so the listener knows what to create.
                view.btnCreateBackwardDelivery.setOnClickListener { listener?.onCreateClick(data.typeId, data.ewRefId, data.typeDescription) }
            } else {
                view.llInfoLayout.visibility = View.VISIBLE
                view.btnCreateBackwardDelivery.visibility = View.GONE
                view.tvNumber.text = data.number
                view.tvSenderFioValue.text = data.senderFio
                view.tvSenderAddressValue.text = data.senderAddress
                view.tvRecipientFioValue.text = data.recipientFio
                view.tvRecipientAddressValue.text = data.recipientAddress

                view.btnPrintEw.setOnClickListener { listener?.onPrintEwClick(data.refId) }
                // Printing marking needs the delivery number and its barcode list, and that list
                // may be null.
                view.btnPrintMarking.setOnClickListener { listener?.onPrintMarkingClick(data.number, data.barcodeList) }
            }
        }
    }
}
