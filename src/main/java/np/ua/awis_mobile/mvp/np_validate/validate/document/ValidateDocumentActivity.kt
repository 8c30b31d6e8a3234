/*
 * Collects and checks a client's identity details before a shipment is handed over or a picking
 * task is closed, then takes a payment or sends shipment data as needed and returns a result to
 * the caller. The companion's launchers pack mode flags and shipment data into an intent, and
 * onCreate unpacks them into fields, sets up two view models and wires LiveData observers, so
 * view-model results arrive through observers rather than return values. Tapping done runs
 * buttonDoneClick, which routes by mode: signature capture if none exists, then card payment on
 * the pinpad, a NovaPay payment, sending the shipment, or finishing. Sub-screens report back
 * through onActivityResult, which continues the same chain.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.document

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.Editable
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.google.android.material.textfield.TextInputEditText
import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.di.component.DaggerEventsComponent
import np.ua.awis_mobile.di.component.EventsComponent
import np.ua.awis_mobile.di.module.DbModule
import np.ua.awis_mobile.mvp.np_validate.MposVm
import np.ua.awis_mobile.mvp.np_validate.PaymentNovaPayVm
import np.ua.awis_mobile.mvp.np_validate.base.BaseKtValidateActivity
import np.ua.awis_mobile.mvp.np_validate.config.VdCardData
import np.ua.awis_mobile.mvp.np_validate.config.VdConfigs
import np.ua.awis_mobile.mvp.np_validate.config.VdType
import np.ua.awis_mobile.mvp.np_validate.config.VdTypeTiEt
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosActivity
import np.ua.awis_mobile.mvp.novapay_frame.NovaPayPaymentFrameActivity
import np.ua.awis_mobile.mvp.signature.SignatureActivity
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest

/**
 * Screen state lives partly in fields filled from the intent once in onCreate and partly in the
 * two view models, which survive configuration changes. The signature flag, card data and
 * rejection flag are also written to the saved bundle and restored on recreation.
 */
class ValidateDocumentActivity : BaseKtValidateActivity() {

