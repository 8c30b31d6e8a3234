/*
 * Shows a searchable list of first names or middle names and hands the tapped one to a listener.
 * showDialog stores the flag in the arguments. onCreate injects the view model, passes it the flag
 * and loads the matching list. NameAdapter then draws the view model's dataList, and a tap on a
 * row reports its value and closes the dialog.
 */
package ua.np.createewmodule.ui.dialog.name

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
import ua.np.createewmodule.databinding.CeRowNameBinding
import ua.np.createewmodule.di.DiHelper

class NameDialog : BaseCreateEwDialog<String>() {

    override fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return NameAdapter() as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun getTitle(): String {
        // The flag comes from the view model, where onCreate copied it, so a dialog opened without
        // arguments gets the middle-name title.
        return getString(if ((getDialogVm() as NameVm).isName) R.string.name else R.string.middle_name)
    }

    override fun getDialogVm(): BaseCreateEwVm<String> {
        // ViewModelProviders returns the same instance for this fragment on every call, so the
        // repeated casts in this class all reach one view model.
        return ViewModelProviders.of(this).get(NameVm::class.java)
    }

    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_TEXT
    }

    override fun isNeedToShowOkButton(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before initValues, which reads the injected asset manager. isName
        // also has to be set before initValues, since it picks which file is read.
        DiHelper.getDiComponent().inject(getDialogVm() as NameVm)
        (getDialogVm() as NameVm).isName = arguments?.getBoolean(IS_NAME) ?: false
        (getDialogVm() as NameVm).initValues()
    }

    inner class NameAdapter : RecyclerView.Adapter<NameAdapter.CViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
            return CViewHolder(CeRowNameBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            holder.bind(viewModel.dataList.value!![position])
            holder.itemView.findViewById<CardView>(R.id.content).setOnClickListener {
                // The position is read at click time instead of at bind time, so a list that has
                // changed since binding still gives the tapped row. getOrNull yields null for a
                // stale or missing position, and that tap is ignored.
                val item = viewModel.dataList.value?.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                listener.onItemClickListener(item)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return viewModel.dataList.value?.size ?: 0
        }

        inner class CViewHolder(private val binding: CeRowNameBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(value: String) {
                binding.value = value
                binding.executePendingBindings()
            }
        }
    }

    companion object {
        private const val IS_NAME = "IS_NAME"

        fun showDialog(fragmentManager: FragmentManager, isName: Boolean, listener: BaseCreateEwDialog.OnItemClickListener<String>) {
            val dialog = NameDialog()
            val args = Bundle()
            args.putBoolean(IS_NAME, isName)
            dialog.setArguments(args)
            dialog.listener = listener
            dialog.show(fragmentManager, "NameDialog")
        }
    }
}
