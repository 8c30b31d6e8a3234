/*
 * Hosts a web view owned by AwisWebViewModel and drives it in one of the Mode values chosen by
 * whoever started it. The companion starters put MODE and any mode-specific extras into the
 * intent. onCreate copies those extras into the view model, sets the toolbar title, attaches the
 * web view and subscribes to the view model's LiveData. When the view model reports
 * finishLoadPage, openPage runs the view model action for the mode. The other LiveData events open
 * a camera barcode scanner, print on the fiscal registrar, show dialogs, or set a result and
 * finish; a result from the marking screen starts printing on a Zebra printer.
 */
package np.ua.awis_mobile.mvp.web_fragments

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.vision.barcode.Barcode
import com.notbytes.barcode_reader.BarcodeReaderFragment

import kotlinx.android.synthetic.main.activity_awis_web.*

import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.di.component.DaggerEventsComponent
import np.ua.awis_mobile.external_devices.zebra.OnZebraListener
import np.ua.awis_mobile.external_devices.zebra.ZebraHelper
import np.ua.awis_mobile.mvp.marking.LoadMarkingActivity
import np.ua.awis_mobile.util.ViewUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AwisWebActivity : AppCompatActivity(R.layout.activity_awis_web), OnZebraListener {

    /**
     * Assigned in onCreate before anything reads it. onStop, onBackPressed and onActivityResult
     * all dereference it directly.
     */
    private lateinit var viewModel: AwisWebViewModel
    /**
     * Starts as "" (set in init). It is replaced each time titleActivityString emits and is read
     * through getTitleText. Because the parameter is a String, setTitle below only stores the
     * text; the toolbar title is set separately in onCreate.
     */
    private var title: String
    /**
     * Created in onCreate with this activity as its listener. Every use goes through ?., so a call
     * made before onCreate does nothing.
     */
    private var zebraHelper: ZebraHelper? = null

    fun getTitleText(): String {
        return title
    }

    fun setTitle(title: String) {
        this.title = title
    }
    /**
     * Non-null only while the scanner fragment is attached; closeScanFragment uses this null check
     * to tell whether a scanner is open.
     */
    private var barcodeReaderFragment: BarcodeReaderFragment? = null
    /**
     * Created lazily by makeBeep and released about 200 ms after each tone.
     */
    private var toneGenerator: ToneGenerator? = null
    /**
     * File paths returned by the marking screen. They are kept so onPrinterSelecting can print
     * them after printer discovery finishes.
     */
    private var markingFilesList: ArrayList<String>? = null

    companion object {

        /**
         * Request code used by editEw. UPDATE is shared by both backward-delivery starters; both
         * are public so callers can match them in their own results.
         */
        const val EDIT_EW_CODE = 8
        const val UPDATE = 91
        private const val MODE = "MODE"
        private const val REF_ID = "REF_ID"
        private const val TASK_ID = "TASK_ID"
        private const val RFT_REF_ID = "RFT_REF_ID"
        private const val ID = "ID"
        private const val RFT_NUMBER = "RFT_NUMBER"

        /**
         * Request code used by callsForResult; a successful result carries PHONE_TO_CALL.
         */
        const val CALL_RETURN_NUMBER = 92
        /**
         * Result keys written together with BD_REF_ID and BD_TYPE_ID when isFinish fires.
         */
        const val CREATE_EW_REDELIVERY = "CREATE_EW_REDELIVERY"
        const val IS_SET_UNDELIVERY_REASON = "IS_SET_UNDELIVERY_REASON"

        /**
         * The only starter that passes TASK_ID and RFT_REF_ID. For every other mode, onCreate
         * defaults both to "".
         */
        @JvmStatic
        fun editEw(refId: String, taskId: String, rftRefId: String, activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.Edit)
                    .putExtra(REF_ID, refId).putExtra(TASK_ID, taskId)
                    .putExtra(RFT_REF_ID, rftRefId)
                , EDIT_EW_CODE
            )
        }

        @JvmStatic
        fun openEw(refId: String, activity: Activity) {
            activity.startActivity(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.Open)
                    .putExtra(REF_ID, refId)
            )
        }

        @JvmStatic
        fun openScanner(activity: Activity) {
            activity.startActivity(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.OpenScanner)
            )
        }

        @JvmStatic
        fun searchEw(activity: Activity) {
            activity.startActivity(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.SearchEw)
            )
        }

        /**
         * Uses the same request code, 20, as createFromNothing. ID is later handed to createEn.
         */
        @JvmStatic
        fun createFromId(id: String, activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.FromId)
                    .putExtra(ID, id), 20
            )
        }

        @JvmStatic
        fun createFromNothing(activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.FromNothing), 20
            )
        }

        /**
         * openPage passes RFT_NUMBER to createEn as its only argument.
         */
        @JvmStatic
        fun createEwFromRfT(rftNumber: String, activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.EwFromRfT)
                    .putExtra(RFT_NUMBER, rftNumber), 21
            )
        }

        @JvmStatic
        fun createEwFromIdInRfT(id: String, rftNumber: String, activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.IdFromRfT)
                    .putExtra(RFT_NUMBER, rftNumber)
                    .putExtra(ID, id), 21
            )
        }

        private const val ROW_NUMBER = "ROW_NUMBER"

        /**
         * The only starter that sets ROW_NUMBER. onCreate reads it with a default of -1, so every
         * other mode sees -1.
         */
        @JvmStatic
        fun createFromRecipientDataInRfT(rftNumber: String, rowNumber: Int, activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.EwFromRecipientDataInRfT)
                    .putExtra(RFT_NUMBER, rftNumber)
                    .putExtra(ROW_NUMBER, rowNumber), 21
            )
        }

        /**
         * BACKWARD_DELIVERY_* are input keys read in openPage. BD_* are public output keys, filled
         * from viewModel.bdRefId and bdTypeId when isFinish fires.
         */
        private const val BACKWARD_DELIVERY_REF_ID = "BACKWARD_DELIVERY_REF_ID"
        private const val BACKWARD_DELIVERY_TYPE_ID = "BACKWARD_DELIVERY_TYPE_ID"
        const val BD_REF_ID = "BD_REF_ID"
        const val BD_TYPE_ID = "BD_TYPE_ID"
        @JvmStatic
        fun createBackwardDelivery(refId: String, typeId: String, activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.CreateBackwardDelivery)
                    .putExtra(BACKWARD_DELIVERY_REF_ID, refId)
                    .putExtra(BACKWARD_DELIVERY_TYPE_ID, typeId),
                UPDATE
            )
        }

        @JvmStatic
        fun createBackwardDeliveryDocuments(refId: String, typeId: String, activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java)
                    .putExtra(MODE, Mode.CreateBackwardDeliveryDocuments)
                    .putExtra(BACKWARD_DELIVERY_REF_ID, refId)
                    .putExtra(BACKWARD_DELIVERY_TYPE_ID, typeId),
                UPDATE
            )
        }

        const val PHONE_TO_CALL = "PHONE_TO_CALL"
        @JvmStatic
        fun callsForResult(activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AwisWebActivity::class.java).putExtra(
                    MODE, Mode.Calls
                ), CALL_RETURN_NUMBER
            )
        }

        /**
         * Started without a request code, so any result the page sets is not delivered.
         */
        @JvmStatic
        fun uploadFiles(activity: Activity) {
            activity.startActivity(
                Intent(activity, AwisWebActivity::class.java).putExtra(
                    MODE, Mode.UploadFiles
                )
            )
        }
    }

    init {
        this.title = ""
    }

    /**
     * The web view is held by the view model and is added again in the next onCreate. It must be
     * detached from this container first, because a view with a parent cannot be added to another
     * container.
     */
    override fun onDestroy() {
        findViewById<FrameLayout>(R.id.web_view_container).removeAllViews()
        super.onDestroy()
    }

    /**
     * Runs on every stop, including when another screen such as the marking screen covers this
     * one.
     */
    override fun onStop() {
        viewModel.deleteSavedFiles()
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders returns the same instance across configuration changes, so context is
        // reassigned on each creation.
        viewModel = ViewModelProviders.of(this).get(AwisWebViewModel::class.java)
        viewModel.context = this
        // Must follow the viewModel assignment, because the injection target is that instance.
        initInject()

        // Every launch is expected to come through a companion starter, which always puts MODE.
        // Without MODE this cast throws.
        viewModel.mode = intent.getSerializableExtra(MODE) as Mode
        viewModel.taskId = intent.getStringExtra(TASK_ID) ?: ""
        viewModel.rftRefId = intent.getStringExtra(RFT_REF_ID) ?: ""
        viewModel.rftNumber = intent.getStringExtra(RFT_NUMBER) ?: ""
        viewModel.rowNumber = intent.getIntExtra(ROW_NUMBER, -1)

        zebraHelper = ZebraHelper(this, (application as Application).sp, this)

        toolbar.setNavigationIcon(R.drawable.ic_action_back)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The else branch covers FromNothing, FromId, EwFromRfT, IdFromRfT and
        // EwFromRecipientDataInRfT, which all get the create title.
        when (viewModel.mode) {
            Mode.SearchEw -> {
                toolbar.title = getString(R.string.title_search_ew)
            }
            Mode.OpenScanner -> {
                toolbar.title = getString(R.string.title_scanner)
            }
            Mode.Open -> {
                toolbar.title = getString(R.string.title_open_ew)
            }
            Mode.Edit -> {
                toolbar.title = getString(R.string.title_edit_ew)
            }
            Mode.CreateBackwardDelivery -> {
                toolbar.title = getString(R.string.title_create_ew_bd)
            }
            Mode.CreateBackwardDeliveryDocuments -> {
                toolbar.title = getString(R.string.title_create_ew_bd_documents)
            }
            Mode.UploadFiles -> {
                toolbar.title = getString(R.string.title_upload_files)
            }
            Mode.Calls -> {
                toolbar.title = getString(R.string.title_navigation_calls)
            }
            else -> {
                toolbar.title = getString(R.string.title_create_ew)
            }
        }
        val sessionManager = (application as Application).sessionManager
        // initWebView must run first, so that webView.value exists before it is attached to the
        // container.
        viewModel.initWebView(this, this, sessionManager)
        findViewById<FrameLayout>(R.id.web_view_container).addView(viewModel.webView.value)

        // Updates only the stored title field, not the toolbar.
        viewModel.titleActivityString.observe(this, Observer<String> {
            setTitle(it!!)
        })

        // Inline progress bar, kept separate from the blocking dialog driven by progressDialog
        // below.
        viewModel.visibilityProgressBar.observe(this, Observer<Boolean> {
            findViewById<ProgressBar>(R.id.progress_bar).visibility =
                if (it!!) View.VISIBLE else View.GONE
        })

        viewModel.listMenuContext.observe(this, Observer {
            if (!isDestroyed && !isFinishing) {
            }
        })

        // The emitted value is ignored. The four result extras are read from view model fields at
        // finish time and returned with RESULT_OK.
        viewModel.isFinish.observe(this, Observer {
            val result = Intent()
            result.putExtra(IS_SET_UNDELIVERY_REASON, viewModel.isSetUndeliveryReason)
            result.putExtra(CREATE_EW_REDELIVERY, viewModel.createExpressWaybillRedelivery)
            result.putExtra(BD_REF_ID, viewModel.bdRefId)
            result.putExtra(BD_TYPE_ID, viewModel.bdTypeId)
            setResult(Activity.RESULT_OK, result)
            finish()
        })

        // An empty number finishes without calling setResult, so the caller receives
        // RESULT_CANCELED. For example, "" ends the screen with no PHONE_TO_CALL extra.
        viewModel.phoneToCall.observe(this, Observer {
            if (it!!.isNotEmpty()) {
                val result = Intent()
                result.putExtra(PHONE_TO_CALL, it)
                setResult(RESULT_OK, result)
            }
            finish()
        })

        viewModel.markingPrintData.observe(this, Observer {
            // Casts viewModel.activity rather than using this. Marking results are handled in
            // onActivityResult under request code 14 with the MARKING_FILES_PATH extra.
            LoadMarkingActivity.startActivity(viewModel.activity as AppCompatActivity, it!!)
        })

        // Mode actions wait for this event, so nothing is sent to the page before it reports that
        // it has loaded.
        viewModel.finishLoadPage.observe(this, Observer {
            openPage()
        })

        // The pair's first value is passed back with each scanned code, and the second decides
        // whether to close after one scan. If any permission is missing, the scanner is not
        // opened; it opens only on a later toScan event once all three are granted.
        viewModel.toScan.observe(this, Observer {
            if (checkUserPermission()){
                attachBarcodeReaderFragment(it!!)
            }
        })

        viewModel.enCreated.observe(this, Observer {
        })

        // The page's "print EW": the EW's print form on the fiscal registrar, as the route prints it.
        viewModel.enPrint.observe(this, Observer {
            // The connection check comes before the progress dialog, so a missing registrar costs
            // no network request.
            val mrroHelper = (application as Application).mrroHelper
            if (!mrroHelper.isMrroConnected) {
                Toast.makeText(this, R.string.mrro_not_connected, Toast.LENGTH_LONG).show()
                return@Observer
            }
            showProgressDialog()
            // The print data is fetched on the IO scheduler and printed on the main thread. The
            // dialog is hidden on both the success and error paths before any toast appears.
            viewModel.commonRepository.getEwPrintData(it!!, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ printData ->
                    hideProgressDialog()
                    try {
                        mrroHelper.printNotFiscalEw(printData)
                    } catch (e: Exception) {
                        // If printing throws, the code tries to close the non-fiscal receipt
                        // before reporting the printer error.
                        mrroHelper.closeNonFiscalReceipt()
                        Toast.makeText(this, R.string.print_printer_error, Toast.LENGTH_LONG).show()
                    }
                }, {
                    hideProgressDialog()
                    Toast.makeText(this, R.string.print_request_error, Toast.LENGTH_LONG).show()
                })
        })

        // Unlike isFinish, this returns RESULT_OK with no extras.
        viewModel.complete.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })

        // Each true shows at most one dialog, and each false removes it (see showProgressDialog).
        viewModel.progressDialog.observe(this, Observer {
            if (it!!)
                showProgressDialog()
            else
                hideProgressDialog()
        })

        viewModel.errorMessage.observe(this, Observer {
            // A blank message still produces a dialog, titled with the unknown_error text.
            showErrorDialog(it!!)
        })

        viewModel.successMessage.observe(this, Observer {
            showInfoDialog(it!!)
        })

        // Hides the keyboard each time the page reports that it has rendered a form.
        viewModel.afterRenderForm.observe(this, Observer {
            ViewUtils.hideKeyboardFromActivity(this)
        })
    }

    /**
     * Every Mode has a branch. createEn takes one string for three cases: an ID, an RfT number, or
     * "" for FromNothing. For example, EwFromRfT with RFT_NUMBER "123" calls createEn("123"). The
     * view model also holds mode, rftNumber and rowNumber from onCreate. A missing required extra
     * throws at its !!.
     */
    private fun openPage() {
        when (viewModel.mode) {
            Mode.SearchEw -> {
                viewModel.searchEw()
            }
            Mode.OpenScanner -> {
                viewModel.openScanner()
            }
            Mode.Open, Mode.Edit -> viewModel.openEn(intent.getStringExtra(REF_ID)!!)

            Mode.FromNothing -> {
                viewModel.createEn("")
            }
            Mode.FromId, Mode.IdFromRfT -> {
                viewModel.createEn(intent.getStringExtra(ID)!!)
            }
            Mode.EwFromRfT, Mode.EwFromRecipientDataInRfT -> {
                viewModel.createEn(intent.getStringExtra(RFT_NUMBER)!!)
            }
            Mode.CreateBackwardDelivery -> {
                viewModel.createBackwardDelivery(
                    intent.getStringExtra(BACKWARD_DELIVERY_REF_ID)!!,
                    intent.getStringExtra(BACKWARD_DELIVERY_TYPE_ID)!!
                )
            }
            Mode.CreateBackwardDeliveryDocuments -> {
                viewModel.createBackwardDeliveryDocuments(
                    intent.getStringExtra(BACKWARD_DELIVERY_REF_ID)!!,
                    intent.getStringExtra(BACKWARD_DELIVERY_TYPE_ID)!!
                )
            }
            Mode.UploadFiles -> viewModel.uploadFiles()
            Mode.Calls -> {
                viewModel.calls()
            }
        }
    }

    /**
     * As an enum it is Serializable, which is how it travels through putExtra and
     * getSerializableExtra.
     */
    enum class Mode {
        SearchEw, OpenScanner, Open, Edit, FromNothing, FromId, EwFromRfT, IdFromRfT,
        EwFromRecipientDataInRfT, CreateBackwardDelivery, CreateBackwardDeliveryDocuments,
        UploadFiles, Calls;
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Called for every result before the request code is checked, so the view model handles
        // its own file-picker results.
        viewModel.processFilesUpload(this, requestCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Printing starts only on RESULT_OK with a non-empty list. With no saved printer,
            // discovery starts and printing happens later in onPrinterSelecting; otherwise the
            // list is printed at once.
            if (requestCode == 14 && data != null) {
                markingFilesList = data.getSerializableExtra("MARKING_FILES_PATH") as ArrayList<String>?

                if (markingFilesList != null && markingFilesList!!.size > 0) {
                    if (!isPrinterSaved()) {
                        startZebraDiscovery()
                    } else {
                        zebraHelper?.startPrintingImage(markingFilesList,null)
                    }
                }
            }
        }
    }

    /**
     * Fills the view model's injected members, including commonRepository, from the application
     * component.
     */
    private fun initInject() {
        DaggerEventsComponent.builder()
            .appComponent((application as Application).appComponent)
            .build().inject(viewModel)
    }

    /**
     * Created with the activity, on the main thread's looper; used only for the delayed keyboard
     * hide.
     */
    private val handler = Handler()

    /**
     * Shows the container and replaces whatever fragment is in containerForScan.
     * commitAllowingStateLoss lets the event be handled even after state has been saved. Tapping
     * the surrounding container closes the scanner. The keyboard is hidden after 1000 ms, once the
     * fragment has had time to appear.
     */
    private fun attachBarcodeReaderFragment(it: Pair<String, Boolean>) {
        containerScanParent.visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        barcodeReaderFragment =
            BarcodeReaderFragment.newInstance(true, false)
        barcodeReaderFragment!!.setListener(object :
            BarcodeReaderFragment.BarcodeReaderListener {
            override fun onScannedMultiple(barcodes: MutableList<Barcode>?) {
                closeScanFragment()
            }

            override fun onBitmapScanned(sparseArray: SparseArray<Barcode>?) {
                closeScanFragment()
            }

            // Each code is shown, passed to the view model together with the pair's first value,
            // and followed by a beep. The scanner closes only when the pair's second value is
            // true; otherwise it keeps scanning. A null barcode is passed as "".
            override fun onScanned(barcode: Barcode?) {
                Toast.makeText(this@AwisWebActivity, barcode?.rawValue ?: "", Toast.LENGTH_SHORT).show()
                viewModel.scannedResult(barcode?.rawValue ?: "", it.first)

                makeBeep()
                if (it.second){
                    closeScanFragment()
                }
            }

            // Permission denial, scan errors and multi or bitmap results all just close the
            // scanner.
            override fun onCameraPermissionDenied() {
                closeScanFragment()
            }

            override fun onScanError(errorMessage: String?) {
                closeScanFragment()
            }
        })

        transaction.replace(R.id.containerForScan, barcodeReaderFragment!!)
        transaction.commitAllowingStateLoss()
        containerScanParent.setOnClickListener { closeScanFragment() }
        handler.postDelayed(Runnable {
            ViewUtils.hideKeyboardFromActivity(this)
        }, 1000)
    }

    /**
     * A beep creates the generator at volume 100 and plays a 200 ms tone, then a posted runnable
     * releases it 200 ms later. If two beeps fall within 200 ms, the second reuses the generator;
     * the first runnable releases it and sets it to null, and the second runnable then finds null
     * and skips. Exceptions are only logged.
     */
    fun makeBeep() {
        try {
            if (toneGenerator == null)
                toneGenerator = ToneGenerator(AudioManager.STREAM_ALARM, 100)
            toneGenerator?.startTone(93, 200)
            Handler().postDelayed({
                if (toneGenerator != null) {
                    toneGenerator?.release()
                    toneGenerator = null
                }
            }, 200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The null check makes repeated calls harmless. Views are removed from containerForScan as
     * well as the fragment, and the field is cleared so the next scan creates a new fragment.
     */
    fun closeScanFragment() {
        if (barcodeReaderFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(barcodeReaderFragment!!).commit()
            findViewById<FrameLayout>(R.id.containerForScan).removeAllViews()
            containerScanParent.visibility = View.GONE
            barcodeReaderFragment = null
        }
    }

    /**
     * Returning to this screen never shows a scanner left over from before.
     */
    override fun onResume() {
        super.onResume()
        closeScanFragment()
    }

    /**
     * Asks for all three permissions under request code 1 and returns false at once; the caller
     * does not wait for the answer.
     */
    private fun checkUserPermission(): Boolean {
        if (!isPermissionGranted()) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ),
                1
            )
            return false
        }
        return true
    }
    private fun isPermissionGranted(): Boolean {
        val camera = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        val storage = ActivityCompat.checkSelfPermission(
            this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val location = ActivityCompat.checkSelfPermission(
            this,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        )
        // True only if camera, storage and fine location are all granted.
        return camera == PackageManager.PERMISSION_GRANTED && storage == PackageManager.PERMISSION_GRANTED && location == PackageManager.PERMISSION_GRANTED
    }
    /**
     * In Calls mode, back finishes with whatever result was set, which is RESULT_CANCELED if none.
     * Every other mode hands back navigation to the view model.
     */
    override fun onBackPressed() {
        if (viewModel.mode == Mode.Calls) {
            super.onBackPressed()
        } else {
            viewModel.onRootBackPressed()
        }
    }

    /**
     * Holds at most one dialog. A second show call is ignored while one is visible, so a single
     * hide call removes it.
     */
    private var progressDialog: ProgressDialog? = null
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.loading))
            }
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }
    private fun hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }
    /**
     * The yes button hands createdEwNumber to afterEwCreated; the exit button finishes without
     * setting a result.
     */
    private fun showErrorDialog(message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(if (message.isBlank()) getString(R.string.unknown_error) else message)
            .setMessage(R.string.try_again)
            .setPositiveButton(R.string.yes,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        viewModel.afterEwCreated(viewModel.createdEwNumber)
                    }
                })
            .setNegativeButton(R.string.title_exit,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        finish()
                    }
                })

        alertDialog.show()
    }
    /**
     * Cannot be cancelled, so the user must press OK, which returns RESULT_OK and finishes.
     */
    private fun showInfoDialog(message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setCancelable(false)
            .setMessage(message)
            .setPositiveButton(R.string.ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        setResult(RESULT_OK)
                        finish()
                    }
                })
        alertDialog.show()
    }

    override fun onRegisterPrinter(app: Application) {
    }

    /**
     * Called back by ZebraHelper once a printer is chosen; prints the list kept from the marking
     * result.
     */
    override fun onPrinterSelecting() {
        zebraHelper?.startPrintingImage(markingFilesList, null)
    }

    /**
     * Only reports the error; markingFilesList is kept, so a later print can still use it.
     */
    override fun onZebraError() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.error_zebra_printer)
            .setPositiveButton(R.string.title_ok, null)
        builder.show()
    }

    /**
     * Treated as false when zebraHelper has not been created.
     */
    private fun isPrinterSaved() = zebraHelper?.isPrinterSaved() ?: false

    private fun startZebraDiscovery(){
        zebraHelper?.startDiscovery()
    }
}
