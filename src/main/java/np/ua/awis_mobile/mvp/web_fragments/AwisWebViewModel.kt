/*
 * Hosts a server-side web application inside one WebView and drives its forms from native code by
 * evaluating JavaScript calls on the page's nativeAppInterface object. The page calls back through
 * the JSInterface bridge. The bridge hands work to the WebView's thread and publishes results
 * through the LiveData fields the activity observes. The injected fields, the context field and
 * mode must be set before initWebView, and initWebView must run before any form method, because
 * they all dereference webView.value with !!. After a waybill number arrives, afterEwCreated
 * chooses a repository request by mode. Picked images go from onShowFileChooser to
 * processFilesUpload, then through resizeConvertFile into temporary files that deleteSavedFiles
 * removes.
 */
package np.ua.awis_mobile.mvp.web_fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import np.ua.awis_mobile.R
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosVm
import np.ua.awis_mobile.network.SessionManager
import np.ua.awis_mobile.network.api.CommonRepository
import np.ua.awis_mobile.network.model.model_util.Ref
import np.ua.awis_mobile.storage.model.MenuContext
import np.ua.awis_mobile.util.SharedPreferencesManager
import np.ua.awis_mobile.util.UtilsKt
import np.ua.awis_mobile.util.ViewUtils

import org.json.JSONObject

import retrofit2.HttpException

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

import ua.np.createewmodule.network.CreateEwApiHelper

/**
 * Holds the WebView, the bridge state and the file-chooser callback for one screen, so everything
 * here lives as long as the ViewModel does.
 */
class AwisWebViewModel : ViewModel() {

    /**
     * Must be injected before initWebView, which reads the login name from it, and before reload,
     * which reads the saved URL.
     */
    @Inject
    lateinit var spUtils: SharedPreferences

    @Inject
    lateinit var commonRepository: CommonRepository

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view model.
     */
    val handler = Handler()
    /**
     * Holds the single WebView created in initWebView; every method that evaluates JavaScript
     * throws until this is set.
     */
    val webView: MutableLiveData<WebView> = MutableLiveData()

    val titleActivityString: MutableLiveData<String> = MutableLiveData()
    val visibilityProgressBar = MutableLiveData<Boolean>()
    val isFinish = MutableLiveData<Boolean>()
    val listMenuContext = MutableLiveData<Array<MenuContext>>()
    val enPrint = MutableLiveData<String>()
    val toScan = MutableLiveData<Pair<String, Boolean>>()
    val finishLoadPage = MutableLiveData<Boolean>()
    val enCreated = MutableLiveData<Boolean>()
    val afterRenderForm = MutableLiveData<Boolean>()
    val markingPrintData = MutableLiveData<HashMap<String, ArrayList<String>>>()

    /**
     * The current page form id, sent into fillEn, scannedResult and onRootBackPressed; an empty
     * string makes onRootBackPressed finish the screen without calling the page.
     */
    internal var formId: MutableLiveData<String> = MutableLiveData()
    lateinit var activity: Activity
    lateinit var context: Context
    lateinit var sessionManager: SessionManager
    lateinit var mode: AwisWebActivity.Mode
    /**
     * Set to true after shouldOverrideUrlLoading handles a non-tel URL and reset by onPageStarted.
     * It suppresses finishLoadPage for an onPageFinished that arrives between an override and the
     * start of the next load.
     */
    private var isRedirected = false
    /**
     * Appended from the IO dispatcher inside resizeConvertFile and walked by deleteSavedFiles.
     */
    private val fileToDeleteList = mutableListOf<File>() // временные файлы, удаляются в deleteSavedFiles()

    var listMenu: Array<MenuContext>? = null
    var titleMenu = ""
    var mUploadMessage: ValueCallback<Uri>? = null

