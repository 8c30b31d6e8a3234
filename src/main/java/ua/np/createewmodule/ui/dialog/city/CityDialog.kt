/*
 * Shows a searchable dialog of settlements and hands the one the user taps back to a caller.
 * showDialog creates the dialog, stores the caller's listener and shows it. onCreate injects
 * dependencies into CityVm, which fills the view model's dataList from text searches, and
 * CityAdapter draws its rows from that list. There is no OK button, so in this dialog a settlement
 * is picked by tapping a row, which passes the item to the listener and dismisses.
 */
package ua.np.createewmodule.ui.dialog.city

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
import ua.np.createewmodule.data.dictionary.address.Settlement
import ua.np.createewmodule.databinding.CeRowCityBinding
import ua.np.createewmodule.di.DiHelper

class CityDialog : BaseCreateEwDialog<Settlement>() {

    override fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return CityAdapter() as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun getTitle(): String {
        return getString(R.string.city)
    }

    override fun getDialogVm(): BaseCreateEwVm<Settlement> {
        return ViewModelProviders.of(this).get(CityVm::class.java) as BaseCreateEwVm<Settlement>
    }

    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_TEXT
    }

    override fun isNeedToShowOkButton(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProviders returns the same CityVm instance for this fragment on every call, so
        // the instance injected here is the one later getDialogVm calls return.
        DiHelper.getDiComponent().inject(getDialogVm() as CityVm)
    }

    inner class CityAdapter : RecyclerView.Adapter<CityAdapter.CViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
            val binding = CeRowCityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CViewHolder(binding)
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            // The list is taken as non-null here because getItemCount reports zero rows when it is
            // null, so no row is bound then.
            holder.bind(viewModel.dataList.value!![position])
            holder.itemView.findViewById<CardView>(R.id.content).setOnClickListener {
                // The list is read again at click time, at the holder's current adapter position.
                val item = viewModel.dataList.value?.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                listener.onItemClickListener(item)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return viewModel.dataList.value?.size ?: 0
        }

        inner class CViewHolder(private val binding: CeRowCityBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(settlement: Settlement) {
                binding.settlement = settlement
                binding.executePendingBindings()
            }
        }
    }

    companion object {
        fun showDialog(fragmentManager: FragmentManager, listener: OnItemClickListener<Settlement>) {
            with(CityDialog()) {
                this.listener = listener
                show(fragmentManager, "CityDialog")
            }
        }
    }
}