    /**
     * Every launcher below starts this screen with RC_NOVAPAY, so the caller sees each outcome
     * under that code. The DATA_* keys name the extras in the result intent built by
     * setResultAndFinish.
     */
    companion object {
        /**
         * Also put into the result by setResultAndFinishForPickingTask, so the caller can tell
         * that result shape apart from the one carrying DATA_* extras.
         */
        const val IS_PICKING_TASK = "IS_PICKING_TASK"
        private const val IS_PICKING_TASK_SIGNATURE_NEEDED = "IS_PICKING_TASK_SIGNATURE_NEEDED"
        private const val PICKING_TASK_EW_LIST = "PICKING_TASK_EW_LIST"

        private const val TYPE = "TYPE"

        /**
         * Keys for onSaveInstanceState; their values are read back in initPaymentVm.
         */
        const val SAVED_CARD_DATA = "SAVED_CARD_DATA"
        const val SAVED_IS_PAYMENT_REJECTED = "SAVED_IS_PAYMENT_REJECTED"

        const val DATA_CLEAR_EW_SUM = "DATA_CLEAR_EW_SUM"
        const val DATA_IS_CARD_PAYMENT = "DATA_IS_CARD_PAYMENT"
        const val DATA_FIRST_NAME = "DATA_FIRST_NAME"
        const val DATA_LAST_NAME = "DATA_LAST_NAME"
        const val DATA_MIDDLE_NAME = "DATA_MIDDLE_NAME"
        const val DATA_PHONE = "DATA_PHONE"
        const val DATA_DOCUMENT_REF = "DATA_DOCUMENT_REF"
        const val DATA_DOCUMENT_TYPE = "DATA_DOCUMENT_TYPE"
        const val DATA_DOCUMENT_SERIES = "DATA_DOCUMENT_SERIES"
        const val DATA_DOCUMENT_NUMBER = "DATA_DOCUMENT_NUMBER"

        /**
         * An OK result under RC_NOVAPAY makes this screen finish with its collected data, and
         * result code 2 under it is passed straight up. RC_NOVAPAY_FRAME is the code whose OK
         * result is checked for the IS_SEND_EW extra.
         */
        const val RC_NOVAPAY = 43
        const val RC_NOVAPAY_FRAME = 44

        /**
         * Batch delivery: NovaPay is off, cost is fixed at 0.0 and card payment is off, so only
         * identity, signature and optional sending apply. Shipments go in as EW_REF_ID_LIST and
         * EW_NUMBER_LIST instead of single values, and IS_DELIVERY_LIST makes sendEw and
         * startSignatureActivity use those lists.
         */
        @JvmStatic
        fun startActivityForResultForDeliveryList(
            activity: AppCompatActivity,
            isNeedDocumentForMassClosing: Boolean,
            type: VdType,
            courierFio: String,
            clientFio: String,
            clientPhone: String,
            payerType: String,
            ewRefIdList: ArrayList<String>,
            ewNumberList: ArrayList<String>
        ) {
            val intent = Intent(activity, ValidateDocumentActivity::class.java)
            intent.putExtra(IS_PICKING_TASK, false)
            intent.putExtra("IS_NEED_NOVA_PAY", false)
            intent.putExtra("IS_NEED_DOCUMENT_FOR_MASS_CLOSING", isNeedDocumentForMassClosing)
            intent.putExtra("IS_NEED_DOCUMENT_FOR_NOVA_PAY", false)
            intent.putExtra("IS_DELIVERY", true)
            intent.putExtra("IS_DELIVERY_LIST", true)

            intent.putExtra(TYPE, type)
            intent.putExtra("COURIER_FIO", courierFio)
            intent.putExtra("CLIENT_FIO", clientFio)
            intent.putExtra("CLIENT_PHONE", clientPhone)
            intent.putExtra("PAYER_TYPE", payerType)
            intent.putExtra("EW_REF_ID_LIST", ewRefIdList)
            // With cost at 0.0, initVm does not mark the signature as already present, so a
            // signature is still asked for.
            intent.putExtra("COST", 0.0)
            intent.putExtra("EW_NUMBER_LIST", ewNumberList)
            intent.putExtra("IS_PAYMENT_BY_CARD", false)

            activity.startActivityForResult(intent, RC_NOVAPAY)
        }

        /**
         * Single delivery: every flag comes from the caller, including whether NovaPay is needed
         * and whether it is paid by card.
         */
        @JvmStatic
        fun startActivityForResultForDelivery(
            activity: AppCompatActivity,
            isNeedNovaPay: Boolean,
            isNeedDocumentForMassClosing: Boolean,
            isNeedDocumentForNovaPay: Boolean,
            type: VdType,
            courierFio: String,
            clientFio: String,
            clientPhone: String,
            payerType: String,
            ewRefId: String,
            cost: Double,
            ewNumber: String,
            paymentByCard: Boolean
        ) {
            val intent = Intent(activity, ValidateDocumentActivity::class.java)
            intent.putExtra(IS_PICKING_TASK, false)
            intent.putExtra("IS_NEED_NOVA_PAY", isNeedNovaPay)
            intent.putExtra("IS_NEED_DOCUMENT_FOR_MASS_CLOSING", isNeedDocumentForMassClosing)
            intent.putExtra("IS_NEED_DOCUMENT_FOR_NOVA_PAY", isNeedDocumentForNovaPay)
            intent.putExtra("IS_DELIVERY", true)

            intent.putExtra(TYPE, type)
            intent.putExtra("COURIER_FIO", courierFio)
            intent.putExtra("CLIENT_FIO", clientFio)
            intent.putExtra("CLIENT_PHONE", clientPhone)
            intent.putExtra("PAYER_TYPE", payerType)
            intent.putExtra("EW_REF_ID", ewRefId)
            intent.putExtra("COST", cost)
            intent.putExtra("EW_NUMBER", ewNumber)
            intent.putExtra("IS_PAYMENT_BY_CARD", paymentByCard)

            activity.startActivityForResult(intent, RC_NOVAPAY)
        }

        /**
         * Pickup of one shipment with NovaPay always on. IS_DELIVERY false makes makePayment open
         * the NovaPay frame directly unless paying by card, and RFT_UNIQUE_ID is passed on to the
         * payment view model and the photo screen.
         */
        @JvmStatic
        fun startActivityForResultForPicking(
            activity: AppCompatActivity,
            isNeedDocumentForNovaPay: Boolean,
            type: VdType,
            courierFio: String,
            clientFio: String,
            clientPhone: String,
            payerType: String,
            ewRefId: String,
            cost: Double,
            ewNumber: String,
            paymentByCard: Boolean,
            rftUniqueId: String
        ) {
            val intent = Intent(activity, ValidateDocumentActivity::class.java)
            intent.putExtra(IS_PICKING_TASK, false)
            intent.putExtra("IS_NEED_NOVA_PAY", true)
            intent.putExtra("IS_NEED_DOCUMENT_FOR_MASS_CLOSING", false)
            intent.putExtra("IS_NEED_DOCUMENT_FOR_NOVA_PAY", isNeedDocumentForNovaPay)
            intent.putExtra("IS_DELIVERY", false)

            intent.putExtra(TYPE, type)
            intent.putExtra("COURIER_FIO", courierFio)
            intent.putExtra("CLIENT_FIO", clientFio)
            intent.putExtra("CLIENT_PHONE", clientPhone)
            intent.putExtra("PAYER_TYPE", payerType)
            intent.putExtra("EW_REF_ID", ewRefId)
            intent.putExtra("COST", cost)
            intent.putExtra("EW_NUMBER", ewNumber)
            intent.putExtra("IS_PAYMENT_BY_CARD", paymentByCard)
            intent.putExtra("RFT_UNIQUE_ID", rftUniqueId)

            activity.startActivityForResult(intent, RC_NOVAPAY)
        }

        /**
         * Picking-task mode: the document type is the no-document one and all payment flags are
         * off. Fields that type requires are shown but disabled by initFields, and the caller
         * decides whether a signature is required. The reference list is used for signature
         * capture, and the separate shipment list is what sendEw sends.
         */
        @JvmStatic
        fun startActivityForResultForPickingTask(
            activity: AppCompatActivity,
            courierFio: String,
            clientFio: String,
            clientPhone: String,
            ewRefId: String,
            ewRefIdList: ArrayList<String>,
            pickingTaskEwList: ArrayList<String>,
            ewNumber: String,
            isSignatureNeeded: Boolean
        ) {
            val intent = Intent(activity, ValidateDocumentActivity::class.java)
            intent.putExtra(IS_PICKING_TASK, true)
            intent.putExtra("IS_NEED_NOVA_PAY", false)
            intent.putExtra("IS_NEED_DOCUMENT_FOR_MASS_CLOSING", false)
            intent.putExtra("IS_NEED_DOCUMENT_FOR_NOVA_PAY", false)
            intent.putExtra("IS_DELIVERY", false)

            intent.putExtra(TYPE, VdConfigs.vdTypeWithoutDocument)
            intent.putExtra("COURIER_FIO", courierFio)
            intent.putExtra("CLIENT_FIO", clientFio)
            intent.putExtra("CLIENT_PHONE", clientPhone)
            intent.putExtra("EW_REF_ID", ewRefId)
            intent.putExtra("EW_REF_ID_LIST", ewRefIdList)
            intent.putExtra(PICKING_TASK_EW_LIST, pickingTaskEwList)
            intent.putExtra("EW_NUMBER", ewNumber)
            intent.putExtra(IS_PICKING_TASK_SIGNATURE_NEEDED, isSignatureNeeded)

            activity.startActivityForResult(intent, RC_NOVAPAY)
        }
    }