    /**
     * Для загрузки файлов
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    var createExpressWaybillRedelivery = false
    var isSetUndeliveryReason = false

    val progressDialog = MutableLiveData<Boolean>()
    val complete = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val successMessage = MutableLiveData<String>()
    val phoneToCall = MutableLiveData<String>()

    var taskId: String = ""
    /**
     * Read by updateRemoveMarkingsAndClose, so it must be set before afterEwCreated runs in Edit
     * mode.
     */
    var rftRefId = ""

    var createdEwNumber = ""
    /**
     * Read by addExpressWaybillToRfT; it must be set before afterEwCreated runs in the modes that
     * add to an existing document.
     */
    var rftNumber = ""

    /**
     * -1 means no row: fillEn then leaves the rowNumber property out of the SetNumber payload.
     */
    var rowNumber: Int = -1


    /**
     * Stores only activity and sessionManager. The context argument is used just to build the
     * WebView, so the context field used by resizeConvertFile and the error handlers has to be
     * assigned separately.
     */
    fun initWebView(activity: Activity, context: Context, sessionManager: SessionManager) {
        Log.e("initWebView", "initWebView")
        this.activity = activity
        this.sessionManager = sessionManager
        webView.value = WebView(context)

        // For session abc and login u1 this yields "AwisAccessToken=abc; login=u1; path=/"; a
        // missing login gives an empty login value.
        val cookieValue = "AwisAccessToken=" + sessionManager.awisSession + "; " + "login=" +
                spUtils.getString("user_login_name", "") + "; path=/"

        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookie acceptance is set per WebView instance, so this needs the WebView
        // created just above.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView.value, true)
        CookieManager.getInstance().setCookie("https://api.carrier.example/", cookieValue)
        // flush writes the in-memory cookie store to persistent storage before loadWebPage starts
        // the first request.
        CookieManager.getInstance().flush()

        // Для отладки
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Appends " Mobile" to the default agent string; each WebView is new, so the suffix is
        // added once per instance.
        webView.value!!.settings.userAgentString = webView.value!!.settings.userAgentString + " " + "Mobile"
        // Runs after the cookie setup so the first page load carries the cookie as well as the
        // headers.
        loadWebPage()
    }

    /**
     * Открывает форму для загрузки файлов
     */
    fun uploadFiles() {
        // The page's return value arrives on the main thread as a JSON-encoded string and goes to
        // a callback object built with this view model; the other form-opening methods below
        // follow the same pattern.
        webView.value!!.evaluateJavascript("nativeAppInterface.eventsOpenForm('Open.FixationDamage');", UploadFilesCallback(this))
    }

    fun calls() {
        webView.value!!.evaluateJavascript("nativeAppInterface.eventsOpenForm('Open.CallsOfCourier');", CallsCallback(this))
    }

    fun searchEw() {
        // The second argument is a JavaScript object literal that selects the courier view of the
        // form.
        webView.value!!.evaluateJavascript("nativeAppInterface.eventsOpenForm('Open.MobileFinderWorkplace', " +
                "{'ViewType': 'MobileCourier'});", SearchEwCallback(this))
    }

    fun openScanner() {
        webView.value!!.evaluateJavascript("nativeAppInterface.eventsOpenForm('Open.MobileScanningWorkplace', " +
                "{'ViewType': 'MobileCourier'});", OpenScannerCallback(this))
    }

    fun openEn(enNumber: String) {
        println(AwisWebViewModel::class.java.name + " openEn")
        // The number becomes part of the form key; for example, 123 gives
        // 'OpenRef.Document.ExpressWaybill.123'.
        val s = "nativeAppInterface.eventsOpenForm('OpenRef.Document.ExpressWaybill." + enNumber + "', {'ViewType': 'MobileCourier'});"
        webView.value!!.evaluateJavascript(s, OpenEnCallback(this, enNumber))
    }

    /**
     * Сначала откываем форму новой МН
     *
     * @param idNumber число вводимое на форме № 1
     */
    fun createEn(idNumber: String) {
        Log.e("createEn", "s:" + System.currentTimeMillis())
        // idNumber is not sent to the page here; it only travels inside the callback object.
        webView.value!!.evaluateJavascript("nativeAppInterface.eventsOpenForm('OpenRef.Document.ExpressWaybill', " +
                "{'ViewType': 'MobileCourier'});", CreateEnCallback(this, idNumber))
    }

