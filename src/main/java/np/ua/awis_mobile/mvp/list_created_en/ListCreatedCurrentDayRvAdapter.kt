/*
 * Shows one row per CreatedEnCurrentDay entry and passes row taps to an OnItemsClickListener.
 * onCreateViewHolder inflates the row layout, CreatedEnViewHolder looks up its views once, and
 * onBindViewHolder fills them from the item at that position. The row's four clickable views each
 * hand the bound item to a different listener callback. Which RfT controls are visible depends on
 * two flags: isBackwardDelivery and isRfTEmpty.
 */
package np.ua.awis_mobile.mvp.list_created_en

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import np.ua.awis_mobile.R
import np.ua.awis_mobile.network.model.CreatedEnCurrentDay

/**
 * The list is used as passed in, and position indexes it directly.
 */
class ListCreatedCurrentDayRvAdapter(
    private val listCreatedEnCurrentDay: ArrayList<CreatedEnCurrentDay>,
    val listener: OnItemsClickListener
) : RecyclerView.Adapter<ListCreatedCurrentDayRvAdapter.CreatedEnViewHolder>() {

    /**
     * Each callback receives the item bound to the row whose view was tapped.
     */
    interface OnItemsClickListener {
        fun onItemClick(value: CreatedEnCurrentDay)
        fun onCreateRfTClick(value: CreatedEnCurrentDay)
        fun onAddToRfTClick(value: CreatedEnCurrentDay)
        fun onEwRemoveFromRfT(value: CreatedEnCurrentDay)
    }

    /**
     * Views are looked up once per holder, not on every bind.
     */
    open class CreatedEnViewHolder(mainItemView: View) : RecyclerView.ViewHolder(mainItemView) {
        val tvBackwardDelivery: TextView = mainItemView.findViewById(R.id.tvBackwardDelivery)
        val tvAddress: TextView = mainItemView.findViewById(R.id.tvAddress)
        val tvDateTime: TextView = mainItemView.findViewById(R.id.tvDateTime)
        val tvNumber: TextView = mainItemView.findViewById(R.id.tvNumber)
        val mainItem: View = mainItemView.findViewById<LinearLayout>(R.id.mainItem)
        val removeFromRfT: View = mainItemView.findViewById<AppCompatButton>(R.id.removeEwFromRfT)
        val createRfT: View = mainItemView.findViewById<AppCompatButton>(R.id.addEwToNewRfT)
        val addToRfT: View = mainItemView.findViewById<AppCompatButton>(R.id.addEwToExistedRfT)
        val tvRfT: TextView = mainItemView.findViewById(R.id.tvRfT)
        val rftLayout: View = mainItemView.findViewById<LinearLayout>(R.id.rftLayout)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreatedEnViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_created_en_current_day, parent, false)
        return CreatedEnViewHolder(
            view
        )
    }

    override fun getItemCount(): Int = listCreatedEnCurrentDay.size

    /**
     * Listeners are set again on every bind, so a recycled holder forwards its current item and
     * not the one it showed before.
     */
    override fun onBindViewHolder(holder: CreatedEnViewHolder, position: Int) {
        val item = listCreatedEnCurrentDay[position]

        with(holder) {
            tvAddress.text = item.Address
            tvDateTime.text = item.DateTime
            tvNumber.text = item.Number

            mainItem.setOnClickListener {
                listener.onItemClick(item)
            }

            createRfT.setOnClickListener {
                listener.onCreateRfTClick(item)
            }

            addToRfT.setOnClickListener {
                listener.onAddToRfTClick(item)
            }

            removeFromRfT.setOnClickListener {
                listener.onEwRemoveFromRfT(item)
            }

            if (item.isBackwardDelivery) {
                tvBackwardDelivery.visibility = View.VISIBLE
            } else {
                tvBackwardDelivery.visibility = View.GONE
            }

            // There are three cases. For a backward delivery, all RfT controls are hidden.
            // Otherwise, an empty RfT shows the create and add buttons, and a filled one shows its
            // number instead. Each branch sets all three views so a recycled row keeps none of its
            // earlier state.
            if (item.isBackwardDelivery) {
                holder.rftLayout.visibility = View.GONE
                holder.createRfT.visibility = View.GONE
                holder.addToRfT.visibility = View.GONE
            } else {
                if (item.isRfTEmpty) {
                    holder.rftLayout.visibility = View.GONE
                    holder.createRfT.visibility = View.VISIBLE
                    holder.addToRfT.visibility = View.VISIBLE
                } else {
                    // tvRfT is written only here; in the other branches rftLayout is gone, so any
                    // older text stays hidden.
                    holder.tvRfT.text = item.DocumentRequestForTransportationNumber
                    holder.rftLayout.visibility = View.VISIBLE
                    holder.createRfT.visibility = View.GONE
                    holder.addToRfT.visibility = View.GONE
                }
            }
        }
    }
}
