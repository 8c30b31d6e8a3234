/*
 * Shows a dialog for finding a contact person by phone number. It returns a tapped result to the
 * caller or, after a search finds nothing, asks the caller to create a counterparty for the
 * entered number. The dialog starts searches when the user presses OK or the keyboard's Done
 * action, both through CounterPartyVm.directSearch. The view model's isNothingFoundMode decides
 * what OK does next, and any edit of the phone field clears that mode. showDialog sets both
 * listeners before the dialog is shown.
 */
package ua.np.createewmodule.ui.dialog.counter_party

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import ua.np.createewmodule.R
import ua.np.createewmodule.base.BaseCreateEwDialog
import ua.np.createewmodule.base.BaseCreateEwVm
import ua.np.createewmodule.data.dictionary.ContactPerson
import ua.np.createewmodule.databinding.CeRowContactPersonBinding
import ua.np.createewmodule.di.DiHelper

class CounterPartyDialog : BaseCreateEwDialog<ContactPerson>() {

    override fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return CounterPartyAdapter() as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun getNothingFoundText(): String {
        return getString(R.string.no_contact_person_found)
    }

    override fun getTitle(): String {
        return getString(R.string.phone)
    }

    override fun getDialogVm(): BaseCreateEwVm<ContactPerson> {
        return ViewModelProviders.of(this).get(CounterPartyVm::class.java) as BaseCreateEwVm<ContactPerson>
    }

    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_PHONE
    }

    override fun isNeedToShowOkButton(): Boolean {
        return true
    }

    /**
     * Casts the shared viewModel to CounterPartyVm so that directSearch can be called on it.
     */
    private val counterPartyDialogVm: CounterPartyVm
        get(){
            return viewModel as CounterPartyVm
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DiHelper.getDiComponent().inject(getDialogVm() as CounterPartyVm)
    }

    override fun onResume() {
        super.onResume()
        // OK creates a new counterparty when nothing was found, otherwise searches by the entered phone

        (this.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (getDialogVm().isNothingFoundMode) {
                // With an empty field OK does nothing and the dialog stays open; with a typed
                // number in nothing-found mode, that string goes to onCreateCounterPartyListener
                // and the dialog closes.
                if (rootView.findViewById<TextInputEditText>(R.id.et).text.toString().isNotEmpty()) {
                    onCreateCounterPartyListener.onCreateCounterParty(rootView.findViewById<TextInputEditText>(R.id.et).text.toString())
                    dismiss()
                }
            } else {
                val string = rootView.findViewById<TextInputEditText>(R.id.et).text.toString()
                counterPartyDialogVm.directSearch(string)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        rootView.findViewById<TextInputEditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit after an empty result leaves nothing-found mode and hides the message,
                // so the next OK searches the edited number instead of creating a counterparty.
                viewModel.isNothingFoundMode = false
                rootView.findViewById<TextView>(R.id.nothingFound).visibility = View.GONE
            }
        })

        rootView.findViewById<TextInputEditText>(R.id.et).setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val string = rootView.findViewById<TextInputEditText>(R.id.et).text.toString()
                counterPartyDialogVm.directSearch(string)
            }
            // Returning false leaves the action unconsumed, so the editor's default handling of
            // Done still runs.
            false
        }

        return dialog
    }

    inner class CounterPartyAdapter : RecyclerView.Adapter<CounterPartyAdapter.CViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
            val binding = CeRowContactPersonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CViewHolder(binding)
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            holder.bind(viewModel.dataList.value!![position])
            // pass the clicked item to the listener
            holder.itemView.findViewById<CardView>(R.id.content).setOnClickListener {
                // The list is read again at click time; a holder that has left the adapter has
                // position -1, getOrNull yields null and the click is dropped.
                val item = viewModel.dataList.value?.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                listener.onItemClickListener(item)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return viewModel.dataList.value?.size ?: 0
        }

        inner class CViewHolder(private val binding: CeRowContactPersonBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(data: ContactPerson) {
                binding.data = data
                binding.executePendingBindings()
            }
        }
    }

    interface OnCreateCounterPartyListener {
        fun onCreateCounterParty(phone: String)
    }

    companion object {
        fun showDialog(fragmentManager: FragmentManager, listener: OnItemClickListener<ContactPerson>,
                       onCreateCounterPartyListener: OnCreateCounterPartyListener) {
            with(CounterPartyDialog()) {
                this.listener = listener
                this.onCreateCounterPartyListener = onCreateCounterPartyListener
                show(fragmentManager, "CounterPartyDialog")
            }
        }
    }

    /**
     * Set by showDialog before show; reading it while it is still unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onCreateCounterPartyListener: OnCreateCounterPartyListener
}
