/*
 * Shows a searchable list of either warehouses or post offices in one settlement and hands the
 * tapped Warehouse to the caller's listener. showDialog puts the settlement and the
 * warehouse/post-office flag into the arguments. onCreate injects the Vm and reads them back, and
 * onCreateDialog copies them into WarehousePostOfficeVm. The inner adapter draws its rows from the
 * Vm's dataList, and a tap on a row reports that item and dismisses the dialog.
 */
package ua.np.createewmodule.ui.dialog.warehouse_post_office

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import ua.np.createewmodule.R
import ua.np.createewmodule.base.BaseCreateEwDialog
import ua.np.createewmodule.base.BaseCreateEwVm
import ua.np.createewmodule.data.dictionary.address.Warehouse
import ua.np.createewmodule.databinding.CeRowWarehousePostOfficeBinding
import ua.np.createewmodule.di.DiHelper

class WarehousePostOfficeDialog : BaseCreateEwDialog<Warehouse>() {

    /**
     * True picks warehouse rows and the warehouse title, false picks post offices and the
     * post-office title.
     */
    private var isWarehouseSearch: Boolean = false
    /**
     * Assigned in onCreate, which runs before onCreateDialog reads it.
     */
    private lateinit var settlement: String

    companion object {
        private const val SETTLEMENT = "SETTLEMENT"
        private const val IS_WAREHOUSE_SEARCH = "IS_WAREHOUSE_SEARCH"

        /**
         * settlement and isWarehouseSearch travel in the arguments Bundle, which onCreate reads
         * back, so a restored dialog has them too. onCreateDialog copies them to the Vm.
         */
        fun showDialog(fragmentManager: FragmentManager, settlement : String, isWarehouseSearch : Boolean, listener: OnItemClickListener<Warehouse>) {
            val dialog = WarehousePostOfficeDialog()
            dialog.listener = listener
            val args = Bundle()
            args.putString(SETTLEMENT, settlement)
            args.putBoolean(IS_WAREHOUSE_SEARCH, isWarehouseSearch)
            dialog.setArguments(args)
            dialog.show(fragmentManager, "WarehousePostOfficeDialog")
        }
    }

    /**
     * A choice is made by tapping a row, which dismisses the dialog.
     */
    override fun isNeedToShowOkButton(): Boolean {
        return false
    }

    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_TEXT
    }

    override fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // The cast is unchecked, and it succeeds at runtime because generic type arguments are
        // erased.
        return WarehousePostOfficeAdapter() as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun getTitle(): String {
        return if(isWarehouseSearch)
            this.getString(R.string.warehouse_title)
        else
            this.getString(R.string.post_office_title)
    }

    override fun getDialogVm(): BaseCreateEwVm<Warehouse> {
        // ViewModelProviders gives back the same instance for this fragment on every call, so the
        // calls in onCreate and onCreateDialog all reach one Vm.
        return ViewModelProviders.of(this).get(WarehousePostOfficeVm::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Vm's apiHelper is filled here, and it must be set before searchAction runs.
        DiHelper.getDiComponent().inject(getDialogVm() as WarehousePostOfficeVm)
        // If the argument is missing, the settlement becomes an empty string instead of leaving
        // the lateinit unset.
        settlement = arguments?.getString(SETTLEMENT) ?: ""
        isWarehouseSearch = arguments?.getBoolean(IS_WAREHOUSE_SEARCH) ?: false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        (getDialogVm() as WarehousePostOfficeVm).settlement = settlement
        (getDialogVm() as WarehousePostOfficeVm).isWarehouseSearch = isWarehouseSearch
        return dialog
    }

    inner class WarehousePostOfficeAdapter : RecyclerView.Adapter<WarehousePostOfficeAdapter.CViewHolder>() {

        inner class CViewHolder(private val binding: CeRowWarehousePostOfficeBinding) : RecyclerView.ViewHolder(binding.root) {

            fun bind(warehouse: Warehouse) {
                binding.warehouse = warehouse
                binding.executePendingBindings()
            }
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            // The !! relies on dataList being non-null whenever a row is bound, and getItemCount
            // returns 0 for null, so no rows exist then.
            holder.bind(viewModel.dataList.value!![position])
            holder.itemView.findViewById<CardView>(R.id.content).setOnClickListener {
                // The click reads the holder's current adapter position.
                val item = viewModel.dataList.value?.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                // The listener receives the item before the dialog is dismissed.
                listener.onItemClickListener(item)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            // A null list, as set after a failed search, shows zero rows.
            return viewModel.dataList.value?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
            val binding = CeRowWarehousePostOfficeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CViewHolder(binding)
        }
    }
}