    private val TAG = ValidateDocumentActivity::class.java.simpleName
    /**
     * Key for the signature flag in the saved bundle; read back in initVm.
     */
    private val SAVED_CLIENT_SIGNATURE_EXIST = "SAVED_CLIENT_SIGNATURE_EXIST"

    /**
     * Filled once from the intent in onCreate before any other step reads them; a missing string
     * becomes empty.
     */
    private var courierFio = ""
    private var clientFio = ""
    private var clientPhone = ""
    private var payerType = ""
    private var ewRefId = ""
    /**
     * Stay null unless a launcher put them in the intent; only the delivery-list and picking-task
     * launchers do.
     */
    private var ewRefIdList: ArrayList<String>? = null
    private var ewNumberList: ArrayList<String>? = null
    private var rftUniqueId = ""


    private lateinit var vm: ValidateDocumentVm
    private lateinit var paymentVm: PaymentNovaPayVm

    /**
     * Pairs each layout field with its type key. initFieldsList fills it, and initFields and
     * validate walk it, so the order added is the order fields are checked.
     */
    private val inputToFieldList: MutableList<VdTypeTiEt> = ArrayList()
    /**
     * Kept so the confirm handler can dismiss it; set back to null afterwards.
     */
    private var confirmOrDismissPaymentDialog: AlertDialog? = null

    private var isNeedDocumentForMassClosing = false
    private var isDelivery = false
    private var isDeliveryList = false
    private var isPaymentByCard = false

    private var isPickingTask = false
    private var isPickingTaskSignatureNeeded = false
    private var pickingTaskEwList: ArrayList<String>? = null

    private var isNeedNovaPay = false


