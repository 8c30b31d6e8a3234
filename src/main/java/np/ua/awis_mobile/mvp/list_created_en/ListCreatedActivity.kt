/*
 * Shows the current-day list of CreatedEnCurrentDay items that ListCreatedViewModel loads, and
 * lets the user open an item's task details, create an RfT from an item's Number, add the item to
 * an existing task picked in a dialog, or remove it. onCreate gets the view model, injects it
 * through Dagger, registers observers on its LiveData streams and then starts the first load. Each
 * item action shows a blocking progress dialog and calls the view model. The view model's
 * progressDialog, complete and errorMessage streams then hide that dialog, close the screen with
 * RESULT_OK, or show an error.
 */
package np.ua.awis_mobile.mvp.list_created_en

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.di.component.DaggerEventsComponent
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsActivity
import np.ua.awis_mobile.network.model.CreatedEnCurrentDay
import np.ua.awis_mobile.storage.model.Task

class ListCreatedActivity : AppCompatActivity(R.layout.activity_list_created_en) {

    private lateinit var viewModel: ListCreatedViewModel
    /**
     * Replaced by each non-empty list the view model emits; initRv reads it when it builds the
     * adapter.
     */
    private var listEn = arrayListOf<CreatedEnCurrentDay>()
    /**
     * Null means no progress dialog is showing; showProgressDialog and hideProgressDialog keep at
     * most one instance alive.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model must exist before initInject runs, because injection targets this exact
        // instance.
        viewModel = ViewModelProviders.of(this).get(ListCreatedViewModel::class.java)
        initInject()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.title_created_ew)

        toolbar.setNavigationIcon(R.drawable.ic_action_back)
        toolbar.inflateMenu(R.menu.menu_list_created)

        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_update) {
                viewModel.loadCreatedEn()
            }
            // Returning false reports the menu click as not consumed.
            false
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        viewModel.apply {
            listCreatedEn.observe(this@ListCreatedActivity, Observer {
                // An empty list swaps the recycler for the no-items text, and listEn keeps its
                // previous contents.
                if (it.isEmpty()) {
                    noItems()
                } else {
                    listEn = it
                    // Every non-empty emission builds a new layout manager and adapter rather than
                    // updating the existing adapter.
                    initRv()
                }
            })

            isShowProgress.observe(this@ListCreatedActivity, Observer {
                val frameProgress = findViewById<FrameLayout>(R.id.frameProgress)
                if (it) frameProgress.setVisibility(View.VISIBLE)
                else frameProgress.setVisibility(View.GONE)
            })

            complete.observe(this@ListCreatedActivity, Observer {
                setResult(Activity.RESULT_OK)
                finish()
            })

            progressDialog.observe(this@ListCreatedActivity, Observer {
                if (it) showProgressDialog() else hideProgressDialog()
            })

            errorMessage.observe(this@ListCreatedActivity, Observer {
                showErrorDialog(it)
            })
        }.also {
            // Starts the first load only after all observers above are attached.
            it.loadCreatedEn()
        }
    }

    private fun initInject() {
        DaggerEventsComponent.builder()
            .appComponent((application as Application).appComponent)
            .build()
            .inject(viewModel)
    }

    private fun noItems() {
        findViewById<RecyclerView>(R.id.rv).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tvNoItems).setVisibility(View.VISIBLE)
    }

    private fun initRv() {
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tvNoItems).setVisibility(View.GONE)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter =
            ListCreatedCurrentDayRvAdapter(listEn, object : ListCreatedCurrentDayRvAdapter.OnItemsClickListener {

                override fun onItemClick(value: CreatedEnCurrentDay) {
                    // Taps on items with a null or empty DocumentRequestForTransportationNumber do
                    // nothing, and a null result from getTaskTaskCostButton also opens nothing.
                    if (!value.DocumentRequestForTransportationNumber.isNullOrEmpty()) {
                        viewModel.getTaskTaskCostButton(value.DocumentRequestForTransportationNumber)
                            ?.let {
                                val intent = Intent(
                                    this@ListCreatedActivity,
                                    TaskDetailsActivity::class.java
                                )
                                // The three parts of the returned triple go to TaskDetailsActivity
                                // under these keys, with the third part as hide_buttons.
                                intent.putExtra("task_key", it.first)
                                intent.putExtra("task_cost_key", it.second)
                                intent.putExtra("hide_buttons", it.third)
                                startActivity(intent)
                            }
                    }
                }

                override fun onCreateRfTClick(value: CreatedEnCurrentDay) {
                    createRfTByEwNumber(value.Number)
                }

                override fun onAddToRfTClick(value: CreatedEnCurrentDay) {
                    showPickingTaskDialog(value.Number)
                }

                override fun onEwRemoveFromRfT(value: CreatedEnCurrentDay) {
                    showDeleteEwDialog(value)
                }
            })
    }

    private fun createRfTByEwNumber(number: String) {
        // The dialog stays up until the view model's progressDialog stream emits false.
        showProgressDialog()
        viewModel.createRfTByEwNumber(number)
    }

    /**
     * Public so RfTAdapter rows can call it. Note the swapped order: the view model takes the item
     * number first and rftNumber second.
     */
    fun createAddToRfTByEwNumber(rftNumber: String, number: String) {
        showProgressDialog()
        viewModel.addExpressWaybillToRfT(number, rftNumber)
    }