    fun createBackwardDelivery(refId: String, typeId: String) {
        // Opens the same blank form as createEn; refId and typeId are carried only by the
        // callback.
        webView.value!!.evaluateJavascript("nativeAppInterface.eventsOpenForm('OpenRef.Document.ExpressWaybill', " +
                "{'ViewType': 'MobileCourier'});", CreateBackwardDeliveryCallback(this, refId, typeId))
    }

    internal fun backwardDeliveryForm(refId: String, typeId: String) {
        // Addresses form id 1 directly instead of formId. For refId r1 and typeId t1 the payload
        // is {'ExpressWaybill': "r1", 'Type':'Redelivery', 'CargoType': "t1"}.
        val s = "nativeAppInterface.sendFormAjaxById(1, 'FillOnBaseEW', " +
                "{'ExpressWaybill': \"" + refId + "\", " +
                "'Type':" + "'Redelivery', " +
                "'CargoType': \"" + typeId + "\"});"
        webView.value!!.evaluateJavascript(s, BackwardDeliveryFormCallback(this, refId, typeId))
    }

    /**
     * Keep the arguments of the last createBackwardDeliveryDocuments call; in this class they are
     * only written.
     */
    var bdRefId = ""
    var bdTypeId = ""
    fun createBackwardDeliveryDocuments(refId: String, typeId: String) {
        bdRefId = refId
        bdTypeId = typeId
        val s = "nativeAppInterface.eventsOpenForm('Open.MobileOrderedBackwardDeliveryDocuments', {" +
                "'ExpressWaybill': \"" + refId + "\"" +
                "});"
        webView.value!!.evaluateJavascript(s, CreateBackwardDeliveryDocumentsCallback(this, refId, typeId))
    }

    /**
     * Передает номер на текущую форму
     *
     * @param idNumber numberEn
     */
    internal fun fillEn(idNumber: String) {
        println(AwisWebViewModel::class.java.name + " fillEn")

        // formId is inserted unquoted and the number is escaped. With formId 5, number 20450 and
        // rowNumber 2 the call is sendFormAjaxById(5, 'SetNumber', {number: '20450', rowNumber:
        // 2}).
        var s = if (rowNumber == -1) {
            "nativeAppInterface.sendFormAjaxById(" + formId.getValue() + ", 'SetNumber', {number: '" + escapeJs(idNumber) + "'});"
        } else {
            "nativeAppInterface.sendFormAjaxById(" + formId.getValue() + ", 'SetNumber', {number: '" + escapeJs(idNumber) + "', rowNumber: " + rowNumber + "});"
        }

        webView.value!!.evaluateJavascript(s, FillEnCallback(this, idNumber))

    }

    fun scannedResult(barcode: String, src: String) {
        println(AwisWebViewModel::class.java.name + " scannedResult")
        // Barcode and source are escaped and single-quoted, while formId is quoted as is; for
        // example, barcode a'b becomes 'a\'b'.
        var params = "'" + escapeJs(barcode) + "'," +
                "'" + escapeJs(src) + "'," +
                "'" + formId.value + "'"
        val s = "nativeAppInterface.scanResult($params);"

        Log.e("scannedResult", "script:$s")

        // ScannedResultCallback is passed as one shared value rather than as a new instance
        // holding this view model.
        webView.value!!.evaluateJavascript(s, ScannedResultCallback)
    }

    /**
     * Экранирует строку для вставки в JS-литерал в одинарных кавычках
     */
    private fun escapeJs(value: String): String {
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again:
        // a\'b becomes a\\\'b. No other characters are changed.
        return value.replace("\\", "\\\\").replace("'", "\\'")
    }