    /**
     * Setup order matters: intent fields are read first, because the view-model init calls and
     * initFioAndPhone read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_document)

        // A missing flag counts as false; the launchers set the flags they use.
        isPickingTask = intent?.getBooleanExtra(IS_PICKING_TASK, false) ?: false
        isPickingTaskSignatureNeeded = intent?.getBooleanExtra(IS_PICKING_TASK_SIGNATURE_NEEDED, false) ?: false
        @Suppress("UNCHECKED_CAST")
        pickingTaskEwList = intent?.getSerializableExtra(PICKING_TASK_EW_LIST) as ArrayList<String>?

        isNeedNovaPay = intent?.getBooleanExtra("IS_NEED_NOVA_PAY", false) ?: false

        isNeedDocumentForMassClosing = intent?.getBooleanExtra("IS_NEED_DOCUMENT_FOR_MASS_CLOSING", false) ?: false
        isDelivery = intent?.getBooleanExtra("IS_DELIVERY", false) ?: false
        isDeliveryList = intent?.getBooleanExtra("IS_DELIVERY_LIST", false) ?: false

        courierFio = intent?.getStringExtra("COURIER_FIO") ?: ""
        clientFio = intent?.getStringExtra("CLIENT_FIO") ?: ""
        clientPhone = intent?.getStringExtra("CLIENT_PHONE") ?: ""
        payerType = intent?.getStringExtra("PAYER_TYPE") ?: ""

        ewRefId = intent?.getStringExtra("EW_REF_ID") ?: ""
        @Suppress("UNCHECKED_CAST")
        ewRefIdList = intent?.getSerializableExtra("EW_REF_ID_LIST") as ArrayList<String>?
        @Suppress("UNCHECKED_CAST")
        ewNumberList = intent?.getSerializableExtra("EW_NUMBER_LIST") as ArrayList<String>?
        isPaymentByCard = intent?.getBooleanExtra("IS_PAYMENT_BY_CARD", false) ?: false
        rftUniqueId = intent?.getStringExtra("RFT_UNIQUE_ID") ?: ""

        // Prefills the fields before initFields attaches text watchers, so the prefilled values do
        // not trigger validation errors on open.
        initFioAndPhone()
        // Runs before initVm; both rely on the intent fields read above.
        initPaymentVm(savedInstanceState)

        // The TYPE extra is required; every launcher sets it, and the !! throws if it is absent.
        val vdType: VdType = intent?.getParcelableExtra(TYPE)!!
        initVm(savedInstanceState, vdType)

        // Gives the pinpad view model the photo configuration that vm.init set up.
        mposVm.photosConfig = vm.photosConfig

        // Forces document series input to upper case as it is typed.
        findViewById<TextInputEditText>(R.id.etPassportSeries).filters = arrayOf<InputFilter>(InputFilter.AllCaps())

        // Must be set before any card payment, since makePayment's card branch reads
        // mposVm.listener!!.
        initMposVmListener()
        initSendEw()

        // The list must be filled before initFields iterates over it.
        initFieldsList()
        initFields()

        findViewById<Toolbar>(R.id.toolbar).title = vdType.name
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_validate)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuBtnDone).setOnMenuItemClickListener {
            buttonDoneClick()
            true
        }

        // Each payment observer hides the progress dialog first, because makePayment and the other
        // request paths show it before calling the view model.
        paymentVm.paymentConfigResult.observe(this, Observer {
            hideProgressDialog()

            if (it) {
                setResultAndFinish()
            } else {
                getNovaPayFrame()
            }
        })
        // Any emitted value finishes the screen; the value itself is not inspected.
        paymentVm.isPaymentSuccessful.observe(this, Observer {
            hideProgressDialog()

            setResultAndFinish()
        })
        // Opens the payment frame with the current state of the send checkbox, which the frame's
        // result can later turn into a sendEw call.
        paymentVm.novapayFrameUrl.observe(this, Observer {
            hideProgressDialog()

            NovaPayPaymentFrameActivity.startActivityForResult(
                it,
                paymentVm.ewNumber,
                paymentVm.isDelivery,
                isSendEwEnabled(),
                this
            )
        })
        // Only these codes get special handling. 26 passes true as the type-rejected flag to the
        // dialog and 17 passes false, while 9, 21 and 23 lead to the photo screen instead. Other
        // codes are not handled here.
        paymentVm.errorCode.observe(this, Observer {
            when (it) {
                17, 26 -> {
                    hideProgressDialog()
                    showPaymentRejectedDialog(it == 26, isPaidByCard())
                }
                9, 21, 23 -> {
                    hideProgressDialog()
                    openValidatePhotos()
                }
            }
        })
        paymentVm.errorText.observe(this, Observer {
            hideProgressDialog()
            showMessageDialog(it)
        })

        // A completed pinpad transaction is stored as card data, and the user is then asked to
        // confirm the payment or reverse it.
        mposVm.transactionData.observe(this, Observer {
            hideMposProgressDialog()

            paymentVm.cardData = it
            showConfirmOrDismissPaymentDialog()
        })

        vm.errorText.observe(this, Observer {
            hideProgressDialog()
            showMessageDialog(it)
        })
        // In picking-task mode, sending the shipment is followed by the picking config request;
        // otherwise the screen finishes at once.
        vm.sendEwResult.observe(this, Observer {
            hideProgressDialog()

            if (isPickingTask) {
                getPickingConfig()
            } else {
                setResultAndFinish()
            }
        })
        vm.pickingConfigResult.observe(this, Observer {
            hideProgressDialog()

            setResultAndFinishForPickingTask()
        })

        // For these three biometric document types the place field accepts only signed numeric
        // input.
        if (vdType.type == VdConfigs.DocumentType.UkrainianBiometricPassport ||
            vdType.type == VdConfigs.DocumentType.BiometricPermanentResidenceCertificate ||
            vdType.type == VdConfigs.DocumentType.BiometricTemporaryResidencePermit
        ) {
            findViewById<TextInputEditText>(R.id.etPassportPlace).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
    }

    /**
     * Picking tasks skip field validation entirely and only require a signature when the caller
     * asked for it. Other modes need validate() to pass, then go in this order: signature if
     * missing, payment if NovaPay is needed, sending if the checkbox is set, otherwise finish.
     * With card payment, a second tap after a completed pinpad transaction reopens the confirm
     * dialog instead of starting a new transaction.
     */
    private fun buttonDoneClick() {
        if (isPickingTask) {
            if (isPickingTaskSignatureNeeded) {
                if (!vm.isClientSignatureExist) {
                    startSignatureActivity()
                    return
                }
            }

            // Without the send checkbox a picking task goes straight to the picking config
            // request.
            if (isSendEwEnabled()) {
                sendEw()
            } else {
                getPickingConfig()
            }
        } else {
            if (validate()) {
                if (!vm.isClientSignatureExist) {
                    startSignatureActivity()
                } else if (isNeedNovaPay) {
                    if (isPaymentByCard) {
                        // A rejected payment reopens the rejection dialog instead of trying the
                        // pinpad again.
                        if (paymentVm.isPaymentRejected) {
                            showPaymentRejectedDialog(isTypeRejected(), isPaidByCard())
                        } else {
                            // Hands the entered identity and document details to the pinpad view
                            // model before any transaction starts.
                            mposVm.setDeliveryConfirmationInfo(
                                findViewById<TextInputEditText>(R.id.etLastName).text.toString(),
                                findViewById<TextInputEditText>(R.id.etFirstName).text.toString(),
                                findViewById<TextInputEditText>(R.id.etMiddleName).text.toString(),
                                findViewById<TextInputEditText>(R.id.etPhone).text.toString(),
                                vm.documentRef,
                                findViewById<TextInputEditText>(R.id.etPassportSeries).text.toString(),
                                findViewById<TextInputEditText>(R.id.etPassportNumber).text.toString(),
                                vm.documentType
                            )
                            if (paymentVm.isCardPaymentTransactionExist()) {
                                showConfirmOrDismissPaymentDialog()
                            } else {
                                payWithMpos()
                            }
                        }
                    } else {
                        makePayment()
                    }
                } else if (isSendEwEnabled()) {
                    sendEw()
                } else {
                    setResultAndFinish()
                }
            }
        }
    }