    private fun showPickingTaskDialog(ewNumber: String) {
        AlertDialog.Builder(this).apply {
            val view = layoutInflater.inflate(R.layout.simple_recycler_view, null)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            // The task list is read once, when the dialog opens, so tasks added later do not
            // appear until the dialog is opened again.
            val rfTList = viewModel.getAllRfTTaskList()
            val adapter = RfTAdapter(rfTList, ewNumber)
            recyclerView.layoutManager = LinearLayoutManager(this@ListCreatedActivity)
            recyclerView.adapter = adapter
            // Only Cancel dismisses this dialog, so tapping a row starts the add request while the
            // dialog stays open.
            setMessage(R.string.pick_rft_task)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }


    /**
     * Declared inner so that row clicks can reach createAddToRfTByEwNumber on the enclosing
     * activity.
     */
    inner class RfTAdapter(
        private val taskList: List<Task>,
        val ewNumber: String
    ) : RecyclerView.Adapter<RfTViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RfTViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.row_picking_rft,
                parent, false
            )
            return RfTViewHolder(view)
        }

        override fun getItemCount(): Int {
            return taskList.size
        }

        override fun onBindViewHolder(holder: RfTViewHolder, position: Int) {
            val it = taskList[position]
            holder.rftNumber.text = it.documentNumber
            holder.rftAddress.text = it.fullAddress
            holder.container.setOnClickListener {
                // Pairs the tapped task's documentNumber, as rftNumber, with the ewNumber the
                // picker was opened for.
                createAddToRfTByEwNumber(taskList[position].documentNumber, ewNumber)
            }
        }
    }

    inner class RfTViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rftNumber: TextView = view.findViewById(R.id.rftNumber)
        val rftAddress: TextView = view.findViewById(R.id.rftAddress)
        val container: View = view.findViewById(R.id.container)
    }

    private fun showDeleteEwDialog(value: CreatedEnCurrentDay) {
        AlertDialog.Builder(this).apply {
            // The item's Number is formatted into the confirmation text, and the delete request
            // starts only from the positive button.
            setMessage(getString(R.string.delete_rtf_document_title, value.Number))
                .setPositiveButton(R.string.delete_rtf_document) { _, _ ->
                    showProgressDialog()
                    viewModel.deleteInternetDocument(this@ListCreatedActivity, value)
                }
                .setNegativeButton(R.string.cancel, null)
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 14 combined with RESULT_OK shows the toast; all other results are
        // ignored.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            Toast.makeText(this, "Loaded", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showProgressDialog() {
        // Calls made while a dialog already exists do nothing, so repeated actions never stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.loading))
            }
            // Not cancelable, so Back cannot dismiss it while a request is running.
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }

    private fun hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            // Cleared so that the next showProgressDialog call creates a fresh dialog.
            progressDialog = null
        }
    }

    private fun showErrorDialog(message: String?) {
        AlertDialog.Builder(this).apply {
            // A null or blank message falls back to the generic unknown_error string.
            setTitle(if (message.isNullOrBlank()) getString(R.string.unknown_error) else message)
                .setPositiveButton(R.string.ok, null)
            show()
        }
    }


    companion object {
        /**
         * Request code the caller receives with RESULT_OK in its result callback once the view
         * model's complete stream fires.
         */
        const val LIST_CREATED_CODE = 40

        @JvmStatic
        fun startActivityForResult(activity: Activity) {
            val intent = Intent(activity, ListCreatedActivity::class.java)
            activity.startActivityForResult(intent, LIST_CREATED_CODE)
        }
    }

}