    private fun loadWebPage() {
        webView.value!!.settings.javaScriptEnabled = true
        // Exposes the bridge to page scripts as the global jsinterface; only its
        // @JavascriptInterface methods are callable.
        webView.value!!.addJavascriptInterface(JSInterface(), "jsinterface")

        // Позволяет работать без интернета
        webView.value!!.settings.setAppCacheEnabled(true)

        // Отменитть масштабирование веб контент
        webView.value!!.settings.textZoom = 100

        // открыть доступ к файлам на устройстве
        webView.value!!.settings.allowFileAccess = true
        webView.value!!.settings.allowContentAccess = true

        // Show loader
        visibilityProgressBar.value = true

        // The client decides which navigations stay inside the WebView and tracks page completion
        // through isRedirected.
        webView.value!!.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // не показываем если происходит перезагрузка
                if (!isRedirected) {
                    // Observers learn that a page finished loading only when no override happened
                    // since the last page start.
                    finishLoadPage.value = true
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                isRedirected = false
            }


            // Always returns true, so the WebView never navigates by itself. tel: links go to the
            // dialer helper. HTTPS links to the server host are reloaded here so the token headers
            // are attached again. Any other link is handed to an external activity.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.startsWith("tel:")) {
                    // Every occurrence of the prefix is removed; tel:123 yields 123.
                    val phoneNumber = url.replace("tel:", "")
                    ViewUtils.callToPhone(activity, phoneNumber)
                } else {
                    if (isAwisUrl(url!!)) {
                        val header = HashMap<String, String>()
                        Log.e("SESSION", "x-awis-session-token: ***")
                        header["X-Awis-Session-Token"] = sessionManager.awisSession
                        Log.e("SESSION", "oauthToken: ***")
                        header["Authorization"] = sessionManager.oAuthToken
                        webView.value!!.loadUrl(url, header)
                    } else {
                        try {
                            // If no installed app handles the URL, the exception is caught and
                            // only logged, and the WebView stays on its page.
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                            Log.e("shouldOverrideUrlLoading", "no activity to open url")
                        }
                    }
                    isRedirected = true
                }
                return true
            }
        }
        // Forwards console output to logcat and handles file picking for the page.
        webView.value!!.webChromeClient = AwisWebChromeClient()
        reload()
    }

    /**
     * Проверяет, что url ведет на сервер AWIS по https
     */
    private fun isAwisUrl(url: String): Boolean {
        // Requires both an https scheme, compared case-insensitively, and an exact host match; an
        // http URL on the same host, or a subdomain, returns false.
        val uri = Uri.parse(url)
        val awisHost = Uri.parse("https://api.carrier.example/").host
        return "https".equals(uri.scheme, ignoreCase = true) &&
                uri.host != null && uri.host.equals(awisHost, ignoreCase = true)
    }

    /**
     * Перезагружает активный url
     */
    private fun reload() {
        // Resumes from the URL saved in preferences when there is one, otherwise from the fixed
        // index page; a null or blank value both count as missing.
        var url = spUtils.getString(SharedPreferencesManager.Name.SAVED_WEB_VIEW_URL.value, "")
        if (url.isNullOrBlank()) {
            url = "https://api.carrier.example/nwp/clients/extjs/index.php"
        }
        val header = HashMap<String, String>()
        Log.e("SESSION", "x-awis-session-token: ***")
        header["X-Awis-Session-Token"] = sessionManager.awisSession
        Log.e("SESSION", "oauthToken: ***")
        // The Authorization value is sent exactly as stored in sessionManager; no scheme prefix is
        // added here.
        header["Authorization"] = sessionManager.oAuthToken
        webView.value!!.loadUrl(url, header)
    }

    fun onRootBackPressed() {
        // Only an empty id finishes directly; a null id still goes through the page call below.
        if (formId.value != null && formId.value!!.isEmpty()) {
            isFinish.setValue(true)
            return
        }

        // In scanner mode the form with id 1 is closed; otherwise the page is asked to step back
        // from the current form.
        val s = if (mode == AwisWebActivity.Mode.OpenScanner) {
            "nativeAppInterface.sendFormAjaxById(\"1\", 'Close', {});"
        } else {
            "nativeAppInterface.goBack('" + formId.value + "');"

        }
        webView.value!!.evaluateJavascript(s, object : ValueCallback<String> {
            override fun onReceiveValue(s: String) {
                // Only modes other than OpenScanner and CreateBackwardDelivery finish here, and
                // only when the page result text has no "false" in it; for example, "true" or
                // "null" finishes and "false" stays.
                if (mode != AwisWebActivity.Mode.OpenScanner && mode != AwisWebActivity.Mode.CreateBackwardDelivery) {
                    if (!s.contains("false")) {
                        isFinish.setValue(true)
                    }
                }
            }
        })
    }


    /**
     * После создания ЭН выполняет действие в зависимости от режима экрана
     *
     * @param ewNumber
     */
    fun afterEwCreated(ewNumber: String) {
        // Remembers the number and raises the progress dialog. FromNothing and FromId both end in
        // createRfTByEwNumberFromNothing, the three RfT modes add the number to rftNumber, and
        // Edit updates using rftRefId. Other modes start no request.
        createdEwNumber = ewNumber
        progressDialog.value = true
        when (mode) {
            AwisWebActivity.Mode.FromNothing -> createRfTByEwNumberFromNothing(ewNumber)
            AwisWebActivity.Mode.FromId -> createRfTByEwNumber(ewNumber)
            AwisWebActivity.Mode.EwFromRfT, AwisWebActivity.Mode.IdFromRfT -> addExpressWaybillToRfT(ewNumber)
            AwisWebActivity.Mode.EwFromRecipientDataInRfT -> addExpressWaybillToRfT(ewNumber)
            AwisWebActivity.Mode.Edit -> updateRemoveMarkingsAndClose(ewNumber)
            else -> {
            }
        }

    }

    /**
     * Обновляет рфт после изменения эн
     *
     * @param ewNumber
     */
    private fun updateRemoveMarkingsAndClose(ewNumber: String) {
        // Runs the request on the IO scheduler and delivers on the main thread, so the error
        // handler can set LiveData values directly; on failure it clears the progress dialog and
        // publishes the extracted message.
        commonRepository.updateRfTAfterEwUpdate(rftRefId, ewNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RemoveMarkingsCallback(this, ewNumber), object : Action1<Throwable> {
                    override fun call(e: Throwable) {
                        val message = CreateEwApiHelper.getErrorMessageFromThrowable(e, "error")
                        progressDialog.value = false
                        errorMessage.value = message
                    }
                })

    }

    /**
     * Создаем новый рфт по созданному эн
     *
     * @param number
     */
    private fun createRfTByEwNumberFromNothing(number: String) {
        // On failure, both HttpException and any other error produce the same text: the pattern
        // string with the number, a newline, then the error text from the helper. This reads the
        // context field, which must already be assigned.
        commonRepository.createRfTByEwNumber(number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CreateRfTByEwNumberFromNothingAction(this, number), object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        var errorMessage = ""
                        if (throwable is HttpException) {
                            errorMessage = context.getString(R.string.ew_created_number_and_rft_error_pattern, number) + "\n" +
                                    CreateEwApiHelper.getErrorMessageFromThrowable(throwable, "error")
                        } else {
                            errorMessage = context.getString(R.string.ew_created_number_and_rft_error_pattern, number) + "\n" +
                                    CreateEwApiHelper.getErrorMessageFromThrowable(throwable, "error")
                        }
                        this@AwisWebViewModel.errorMessage.value = errorMessage
                        progressDialog.value = false
                    }
                })
    }


    /**
     * Создаем новый рфт по созданному эн
     */
    private fun createRfTByEwNumber(number: String) {
        // FromId therefore takes exactly the same request and callbacks as FromNothing.
        createRfTByEwNumberFromNothing(number)
    }

    /**
     * Добавить к существующему рфт новый номер нак
     *
     * @param number
     */
    private fun addExpressWaybillToRfT(number: String) {
        // The error text starts with the number pattern so the user still sees which waybill was
        // created before the add failed.
        commonRepository.addExpressWaybillToRfT(rftNumber, number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AddExpressWaybillToRfTCallback(this, number), object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        val errorMessage = context.getString(R.string.ew_created_number_pattern, number) + "\n" +
                                CreateEwApiHelper.getErrorMessageFromThrowable(throwable, "error")
                        this@AwisWebViewModel.errorMessage.value = errorMessage
                        progressDialog.value = false
                    }
                })
    }

    /**
     * добавить номер накладной в документ
     * !на текущий момент не используется
     */
    private fun addExpressWaybillNumber(documentNumber: String, ewNumber: String, rowNumber: Int) {
        // Builds the request and leaves subscription and error display to doRequest.
        val observable = commonRepository.addExpressWaybillNumberNew(documentNumber, ewNumber, rowNumber)
        doRequest(observable)
    }

    /**
     * выполняет запрос и показывает ошибку
     *
     * @param observable
     */
    private fun doRequest(observable: Observable<Ref>) {
        // Shared subscription path: success goes to DoRequestAction, and failure clears the
        // progress dialog and publishes the helper's message.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DoRequestAction(this), object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        val message = CreateEwApiHelper.getErrorMessageFromThrowable(throwable, "error")
                        progressDialog.value = false
                        errorMessage.value = message
                    }
                })

    }

    /**
     * WebView calls these methods on a background bridge thread, so most of them post a runnable
     * to the WebView's thread. If there is no WebView, the safe call drops the request.
     */
    inner class JSInterface {
        /**
         * Lets runnables built with this bridge reach the outer view model.
         */
        val viewModel: AwisWebViewModel get() = this@AwisWebViewModel

        @JavascriptInterface
        fun setTitle(title: String) {
            webView.value?.post(SetTitleRunnable(this, title))
        }

        @JavascriptInterface
        fun setRightMenu(items: String) {
            webView.value?.post(SetRightMenuRunnable(this, items))
        }

        @JavascriptInterface
        fun setFormId(id: String) {
            webView.value?.post(SetFormIdRunnable(this, id))
        }

        @JavascriptInterface
        fun destroyForm(params: String) {
            webView.value?.post(DestroyFormRunnable(this, params))
        }

        @JavascriptInterface
        fun printExpressWaybill(number: String) {
            // number - номер созданной энки
            Log.e("printExpressWaybill", "number:$number")
            webView.value?.post(PrintExpressWaybillRunnable(this, number))
        }

        @JavascriptInterface
        fun printExpressWaybills(input: String) {
            try {

                // Parsing runs on the bridge thread and the result is published with postValue,
                // which is allowed off the main thread.
                val `object` = JSONObject(input)

                val enNumber = `object`.getString("Number")
                val jsonArray = `object`.getJSONArray("Barcodes")

                // For {"Number":"N1","Barcodes":["b1","b2"]} the map becomes {N1=[b1, b2]}; a
                // missing key or bad JSON is caught, nothing is posted, and the input is still
                // logged.
                val markingPdfMap = HashMap<String, ArrayList<String>>()
                val markingArrayList = ArrayList<String>()
                for (i in 0 until jsonArray.length()) {
                    markingArrayList.add(jsonArray.getString(i))
                }
                markingPdfMap[enNumber] = markingArrayList

                markingPrintData.postValue(markingPdfMap)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.e("printExpressWaybills", "input:$input")
        }

        @JavascriptInterface
        fun scanBarcode(params: String) {
            // The source member must exist and be non-null: reading it as a string throws on the
            // bridge thread before anything is posted.
            val jsonObject = Gson().fromJson(params, JsonObject::class.java)
            jsonObject.get("source").asString
            webView.value?.post(ScanBarcodeRunnable(this, jsonObject))
        }

        /**
         * часть кода инициализации формы сканирования
         *
         * @param autoFocus
         */
        @JavascriptInterface
        fun afterRenderForm(autoFocus: Boolean) {
            // The autoFocus argument is ignored; the form setup is posted only while the screen is
            // in OpenScanner mode.
            if (mode == AwisWebActivity.Mode.OpenScanner) {
                webView.value?.post(AfterRenderFormRunnable(this))
            }
        }
    }


    /**
     * Позволяет логгировать сообщения отправленные WebView console.log
     * к обычным лог сообщениям приложения и открывает выбор файлов
     */
    inner class AwisWebChromeClient : WebChromeClient() {

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Assumes WebView always passes a message; the log line gives the text, line number
            // and source id.
            Log.e("MyApplication", consoleMessage!!.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId())
            return super.onConsoleMessage(consoleMessage)
        }


        /**
         * Any callback still pending from an earlier chooser is answered with null before the new
         * one is stored. fileChooserParams is ignored, and the picker always offers images with
         * multiple selection.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }

            uploadMessage = filePathCallback

            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

            try {
                // The activity must pass the result for request code REQUEST_SELECT_FILE to
                // processFilesUpload; that is the only place uploadMessage is answered after a
                // successful launch.
                activity.startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                uploadMessage = null
                Toast.makeText(activity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                // Returning false tells WebView this call did not take the callback, which is why
                // uploadMessage is cleared first.
                return false
            }

            return true

        }

    }

    /**
     * Request code shared by the chooser launch and the check in processFilesUpload.
     */
    val REQUEST_SELECT_FILE = 100
    val FILECHOOSER_RESULTCODE = 1

    /**
     * Ignores other request codes and returns early when no callback is pending. A multi-select
     * result is read from clipData, with one Uri per item; a single pick comes from data. A null
     * intent leaves the list empty, so the page receives an empty array.
     */
    fun processFilesUpload(context: Context, requestCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) {
                return
            }
            val results = ArrayList<Uri>()

            val clipData = intent?.clipData
            if (intent == null || clipData == null) {
                if (intent?.data != null) {
                    intent.data?.let { results.add(it) }
                }
            } else {
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    results.add(item?.uri!!)
                }
            }

            // Runs on the main dispatcher of viewModelScope, so the callback is answered on the
            // main thread after the IO work, and is then cleared for the next chooser.
            viewModelScope.launch {
                val resized = resizeConvertFile(results)
                uploadMessage!!.onReceiveValue(resized.toTypedArray())
                uploadMessage = null
            }
        }

    }

    /**
     * Copies each Uri into a new image file, then resizes it with the helper; both files are
     * registered for deletion. Entries whose resize returns null are dropped, so three picks can
     * yield fewer than three file URIs. Uses the context field.
     */
    internal suspend fun resizeConvertFile(results: ArrayList<Uri>): List<Uri> {
        val resizedResult = mutableListOf<Uri>()
        // запускаем сжатие
        withContext(Dispatchers.IO) {
            for (uri in results) {
                if (uri != null) {
                    val input = context.contentResolver.openInputStream(uri)!!

                    val outputFile = ValidatePhotosVm.createImageFile(context)

                    val output = FileOutputStream(outputFile)

                    // use closes both streams even if the copy throws; the input is closed inside
                    // the output block.
                    output.use { input.use { it.copyTo(output) } }

                    fileToDeleteList.add(outputFile)


                    // проверяем размер сохраняем уменьшенную фото
                    val resizedFile = UtilsKt.resizeImage(outputFile, 800f)
                    if (resizedFile != null) {
                        fileToDeleteList.add(resizedFile)
                        val resizedUri = Uri.fromFile(resizedFile)
                        resizedResult.add(resizedUri)
                    }
                }

            }

        }
        return resizedResult
    }

    /**
     * Deletes every registered file, both full copies and resized ones, and logs the index and the
     * boolean result; a failed delete is only logged.
     */
    fun deleteSavedFiles() {
        for (i in 0 until fileToDeleteList.size) {
            val result = fileToDeleteList[i].delete()
            Log.d("deleteSavedFiles", i.toString() + " of " + fileToDeleteList.size + "|result:" + result)
        }
    }
}