    /**
     * Picking tasks send pickingTaskEwList, delivery lists send ewNumberList and other modes send
     * the single ewNumber. Each list is asserted non-null, and the launcher for that mode always
     * puts it in the intent. The result arrives through vm.sendEwResult.
     */
    private fun sendEw() {
        showProgressDialog()

        if (isPickingTask) {
            vm.sendEw(pickingTaskEwList!!, isDelivery)
        } else if (isDeliveryList) {
            vm.sendEw(ewNumberList!!, isDelivery)
        } else {
            vm.sendEw(ewNumber, isDelivery)
        }
    }

    /**
     * Asks for the picking config of the single ewNumber; the result arrives through
     * vm.pickingConfigResult.
     */
    private fun getPickingConfig() {
        showProgressDialog()
        vm.getPickingConfig(ewNumber)
    }

    /**
     * The checkbox is hidden, so the user cannot change it on this screen; isSendEwEnabled still
     * reads its checked state.
     */
    private fun initSendEw() {
        findViewById<AppCompatCheckBox>(R.id.cbSendEw).visibility = View.GONE
    }

    /**
     * Public because the frame observer passes its value to the payment frame screen.
     */
    fun isSendEwEnabled(): Boolean {
        return findViewById<AppCompatCheckBox>(R.id.cbSendEw).isChecked
    }

    /**
     * The request is rebuilt from the current field contents on every read, so it reflects what is
     * entered at the moment it is asked for. Without a document only names and phone are sent;
     * otherwise the document type, series, number, dates and places are added.
     */
    private fun initMposVmListener() {
        mposVm.listener = object : MposVm.OnMposVmListener {
            override val paymentNovaPayRequest: PaymentNovaPayRequest get() {
                val lastName = findViewById<TextInputEditText>(R.id.etLastName).text.toString()
                val firstName = findViewById<TextInputEditText>(R.id.etFirstName).text.toString()
                val middleName = findViewById<TextInputEditText>(R.id.etMiddleName).text.toString()
                val phone = findViewById<TextInputEditText>(R.id.etPhone).text.toString()

                if (vm.isWithoutDocument) {
                    return paymentVm.getPaymentNovaPayWithoutDocument(
                        firstName, lastName, middleName, phone
                    )
                } else {
                    val documentType = vm.documentType
                    val passportSeries = findViewById<TextInputEditText>(R.id.etPassportSeries).text.toString()
                    val passportNumber = findViewById<TextInputEditText>(R.id.etPassportNumber).text.toString()
                    val passportDate = findViewById<MaskedEditText>(R.id.etPassportDate).text.toString()
                    val passportPlace = findViewById<TextInputEditText>(R.id.etPassportPlace).text.toString()
                    val birthDate = findViewById<MaskedEditText>(R.id.etBirthDate).text.toString()
                    val birthPlace = findViewById<TextInputEditText>(R.id.etBirthPlace).text.toString()

                    return paymentVm.getPaymentNovaPayWithDocument(
                        firstName, lastName, middleName, phone,
                        documentType, passportSeries, passportNumber, passportDate, passportPlace,
                        birthDate, birthPlace
                    )
                }
            }
        }
    }

    /**
     * These overrides answer the base class's hooks from the state held in paymentVm.
     */
    override fun isPaymentRejected(): Boolean {
        return paymentVm.isPaymentRejected
    }

    override fun isTypeRejected(): Boolean {
        return paymentVm.isTypeRejected
    }

    override fun isPaidByCard(): Boolean {
        return paymentVm.isPayByCard
    }


