/*
 * Lets a courier pick a document type from a list and then opens ValidateDocumentActivity with the
 * order details this screen was launched with. The companion launchers pack flags and order data
 * into the intent, onCreate copies them into fields and picks which VdConfigs list to show, and a
 * row click uses those fields to choose between a delivery-list, a single-delivery or a picking
 * launch. A click first needs a stored courier signature path in shared preferences, or it opens
 * the signature screen instead. Results from ValidateDocumentActivity under RC_NOVAPAY are passed
 * back to this screen's own caller.
 */
package np.ua.awis_mobile.mvp.np_validate.validate

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.mvp.np_validate.config.VdConfigs
import np.ua.awis_mobile.mvp.np_validate.config.VdType
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity
import np.ua.awis_mobile.mvp.signature.SignatureActivity

/**
 * The unchecked casts of the serializable list extras in onCreate are what this suppression
 * covers.
 */
@Suppress("UNCHECKED_CAST")
class SelectDocumentActivity : AppCompatActivity() {

    private var isNeedNovaPay = false
    private var isNeedDocumentForMassClosing = false
    /**
     * Together with isNeedDocumentForMassClosing this flag decides which document list onCreate
     * shows.
     */
    private var isNeedDocumentForNovaPay = false
    private var isDelivery = false
    /**
     * Only read when isDelivery is true; it selects the list branch in onDocumentClick.
     */
    private var isDeliveryList = false
    /**
     * Assigned in onCreate from the Application subclass, so it must not be read before onCreate
     * runs.
     */
    private lateinit var sp: SharedPreferences
    private var courierFio: String = ""
    private var clientFio: String = ""
    private var clientPhone: String = ""
    private var payerType: String = ""
    private var ewRefId: String = ""
    /**
     * Stays null unless the delivery-list launcher supplied the extra; onDocumentClick checks this
     * before using it.
     */
    private var ewRefIdList: ArrayList<String>? = null
    /**
     * Defaults to 0.0 when the extra is absent.
     */
    private var cost: Double = 0.0
    private var ewNumber: String = ""
    /**
     * Null unless the delivery-list launcher supplied it, like ewRefIdList.
     */
    private var ewNumberList: ArrayList<String>? = null
    private var isPaymentByCard = false
    /**
     * Only the picking launcher sets this extra, so it stays empty for both delivery launches.
     */
    private var rftUniqueId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_document)

        // The same preferences are read again on every row click to find the courier signature
        // path.
        sp = (application as Application).sp
        
        // Every extra falls back to false, empty or 0.0, so a launch that skips a key still yields
        // a usable value.
        isNeedNovaPay = intent?.getBooleanExtra(IS_NEED_NOVA_PAY, false) ?: false
        isNeedDocumentForMassClosing =
            intent?.getBooleanExtra(IS_NEED_DOCUMENT_FOR_MASS_CLOSING, false) ?: false
        isNeedDocumentForNovaPay = intent?.getBooleanExtra(IS_NEED_DOCUMENT_FOR_NOVA_PAY, false) ?: false
        isDelivery = intent?.getBooleanExtra(IS_DELIVERY, false) ?: false
        isDeliveryList = intent?.getBooleanExtra(IS_DELIVERY_LIST, false) ?: false
        courierFio = intent?.getStringExtra(COURIER_FIO) ?: ""
        clientFio = intent?.getStringExtra(CLIENT_FIO) ?: ""
        clientPhone = intent?.getStringExtra(CLIENT_PHONE) ?: ""
        payerType = intent?.getStringExtra(PAYER_TYPE) ?: ""
        ewRefId = intent?.getStringExtra(EW_REF_ID) ?: ""
        // Returns null when the extra is missing, which the nullable cast keeps instead of
        // throwing.
        ewRefIdList = intent?.getSerializableExtra(EW_REF_ID_LIST) as ArrayList<String>?
        cost = intent?.getDoubleExtra(COST, 0.0) ?: 0.0
        ewNumber = intent?.getStringExtra(EW_NUMBER) ?: ""
        ewNumberList = intent?.getSerializableExtra(EW_NUMBER_LIST) as ArrayList<String>?
        isPaymentByCard = intent?.getBooleanExtra(IS_PAYMENT_BY_CARD, false) ?: false
        rftUniqueId = intent?.getStringExtra(RFT_UNIQUE_ID) ?: ""

        findViewById<Toolbar>(R.id.toolbar).title = "Виберіть документ"
        // Closes the screen without setting a result, so the caller gets the default cancelled
        // result.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        
        Log.e("SelectDocumentActivity", "isNeedNovaPay:$isNeedNovaPay")
        Log.e("SelectDocumentActivity", "isNeedDocumentForMassClosing:$isNeedDocumentForMassClosing")
        Log.e("SelectDocumentActivity", "isNeedDocumentForNovaPay:$isNeedDocumentForNovaPay")

        // The short list is used only when mass closing is needed and NovaPay is not; for example
        // mass closing true and NovaPay false gives shortTypeList, while both true, or the picking
        // launcher (mass closing false), gives the full typeList.
        val list = if (isNeedDocumentForMassClosing && !isNeedDocumentForNovaPay) {
            VdConfigs.shortTypeList
        } else {
            VdConfigs.typeList
        }

        val adapter = DocumentsAdapter(list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Handles only results for RC_NOVAPAY; any other request code, or a result code other than
     * RESULT_OK or 2, leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == ValidateDocumentActivity.RC_NOVAPAY) {
            // Forwards the returned intent unchanged so this screen's caller gets the validation
            // data.
            setResult(RESULT_OK, data)
            finish()
        } else if (resultCode == 2 && requestCode == ValidateDocumentActivity.RC_NOVAPAY) {
            // Result code 2 is passed on with no data attached.
            setResult(2)
            finish()
        }
    }

    /**
     * Declared inner so each row can call the enclosing activity's onDocumentClick.
     */
    inner class DocumentsAdapter(val list: List<VdType>) : RecyclerView.Adapter<DocumentsAdapter.CViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_document, parent, false)
            return CViewHolder(view)
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            holder.bind(list[position])
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class CViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

            /**
             * The click listener is set again on every bind, so a recycled row always acts on the
             * document it now shows.
             */
            fun bind(document: VdType) {
                view.findViewById<TextView>(R.id.tvDocument).apply {
                    text = document.name
                    setOnClickListener {
                        onDocumentClick(document)
                    }
                }
            }
        }
    }

    /**
     * Picks one of three ValidateDocumentActivity launches from isDelivery and isDeliveryList,
     * passing the clicked document type along with the stored order fields.
     */
    private fun onDocumentClick(document: VdType) {
        // An empty or missing path means no courier signature has been saved yet.
        val signaturePath = sp.getString("COURIER_SIGNATURE_FILE_PATH__", "") ?: ""
        // Если нет подписи - открыть
        if (signaturePath.isEmpty()) {
            // This click does not continue to validation; a later click reads the path again and
            // proceeds once it is set.
            SignatureActivity.startActivityWithCourierSignature(this)
        } else {
            if (isDelivery) {
                if (isDeliveryList) {
                    // The fields are mutable class properties, so Kotlin cannot smart-cast them
                    // after this check and the non-null assertions below are needed.
                    if (ewRefIdList != null && ewNumberList != null) {
                        ValidateDocumentActivity.startActivityForResultForDeliveryList(
                            activity = this,
                            isNeedDocumentForMassClosing = isNeedDocumentForMassClosing,
                            type = document,
                            courierFio = courierFio,
                            clientFio = clientFio,
                            clientPhone = clientPhone,
                            payerType = payerType,
                            ewRefIdList = ewRefIdList!!,
                            ewNumberList = ewNumberList!!,
                        )
                    } else {
                        // Shown when the list launcher was not used or passed no lists, so nothing
                        // is opened.
                        Toast.makeText(this, "Помилка, порожній список", Toast.LENGTH_LONG).show()
                    }
                } else { //одне накладенне
                    // Single-delivery path: passes the one waybill reference, number, cost and
                    // card-payment flag.
                    ValidateDocumentActivity.startActivityForResultForDelivery(
                        activity = this,
                        isNeedNovaPay = isNeedNovaPay,
                        isNeedDocumentForMassClosing = isNeedDocumentForMassClosing,
                        isNeedDocumentForNovaPay = isNeedDocumentForNovaPay,
                        type = document,
                        courierFio = courierFio,
                        clientFio = clientFio,
                        clientPhone = clientPhone,
                        payerType = payerType,
                        ewRefId = ewRefId,
                        cost = cost,
                        ewNumber = ewNumber,
                        paymentByCard = isPaymentByCard,
                    )
                }
            } else {
                // Picking path: used whenever isDelivery is false and the only one that passes
                // rftUniqueId.
                ValidateDocumentActivity.startActivityForResultForPicking(
                    activity = this,
                    isNeedDocumentForNovaPay = isNeedDocumentForNovaPay,
                    type = document,
                    courierFio = courierFio,
                    clientFio = clientFio,
                    clientPhone = clientPhone,
                    payerType = payerType,
                    ewRefId = ewRefId,
                    cost = cost,
                    ewNumber = ewNumber,
                    paymentByCard = isPaymentByCard,
                    rftUniqueId = rftUniqueId,
                )
            }
        }
    }

    companion object {
        const val IS_NEED_NOVA_PAY = "IS_NEED_NOVA_PAY"
        const val IS_NEED_DOCUMENT_FOR_MASS_CLOSING = "IS_NEED_DOCUMENT_FOR_MASS_CLOSING"
        const val IS_NEED_DOCUMENT_FOR_NOVA_PAY = "IS_NEED_DOCUMENT_FOR_NOVA_PAY"
        const val IS_DELIVERY = "IS_DELIVERY"
        const val IS_DELIVERY_LIST = "IS_DELIVERY_LIST"
        const val IS_PAYMENT_BY_CARD = "IS_PAYMENT_BY_CARD"
        const val COURIER_FIO = "COURIER_FIO"
        const val CLIENT_FIO = "CLIENT_FIO"
        const val CLIENT_PHONE = "CLIENT_PHONE"
        const val PAYER_TYPE = "PAYER_TYPE"
        const val EW_REF_ID = "EW_REF_ID"
        const val EW_REF_ID_LIST = "EW_REF_ID_LIST"
        const val COST = "COST"
        const val EW_NUMBER = "EW_NUMBER"
        const val EW_NUMBER_LIST = "EW_NUMBER_LIST"
        const val TRANSACTION_ID = "TRANSACTION_ID"
        const val TRANSACTION_SN = "TRANSACTION_SN"
        const val RFT_UNIQUE_ID = "RFT_UNIQUE_ID"

        /**
         * Starts this screen for one delivery; IS_DELIVERY is true and IS_DELIVERY_LIST is never
         * put, so onCreate reads false and the single-delivery branch runs.
         */
        @JvmStatic
        fun startActivityForResultForDelivery(
            activity: AppCompatActivity,
            isNeedNovaPay: Boolean,
            isNeedDocumentForMassClosing: Boolean,
            isNeedDocumentForNovaPay: Boolean,
            courierFio: String,
            clientFio: String,
            clientPhone: String,
            payerType: String,
            ewRefId: String,
            cost: Double,
            ewNumber: String,
            paymentByCard: Boolean
        ) {
            val intent = Intent(activity, SelectDocumentActivity::class.java)
            intent.putExtra(IS_NEED_NOVA_PAY, isNeedNovaPay)
            intent.putExtra(IS_NEED_DOCUMENT_FOR_MASS_CLOSING, isNeedDocumentForMassClosing)
            intent.putExtra(IS_NEED_DOCUMENT_FOR_NOVA_PAY, isNeedDocumentForNovaPay)
            intent.putExtra(IS_DELIVERY, true)
            intent.putExtra(COURIER_FIO, courierFio)
            intent.putExtra(CLIENT_FIO, clientFio)
            intent.putExtra(CLIENT_PHONE, clientPhone)
            intent.putExtra(PAYER_TYPE, payerType)
            intent.putExtra(EW_REF_ID, ewRefId)
            intent.putExtra(COST, cost)
            intent.putExtra(EW_NUMBER, ewNumber)
            intent.putExtra(IS_PAYMENT_BY_CARD, paymentByCard)
            // All three launchers use request code 43, so the caller cannot tell them apart by
            // code alone.
            activity.startActivityForResult(intent, 43)
        }

        /**
         * Starts this screen for picking; IS_DELIVERY is false, which sends clicks to the picking
         * branch, and mass closing is false, so the full type list is shown.
         */
        @JvmStatic
        fun startActivityForResultForPicking(
            activity: AppCompatActivity,
            courierFio: String,
            clientFio: String,
            clientPhone: String,
            payerType: String,
            ewRefId: String,
            cost: Double,
            ewNumber: String,
            paymentByCard: Boolean,
            rftUniqueId: String,
        ) {
            val intent = Intent(activity, SelectDocumentActivity::class.java)
            // Both NovaPay flags are fixed to true here regardless of the caller's order data.
            intent.putExtra(IS_NEED_NOVA_PAY, true)
            intent.putExtra(IS_NEED_DOCUMENT_FOR_MASS_CLOSING, false)
            intent.putExtra(IS_NEED_DOCUMENT_FOR_NOVA_PAY, true)
            intent.putExtra(IS_DELIVERY, false)
            intent.putExtra(COURIER_FIO, courierFio)
            intent.putExtra(CLIENT_FIO, clientFio)
            intent.putExtra(CLIENT_PHONE, clientPhone)
            intent.putExtra(PAYER_TYPE, payerType)
            intent.putExtra(EW_REF_ID, ewRefId)
            intent.putExtra(COST, cost)
            intent.putExtra(EW_NUMBER, ewNumber)
            intent.putExtra(IS_PAYMENT_BY_CARD, paymentByCard)
            intent.putExtra(RFT_UNIQUE_ID, rftUniqueId)
            activity.startActivityForResult(intent, 43)
        }

        /**
         * Starts this screen for several deliveries at once; it puts the lists instead of single
         * reference, number and cost values, and fixes both NovaPay flags and card payment to
         * false.
         */
        @JvmStatic
        fun startActivityForResultForDeliveryList(
            activity: AppCompatActivity,
            isNeedDocumentForMassClosing: Boolean,
            courierFio: String,
            clientFio: String,
            clientPhone: String,
            payerType: String,
            ewRefIdList: ArrayList<String>,
            ewNumberList: ArrayList<String>
        ) {
            val intent = Intent(activity, SelectDocumentActivity::class.java)
            intent.putExtra(IS_DELIVERY_LIST, true) // отличие от обычной
            intent.putExtra("IS_PICKING_TASK", false) // отличие от обычной
            intent.putExtra(IS_NEED_NOVA_PAY, false)
            intent.putExtra(IS_NEED_DOCUMENT_FOR_MASS_CLOSING, isNeedDocumentForMassClosing)
            intent.putExtra(IS_NEED_DOCUMENT_FOR_NOVA_PAY, false)
            intent.putExtra(IS_DELIVERY, true)
            intent.putExtra(COURIER_FIO, courierFio)
            intent.putExtra(CLIENT_FIO, clientFio)
            intent.putExtra(CLIENT_PHONE, clientPhone)
            intent.putExtra(PAYER_TYPE, payerType)
            // Stored as a serializable extra, which onCreate reads back with getSerializableExtra.
            intent.putExtra(EW_REF_ID_LIST, ewRefIdList)
            intent.putExtra(COST, 0) // списком не передаем
            intent.putExtra(EW_NUMBER_LIST, ewNumberList) // список ЭН
            intent.putExtra(IS_PAYMENT_BY_CARD, false) // всегда false
            activity.startActivityForResult(intent, 43)
        }
    }
}
