/*
 * Shows a payment web page in a WebView and reports the outcome to the activity that launched it.
 * The companion launcher packs the URL, EW number and two flags into the intent. onCreate sets up
 * the WebView and the JS bridge, then hands the number and delivery flag to NovaPayPaymentFrameVm.
 * The view model drives the rest through LiveData: JavaScript to run in the page, activities to
 * launch, and errors or success, all observed in initVm. File requests from the page go through a
 * chooser, and the picked or captured Uri goes back through the callback kept in uploadMessage.
 */
package np.ua.awis_mobile.mvp.novapay_frame

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_novapay_payment_frame.*

import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.di.component.DaggerEventsComponent
import np.ua.awis_mobile.di.module.DbModule
import np.ua.awis_mobile.mvp.novapay_frame.utils.MnJsInterface
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity

class NovaPayPaymentFrameActivity: AppCompatActivity() {
    private val TAG = "NovaPayPaymentFrameActivity"

    /**
     * Holds a "file:" path to the temp photo prepared for the camera. onActivityResult falls back
     * to it when the result has no data Uri, so it must be set before the chooser starts.
     */
    private var cameraPhotoPath = ""
    /**
     * Pending WebView callback for the current file request. Once it is answered, either with
     * results or with null when a newer request replaces it, it is set back to null.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request code that keeps the chooser's result apart from results forwarded to the view model.
     */
    private val rcSelectFile = 86
    /**
     * Read from the launch intent and sent back unchanged in the success result under IS_SEND_EW.
     */
    private var isSendEw = false


    companion object {
        private const val URL = "URL"
        private const val EW_NUMBER = "EW_NUMBER"
        private const val IS_DELIVERY = "IS_DELIVERY"
        const val IS_SEND_EW = "IS_SEND_EW"

        /**
         * The caller gets the result under RC_NOVAPAY_FRAME: RESULT_OK with IS_SEND_EW on success,
         * or RESULT_CANCELED when the user leaves through a dialog.
         */
        @JvmStatic fun startActivityForResult(
            url: String, ewNumber: String, isDelivery: Boolean, isSendEw: Boolean, activity: Activity) {
            val intent = Intent(activity, NovaPayPaymentFrameActivity::class.java).apply {
                putExtra(URL, url)
                putExtra(EW_NUMBER, ewNumber)
                putExtra(IS_DELIVERY, isDelivery)
                putExtra(IS_SEND_EW, isSendEw)
            }
            activity.startActivityForResult(intent, ValidateDocumentActivity.RC_NOVAPAY_FRAME)
        }
    }

    inner class JSInterface: MnJsInterface()