    /**
     * Only these three values are saved; everything else is read again from the intent or survives
     * in the view models.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(SAVED_CARD_DATA, paymentVm.cardData)
        outState.putBoolean(SAVED_IS_PAYMENT_REJECTED, paymentVm.isPaymentRejected)
        outState.putBoolean(SAVED_CLIENT_SIGNATURE_EXIST, vm.isClientSignatureExist)
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose confirm or dismiss. Confirm sends
     * the card payment through makePayment, whose card branch applies because this dialog is only
     * opened from card payment paths. Dismiss asks the pinpad view model to reverse the
     * transaction, and shows the pinpad progress dialog only while the pinpad is connected.
     */
    private fun showConfirmOrDismissPaymentDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirm_or_dismiss_payment, null)
        confirmOrDismissPaymentDialog =
            AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .show()

        dialogView.findViewById<RelativeLayout>(R.id.confirm_layout).setOnClickListener {
            showProgressDialog()
            makePayment()
            confirmOrDismissPaymentDialog?.dismiss()
            confirmOrDismissPaymentDialog = null
        }
        dialogView.findViewById<RelativeLayout>(R.id.dismiss_layout).setOnClickListener {
            if (mposVm.isMposConnected()) {
                showMposProgressDialog()
            }
            mposVm.startReverseTransaction(this)
        }
    }

    /**
     * Builds the display name as last, first and, if not empty, middle name, separated by single
     * spaces: last "L", first "F" and empty middle give "L F", while middle "M" gives "L F M".
     * Delivery lists and picking tasks pass the reference list; other modes pass the single
     * reference. An OK result comes back under request code 22 in onActivityResult.
     */
    private fun startSignatureActivity() {
        val sb = StringBuilder()
        sb.append(findViewById<TextInputEditText>(R.id.etLastName).text.toString())
        sb.append(" ")
        sb.append(findViewById<TextInputEditText>(R.id.etFirstName).text.toString())

        if (findViewById<TextInputEditText>(R.id.etMiddleName).text.toString().isNotEmpty()) {
            sb.append(" ")
            sb.append(findViewById<TextInputEditText>(R.id.etMiddleName).text.toString())
        }

        if (isDeliveryList || isPickingTask) {
            SignatureActivity.startActivityForResult(this, ewRefIdList, sb.toString(), isDelivery)
        } else {
            SignatureActivity.startActivityForResult(this, ewRefId, sb.toString(), isDelivery)
        }
    }

    /**
     * The client name is split on single spaces into last, first and middle name: "A B C D" fills
     * A, B and C and drops D. The phone gets a leading plus if it lacks one, so "380…" becomes
     * "+380…" and an empty phone becomes "+".
     */
    private fun initFioAndPhone() {
        if (clientFio.isNotEmpty()) {
            val fio = clientFio.split(" ")
            if (fio.isNotEmpty()) {
                findViewById<TextInputEditText>(R.id.etLastName).setText(fio[0])
            }
            if (fio.size > 1) {
                findViewById<TextInputEditText>(R.id.etFirstName).setText(fio[1])
            }
            if (fio.size > 2) {
                findViewById<TextInputEditText>(R.id.etMiddleName).setText(fio[2])
            }
        }

        if (!clientPhone.startsWith("+")) {
            clientPhone = "+$clientPhone"
        }
        findViewById<TextInputEditText>(R.id.etPhone).setText(clientPhone)
    }

    /**
     * The picking-task result carries only the IS_PICKING_TASK flag and no identity data.
     */
    private fun setResultAndFinishForPickingTask() {
        val resultIntent = Intent()
        resultIntent.putExtra(IS_PICKING_TASK, true)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Returns the sum from paymentVm, the card flag and the entered names and phone.
     */
    private fun setResultAndFinish() {
        val resultIntent = Intent()
        resultIntent.putExtra(DATA_CLEAR_EW_SUM, paymentVm.clearEwSum)
        resultIntent.putExtra(DATA_IS_CARD_PAYMENT, isPaymentByCard)
        resultIntent.putExtra(DATA_LAST_NAME, findViewById<TextInputEditText>(R.id.etLastName).text.toString())
        resultIntent.putExtra(DATA_FIRST_NAME, findViewById<TextInputEditText>(R.id.etFirstName).text.toString())
        resultIntent.putExtra(DATA_MIDDLE_NAME, findViewById<TextInputEditText>(R.id.etMiddleName).text.toString())
        resultIntent.putExtra(DATA_PHONE, findViewById<TextInputEditText>(R.id.etPhone).text.toString())
        // Document reference, type, series and number are added only when the caller asked for the
        // document for mass closing.
        if (isNeedDocumentForMassClosing) {
            resultIntent.putExtra(DATA_DOCUMENT_REF, vm.documentRef)
            resultIntent.putExtra(DATA_DOCUMENT_TYPE, vm.documentType)
            resultIntent.putExtra(DATA_DOCUMENT_SERIES, findViewById<TextInputEditText>(R.id.etPassportSeries).text.toString())
            resultIntent.putExtra(DATA_DOCUMENT_NUMBER, findViewById<TextInputEditText>(R.id.etPassportNumber).text.toString())
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Non-OK results are ignored, except result code 2 under RC_NOVAPAY.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Client signature captured
                22 -> {
                    // Recording the signature first lets a later tap on done skip signature
                    // capture.
                    vm.isClientSignatureExist = true

                    // After a signature, delivery lists and picking tasks either send or go on
                    // without sending: delivery lists finish, while picking tasks request the
                    // picking config.
                    if (isDeliveryList) {
                        if (isSendEwEnabled()) {
                            sendEw()
                        } else {
                            setResultAndFinish()
                        }
                    } else if (isPickingTask) {
                        if (isSendEwEnabled()) {
                            sendEw()
                        } else {
                            getPickingConfig()
                        }
                    } else if (isNeedNovaPay) {
                        // The signature screen interrupted the done-button flow before payment, so
                        // the pinpad details are set here before paying.
                        mposVm.setDeliveryConfirmationInfo(
                            findViewById<TextInputEditText>(R.id.etLastName).text.toString(),
                            findViewById<TextInputEditText>(R.id.etFirstName).text.toString(),
                            findViewById<TextInputEditText>(R.id.etMiddleName).text.toString(),
                            findViewById<TextInputEditText>(R.id.etPhone).text.toString(),
                            vm.documentRef,
                            findViewById<TextInputEditText>(R.id.etPassportSeries).text.toString(),
                            findViewById<TextInputEditText>(R.id.etPassportNumber).text.toString(),
                            vm.documentType
                        )
                        if (isPaymentByCard) {
                            payWithMpos()
                        } else {
                            makePayment()
                        }
                    } else {
                        // The remaining mode without NovaPay sends when the checkbox is set;
                        // otherwise a delivery finishes and a pickup requests the picking config.
                        if (isSendEwEnabled()) {
                            sendEw()
                        } else if (isDelivery) {
                            setResultAndFinish()
                        } else {
                            getPickingConfig()
                        }
                    }
                }
                RC_NOVAPAY -> setResultAndFinish()
                RC_NOVAPAY_FRAME -> {
                    // The frame's result decides whether the shipment is sent before finishing.
                    val isSendEw = data?.getBooleanExtra("IS_SEND_EW", false) ?: false
                    if (isSendEw) {
                        sendEw()
                    } else {
                        setResultAndFinish()
                    }
                }
            }
        } else if (resultCode == 2 && requestCode == RC_NOVAPAY) {
            // Passes result code 2 on to the caller unchanged.
            setResult(2)
            finish()
        }
    }

    /**
     * For a Ukrainian passport the photo configuration is rebuilt from the entered birth date and
     * validity date first. The name is built the same way as in startSignatureActivity.
     * photosConfig and paymentVm.request are asserted non-null; makePayment's card branch is where
     * this class sets request.
     */
    private fun openValidatePhotos() {
        if (vm.isUkrainianPassport) {
            val birthDate = findViewById<MaskedEditText>(R.id.etBirthDate).text.toString()
            val passportDateValidity = findViewById<MaskedEditText>(R.id.etPassportDate).text.toString()

            vm.initUkrainianPassportPhotoConfig(birthDate, passportDateValidity)
        }

        val sb = StringBuilder()
        sb.append(findViewById<TextInputEditText>(R.id.etLastName).text.toString())
        sb.append(" ")
        sb.append(findViewById<TextInputEditText>(R.id.etFirstName).text.toString())

        if (findViewById<TextInputEditText>(R.id.etMiddleName).text.toString().isNotEmpty()) {
            sb.append(" ")
            sb.append(findViewById<TextInputEditText>(R.id.etMiddleName).text.toString())
        }

        ValidatePhotosActivity.startActivityForResult(
            this, vm.photosConfig!!, courierFio, sb.toString(), ewRefId, paymentVm.request!!,
            isDelivery, ewNumber, mposVm.transactionId, mposVm.transactionSn, rftUniqueId
        )
    }

    /**
     * The saved signature flag is restored first, and a cost above zero then marks the signature
     * as present whatever was saved. For example, cost 150.0 skips signature capture, while 0.0
     * keeps the restored or default value.
     */
    private fun initVm(savedInstanceState: Bundle?, vdType: VdType) {
        val isNeedDocumentForNovaPay = intent?.getBooleanExtra("IS_NEED_DOCUMENT_FOR_NOVA_PAY", false) ?: false

        vm = ViewModelProviders.of(this).get(ValidateDocumentVm::class.java)
        vm.init(vdType, isNeedDocumentForMassClosing, isNeedDocumentForNovaPay)

        if (savedInstanceState != null) {
            val isClientSignatureExist = savedInstanceState.getBoolean(SAVED_CLIENT_SIGNATURE_EXIST, false)
            vm.isClientSignatureExist = isClientSignatureExist
        }

        if (cost > 0) {
            vm.isClientSignatureExist = true
        }

        // Dependencies are injected after vm.init, using a component built from the application's
        // app component.
        val app = application as Application
        val component: EventsComponent = DaggerEventsComponent.builder()
                .appComponent(app.appComponent)
                .dbModule(DbModule())
                .build()
        component.inject(vm)
    }

    /**
     * The view model is injected before init, and init receives the shipment, cost, the user's
     * cash and card validation costs and the mode flags. Saved card data and the rejection flag
     * are applied after init.
     */
    private fun initPaymentVm(savedInstanceState: Bundle?) {
        paymentVm = ViewModelProviders.of(this).get(PaymentNovaPayVm::class.java)

        val app = application as Application
        val component: EventsComponent = DaggerEventsComponent.builder()
                .appComponent(app.appComponent)
                .dbModule(DbModule())
                .build()
        component.inject(paymentVm)

        paymentVm.init(
            this,
            ewRefId,
            ewNumber,
            cost,
            app.user_2.costCashValidate,
            app.user_2.costCardValidate,
            isDelivery,
            isPaymentByCard,
            rftUniqueId
        )

        if (savedInstanceState != null) {
            val cardData: VdCardData? = savedInstanceState.getParcelable(SAVED_CARD_DATA)
            val isPaymentRejected = savedInstanceState.getBoolean(SAVED_IS_PAYMENT_REJECTED, false)
            paymentVm.cardData = cardData
            paymentVm.isPaymentRejected = isPaymentRejected
        }
    }

    /**
     * Fields the document type requires are shown and the rest are hidden. In picking-task mode
     * required fields are disabled and get no watcher. In other modes each change re-runs
     * validateField, so errors update while the user types.
     */
    private fun initFields() {

        inputToFieldList.forEach { typeTiEt ->
            if (vm.isFieldRequired(typeTiEt.type)) {
                typeTiEt.ti.visibility = View.VISIBLE

                if (isPickingTask) {
                    typeTiEt.et.isEnabled = false
                    return@forEach
                }

                typeTiEt.et.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        validateField(
                            typeTiEt.et.text.toString(),
                            typeTiEt
                        )
                    }
                })
            } else {
                typeTiEt.ti.visibility = View.GONE
            }
        }
    }

    /**
     * Every required field is checked even after one fails, so each shows its own error;
     * isAllValid is set to false by the first failure and stays false. For results valid, invalid,
     * valid it goes true, false, false. Fields that are not required are hidden again.
     */
    private fun validate(): Boolean {
        var isAllValid = true
        inputToFieldList.forEach { typeTiEt ->
            if (vm.isFieldRequired(typeTiEt.type)) {
                val isValid = validateField(typeTiEt.et.text.toString(), typeTiEt)

                if (isAllValid) {
                    isAllValid = isValid
                }
            } else {
                typeTiEt.ti.visibility = View.GONE
            }
        }
        return isAllValid
    }

    /**
     * The outcome arrives through mposVm.transactionData, whose observer opens the confirm dialog.
     */
    private fun payWithMpos() {
        mposVm.startTransaction(this)
    }

    private fun makePayment() {
        findViewById<TextInputEditText>(R.id.etLastName).text.toString()
        findViewById<TextInputEditText>(R.id.etFirstName).text.toString()
        findViewById<TextInputEditText>(R.id.etMiddleName).text.toString()
        findViewById<TextInputEditText>(R.id.etPhone).text.toString()

        // Shown before the request; the observers of the payment results hide it.
        showProgressDialog()

        // A card payment made on the pinpad goes to NovaPay with its card data. Delivery first
        // fetches the payment config. A false result there falls back to the NovaPay frame, which
        // non-delivery flows open directly.
        if (isPaymentByCard) {
            // The request is taken from the listener at this moment, so later edits do not change
            // it; openValidatePhotos reuses this stored request.
            paymentVm.request = mposVm.listener!!.paymentNovaPayRequest
            paymentVm.makePayment()
        } else if (isDelivery) {
            getPaymentConfig()
        } else {
            getNovaPayFrame()
        }
    }

    /**
     * The result arrives through paymentVm.paymentConfigResult.
     */
    private fun getPaymentConfig() {
        paymentVm.getPaymentConfig()
    }

    /**
     * The frame URL request uses the current names and phone along with cost; the URL arrives
     * through paymentVm.novapayFrameUrl.
     */
    private fun getNovaPayFrame() {
        val lastName = findViewById<TextInputEditText>(R.id.etLastName).text.toString()
        val firstName = findViewById<TextInputEditText>(R.id.etFirstName).text.toString()
        val middleName = findViewById<TextInputEditText>(R.id.etMiddleName).text.toString()
        val phone = findViewById<TextInputEditText>(R.id.etPhone).text.toString()
        paymentVm.getNovapayFrameUrl(ewNumber, isDelivery, phone, lastName, firstName, middleName, cost)
    }

    /**
     * Checks run in order: an empty value that may be empty clears the error, an empty value that
     * may not be empty gets the empty-field message, a value failing vm.isValueValid gets the
     * message from vm, and birth and document dates must also pass vm.isDateValid. Errors are
     * cleared by setting an empty string, and the result is true only on the clearing paths.
     */
    private fun validateField(value: String, typeTiEt: VdTypeTiEt): Boolean {
        if (vm.isCanBeEmpty(typeTiEt.type) && value.isEmpty()) {
            typeTiEt.ti.error = ""
        } else if (!vm.isCanBeEmpty(typeTiEt.type) && value.isEmpty()) {
            typeTiEt.ti.error = getString(R.string.field_empty)
            return false
        } else if (!vm.isValueValid(typeTiEt.type, value)) {
            typeTiEt.ti.error = vm.getValueError(typeTiEt.type)
            return false
        } else {
            // Dates are recognised by comparing the field's view with the two date views.
            if (typeTiEt.et == findViewById<MaskedEditText>(R.id.etBirthDate) ||
                typeTiEt.et == findViewById<MaskedEditText>(R.id.etPassportDate)
            ) {
                if (!vm.isDateValid(value)) {
                    typeTiEt.ti.error = getString(R.string.field_invalid)
                    return false
                } else {
                    typeTiEt.ti.error = ""
                }
            } else {
                typeTiEt.ti.error = ""
            }
        }
        return true
    }

    /**
     * The string key is what vm.isFieldRequired, isCanBeEmpty, isValueValid and getValueError
     * receive for each field.
     */
    private fun initFieldsList() {
        inputToFieldList.add(
            VdTypeTiEt(
                "LAST_NAME",
                findViewById(R.id.tiLastName),
                findViewById(R.id.etLastName)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "FIRST_NAME",
                findViewById(R.id.tiFirstName),
                findViewById(R.id.etFirstName)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "MIDDLE_NAME",
                findViewById(R.id.tiMiddleName),
                findViewById(R.id.etMiddleName)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "PHONE",
                findViewById(R.id.tiPhone),
                findViewById(R.id.etPhone)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "BIRTH_DATE",
                findViewById(R.id.tiBirthDate),
                findViewById(R.id.etBirthDate)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "BIRTH_PLACE",
                findViewById(R.id.tiBirthPlace),
                findViewById(R.id.etBirthPlace)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "PASSPORT_SERIES",
                findViewById(R.id.tiPassportSeries),
                findViewById(R.id.etPassportSeries)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "PASSPORT_NUMBER",
                findViewById(R.id.tiPassportNumber),
                findViewById(R.id.etPassportNumber)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "PASSPORT_DATE",
                findViewById(R.id.tiPassportDate),
                findViewById(R.id.etPassportDate)
            )
        )
        inputToFieldList.add(
            VdTypeTiEt(
                "PASSPORT_PLACE",
                findViewById(R.id.tiPassportPlace),
                findViewById(R.id.etPassportPlace)
            )
        )
    }

}
