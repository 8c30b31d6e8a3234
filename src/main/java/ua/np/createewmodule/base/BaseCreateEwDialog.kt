/*
 * Base search dialog: typed text goes to the view model from getDialogVm, which runs a delayed
 * search, and its two LiveData streams drive the views. searchedString clears the old results and
 * shows the spinner while a query is pending. dataList either hands a single result straight to
 * listener and closes, or shows the list or the nothing-found text. Subclasses supply the view
 * model, adapter, title, input type and whether an OK button appears. listener must be set before
 * the dialog is created, and rootView and viewModel exist only once onCreateDialog has run.
 */
package ua.np.createewmodule.base

import np.ua.awis_mobile.util.ViewUtils
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import ua.np.createewmodule.R

abstract class BaseCreateEwDialog<T : Any>: DialogFragment() {

    interface OnItemClickListener<T> {
        fun onItemClickListener(item: T)
    }
    lateinit var listener: OnItemClickListener<T>

    protected lateinit var rootView: View
    lateinit var viewModel: BaseCreateEwVm<T>
        protected set
    private lateinit var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog the system restores has no listener (it can't be saved), so it closes; the
        // caller opens a new one. DialogFragment's own dismiss: the views are not built yet.
        if (!::listener.isInitialized) super.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any search still waiting in the view model's handler, so closing the dialog
        // stops that request from being sent.
        viewModel.stopRequestRunnable()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        rootView = LayoutInflater.from(context).inflate(R.layout.ce_dialog_base_ew_create, null)

        viewModel = getDialogVm()

        viewModel.searchedString.observe(this, object : Observer<String> {
            override fun onChanged(searchedString: String) {
                // The spinner shows unless the text is under the minimum length while text-driven
                // search is on; with a minimum of 3, "ab" makes search publish "" and hides it,
                // and "abc" shows it once the delay ends.
                val visible = !(searchedString!!.length < viewModel.getMinSearchedLength() && viewModel.isNeedToRequestByTextChange())
                // Both result views are hidden on each new query so that old results don't show
                // under the spinner.
                rootView.findViewById<TextView>(R.id.nothingFound).visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = if (visible) View.VISIBLE else View.GONE
            }
        })

        viewModel.dataList.observe(this, object : Observer<List<T>> {
            override fun onChanged(list: List<T>) {
                // Exactly one match is taken as the answer: the keyboard is hidden, the item goes
                // to listener and the dialog closes without showing the list.
                if (list!!.size == 1) {
                    ViewUtils.hideKeyboard(rootView.findViewById(R.id.et), activity!!)
                    listener.onItemClickListener(list[0])
                    dismiss()
                } else {
                    rootView.findViewById<TextView>(R.id.nothingFound).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    rootView.findViewById<RecyclerView>(R.id.recyclerView).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                    rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // The list is never passed to the adapter here, so the adapter must read it
                    // from the view model; it is only refreshed when there is something to show.
                    if (!list.isEmpty()) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })

        rootView.findViewById<TextInputEditText>(R.id.et).inputType = getInputType()
        rootView.findViewById<TextView>(R.id.title).text = getTitle()
        rootView.findViewById<TextView>(R.id.nothingFound).text = getNothingFoundText()

        // getAdapter runs after viewModel is assigned, so a subclass adapter can refer to it.
        adapter = getAdapter()

        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        rootView.findViewById<TextInputEditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit goes to search, which restarts the delay, so only a pause in typing sends
            // a request.
            override fun afterTextChanged(s: Editable?) {
                val search = rootView.findViewById<TextInputEditText>(R.id.et).text.toString()
                viewModel.search(search)
            }
        })

        rootView.findViewById<TextInputEditText>(R.id.et).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                val search = rootView.findViewById<TextInputEditText>(R.id.et).text.toString()
                // Done with non-empty text calls search again, which restarts the same delay
                // rather than searching at once; returning false keeps the keyboard's default Done
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(search)) {
                    viewModel.search(search)
                }
                return false
            }
        })

        val alertDialogBuilder = AlertDialog.Builder(activity!!)

        alertDialogBuilder
            .setView(rootView)
            .setNegativeButton(R.string.cancel) { _, _ ->
                ViewUtils.hideKeyboard(rootView.findViewById(R.id.et), activity!!)
            }

        if (isNeedToShowOkButton()) {
            // With a null click listener, OK only closes the dialog.
            alertDialogBuilder.setPositiveButton(R.string.ok, null)
        }

        val dialog = alertDialogBuilder.create()
        // This blocks only touches outside the dialog; the buttons still close it.
        dialog.setCanceledOnTouchOutside(false)
        rootView.findViewById<TextInputEditText>(R.id.et).requestFocus()
        // Focus is requested first so that the keyboard opens on the search field.
        ViewUtils.showKeyboardInDialog(dialog)

        return dialog
    }

    /**
     * Hides the keyboard before closing; it reads rootView, so it only works after onCreateDialog.
     */
    override fun dismiss() {
        ViewUtils.hideKeyboard(rootView.findViewById(R.id.et), activity!!)
        super.dismiss()
    }

    /**
     * dismiss already hides the keyboard too, so this does the same thing as dismiss.
     */
    protected fun hideDialog() {
        ViewUtils.hideKeyboard(rootView.findViewById(R.id.et), activity!!)
        dismiss()
    }

    protected abstract fun getDialogVm(): BaseCreateEwVm<T>
    protected abstract fun isNeedToShowOkButton(): Boolean
    protected abstract fun getInputType(): Int
    protected abstract fun getTitle(): String
    /**
     * Default text for an empty result list; subclasses may override it.
     */
    protected open fun getNothingFoundText(): String {
        return resources.getString(R.string.nothing_found)
    }
    protected abstract fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>
}