    private lateinit var vm: NovaPayPaymentFrameVm
    private lateinit var jsInterface: MnJsInterface
    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper; it is
     * used to delay page scripts.
     */
    val handler = Handler()
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_novapay_payment_frame)

        // Missing extras become an empty string or false, never null.
        val url = intent?.getStringExtra(URL) ?: ""
        val ewNumber = intent?.getStringExtra(EW_NUMBER) ?: ""
        val isDelivery = intent?.getBooleanExtra(IS_DELIVERY, false) ?: false
        isSendEw = intent?.getBooleanExtra(IS_SEND_EW, false) ?: false

        toolbar.setNavigationIcon(R.drawable.ic_action_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Doesn't close directly. It asks the view model for the payment config, and the observers
        // in initVm then finish with success or show an error.
        tvClose.setOnClickListener { getPaymentConfig() }

        // Remote DevTools debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.domStorageEnabled = true
        webView.settings.loadsImagesAutomatically = true
        // With multiple windows supported, links that open a new window reach onCreateWindow below
        // instead of replacing this page.
        webView.settings.setSupportMultipleWindows(true)

        webView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Only the payment page's own site stays in the frame, with its bridge; another
                // site opens in the browser.
                if (Uri.parse(url).host == Uri.parse(intent?.getStringExtra(URL) ?: "").host) webView.loadUrl(url!!)
                else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                // Returning true stops the WebView's own load, which is why the same-site branch
                // calls loadUrl itself.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The callback can arrive after the activity is destroyed, when the progress bar
                // must not be touched.
                if (!this@NovaPayPaymentFrameActivity.isDestroyed) progressBar.visibility = View.GONE
            }
        }

        webView.webChromeClient = object: WebChromeClient() {

            override fun onShowFileChooser(
                mWebView: WebView?, filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams): Boolean {

                // Answers any earlier request with null before taking the new callback, so the
                // page is never left waiting on an old one.
                uploadMessage?.onReceiveValue(null)
                uploadMessage = filePathCallback

                // If a camera app resolves, it gets an output file. If that file can't be created,
                // the camera option is dropped and only content selection is offered.
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (takePictureIntent?.resolveActivity(packageManager) != null) {
                    // Create the File where the photo should go
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                    } catch (ex: Exception) {
                        Log.e("FileChooser", "Unable to create Image File", ex)
                    }

                    if (photoFile != null) {
                        Log.d("FileChooser", "photoFile:"+photoFile.absolutePath)
                        cameraPhotoPath = "file:"+photoFile.absolutePath
                        // The camera app receives the FileProvider content Uri, while
                        // cameraPhotoPath keeps the plain file path that the page will later
                        // receive.
                        val photoURI = FileProvider.getUriForFile(this@NovaPayPaymentFrameActivity,
                            "np.ua.awis_mobile.fileprovider", photoFile)
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    } else {
                        Log.e("FileChooser", "photoFile == null")
                        takePictureIntent = null
                    }
                }

                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "*/*"


                // With a camera intent, the chooser lists the camera next to the content picker;
                // with none, the array is empty and only the picker is shown.
                val intentArray: Array<Intent?> = if (takePictureIntent != null) arrayOf(takePictureIntent) else arrayOf()


                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Додати файл")
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                startActivityForResult(chooserIntent, rcSelectFile)
                return true
            }

            // Opens the tapped link's target, taken from the hit test, in an outside app.
            // Returning false tells the WebView no new window was created.
            override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean,
                                        resultMsg: Message?): Boolean {
                val result = view.hitTestResult
                val data = result.extra
                if (data != null ) {
                    val browserIntent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(data))
                    startActivity(browserIntent)
                } else Log.e("WebChromeClient", "onCreateWindow|data == null")
                return false
            }
        }

        // The same instance is exposed to page scripts as "jsinterface" and passed to vm.init, so
        // page calls and view-model logic meet on one object.
        jsInterface = JSInterface()
        webView.addJavascriptInterface(jsInterface, "jsinterface")
        webView.loadUrl(url)

        // Must run before the two assignments below, since vm is lateinit and set only in initVm.
        initVm()

        vm.isDelivery = isDelivery
        vm.ewNumber = ewNumber
    }

    override fun onResume() {
        super.onResume()
        vm.isWebViewActive = true
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.isWebViewActive = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A chooser result stays here; every other request code goes to the view model.
        if (requestCode == rcSelectFile) {
            var results: Array<Uri>? = null
            //Check if response is positive
            if (resultCode == RESULT_OK) {
                // An OK result with no data Uri is taken as a camera capture, so the prepared
                // photo path is returned.
                if (data == null || data.data == null) {
                    // If there is not data, then we may have taken a photo
                    results = arrayOf(Uri.parse(cameraPhotoPath))
                } else {
                    val dataString = data.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    } else Log.e("FileChooser", "dataString == null")
                }
            } else Log.e("FileChooser", "resultCode:"+resultCode)

            // With no pending callback, the selection is logged and dropped.
            if (uploadMessage == null) {
                Log.e("FileChooser", "viewModel.uploadMessage == null")
                return
            }

            var msg = ""
            results?.forEach { msg += "$it;" }
            Log.d("FileChooser", "results:$msg")
            uploadMessage?.onReceiveValue(results)
            uploadMessage = null
        } else {
            // Includes results of activities the view model launched through
            // ldStartActivityForResult.
            vm.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back never leaves directly; it always asks first through the dialog.
     */
    override fun onBackPressed() {
        onBackPressedDialog()
    }

    private fun onBackPressedDialog() {
        val builder = AlertDialog.Builder(this, R.style.MyAlertDialogTheme)
        // The positive button finishes with RESULT_CANCELED; the negative button only dismisses
        // the dialog and keeps the page open.
        builder.setMessage("Бажаєте вийти з форми не закриваючи ЕН?")
            .setPositiveButton(R.string.continue_ukr
            ) { _, _ ->
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            .setNegativeButton(R.string.cancel_ukr, null).show().apply {
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))
                getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.black))
            }
    }

    private fun getPaymentConfig() {
        // The progress dialog stays until errorText or isSuccess emits and hides it.
        showProgressDialog()
        vm.getPaymentConfig()
    }

    private fun initVm() {
        vm = ViewModelProviders.of(this).get(NovaPayPaymentFrameVm::class.java)

        // Dependencies are injected into the view model before vm.init below uses them.
        DaggerEventsComponent.builder()
            .appComponent((application as Application).appComponent)
            .dbModule(DbModule())
            .build().inject(vm)

        vm.errorText.observe(this, Observer { msg ->
            hideProgressDialog()
            showMessageDialog(msg)
        })

        // The emitted value is ignored: any emission counts as success and finishes with
        // RESULT_OK.
        vm.isSuccess.observe(this, Observer { isSuccess ->
            hideProgressDialog()
            setResult(Activity.RESULT_OK, Intent().apply { putExtra(IS_SEND_EW, isSendEw) })
            finish()
        })

        vm.ldStartActivityForResult.observe(this, Observer {
            startActivityForResult(it.intent, it.requestCode)
        })

        vm.jsCommand.observe(this, Observer { js ->
            if (!this@NovaPayPaymentFrameActivity.isDestroyed) {
                // isDestroyed is checked when the command arrives. The script itself runs 1000 ms
                // later on the main thread, and its return value is discarded.
                handler.postDelayed({
                    runOnUiThread {
                        Log.d("MkNewVm", "js:"+js)
                        webView.evaluateJavascript(js) {  }
                    }
                }, 1000)
            }
        })

        vm.init(this, jsInterface, (application as Application).mposHelper)
    }

    private fun showProgressDialog() {
        // Only one progress dialog exists at a time, so repeated taps on tvClose don't stack
        // dialogs, although each tap still calls vm.getPaymentConfig.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply{
                setMessage(getString(R.string.loading))
            }
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    private fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun showMessageDialog(msg: String?) {
        val builder = AlertDialog.Builder(this, R.style.MyAlertDialogTheme)
        // A null or blank message falls back to the unknown_error string.
        val text = if (msg.isNullOrBlank()) getString(R.string.unknown_error) else msg
        // OK finishes the activity with RESULT_CANCELED; cancel only dismisses the dialog.
        builder.setMessage(text)
            .setPositiveButton(R.string.ok
            ) { _, _ ->
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            .setNegativeButton(R.string.cancel, null).show().apply {
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))
                getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.black))
            }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The timestamp is just a name prefix. createTempFile adds random characters, so two
        // photos taken in the same second don't collide, and a null storageDir puts the file in
        // the default temp directory.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File.createTempFile(timeStamp, ".jpg", storageDir)
    }
}
