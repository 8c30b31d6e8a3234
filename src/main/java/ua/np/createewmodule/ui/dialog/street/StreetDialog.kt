/*
 * Shows the streets of one settlement that match typed text and hands the tapped street to a
 * listener. showDialog stores the settlement in the arguments, and onCreate reads it back and
 * injects the view model. onCreateDialog then copies the settlement into StreetVm, whose searches
 * fill dataList for StreetAdapter. A tap reports the row's Street and closes the dialog.
 */
package ua.np.createewmodule.ui.dialog.street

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
import ua.np.createewmodule.data.dictionary.address.Street
import ua.np.createewmodule.databinding.CeRowStreetBinding
import ua.np.createewmodule.di.DiHelper

class StreetDialog : BaseCreateEwDialog<Street>() {

    /**
     * Read in onCreate from the arguments Bundle that showDialog fills, so a restored dialog has it
     * too.
     */
    private lateinit var settlement: String

    override fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return StreetAdapter() as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun getTitle(): String {
        return getString(R.string.street)
    }

    override fun getDialogVm(): BaseCreateEwVm<Street> {
        return ViewModelProviders.of(this).get(StreetVm::class.java)
    }

    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_TEXT
    }

    override fun isNeedToShowOkButton(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders keeps one view model per fragment, so the instance injected here is
        // the same one that later casts reach.
        DiHelper.getDiComponent().inject(getDialogVm() as StreetVm)
        // Missing arguments leave the settlement empty rather than unset, so the lateinit field is
        // initialised before onCreateDialog reads it.
        settlement = arguments?.getString(SETTLEMENT) ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        (getDialogVm() as StreetVm).settlement = settlement
        return dialog
    }

    inner class StreetAdapter : RecyclerView.Adapter<StreetAdapter.CViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
            return CViewHolder(CeRowStreetBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            // Binding assumes dataList is set. That holds because getItemCount reports rows only
            // for a non-null list.
            holder.bind(viewModel.dataList.value!![position])
            holder.itemView.findViewById<CardView>(R.id.content).setOnClickListener {
                // The position is read at click time, and getOrNull drops taps whose position no
                // longer points into the list.
                val item = viewModel.dataList.value?.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                listener.onItemClickListener(item)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            // A list that has not been set yet counts as empty.
            return if (viewModel.dataList.value?.size != null) viewModel.dataList.value!!.size else 0
        }

        inner class CViewHolder(private val binding: CeRowStreetBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(street: Street) {
                binding.street = street
                binding.executePendingBindings()
            }
        }
    }

    companion object {
        private const val SETTLEMENT = "SETTLEMENT"

        fun showDialog(fragmentManager: FragmentManager, settlement: String, listener: BaseCreateEwDialog.OnItemClickListener<Street>) {
            val dialog = StreetDialog()
            dialog.listener = listener
            // Put in the arguments before show, so onCreate reads it before onCreateDialog copies
            // it to the view model.
            val args = Bundle()
            args.putString(SETTLEMENT, settlement)
            dialog.setArguments(args)
            dialog.show(fragmentManager, "StreetDialog")
        }
    }
}
