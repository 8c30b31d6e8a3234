/*
 * Drives the photo step of validation. It builds a grid of photo slots from the passed description
 * types and lets the courier capture each slot through the camera or the framed-document screen.
 * Captured images are stamped with courier and client watermarks, then the set is uploaded and the
 * payment runs. ValidatePhotosVm owns the photo list, the selected slot, the photo URI and the
 * upload, while PaymentNovaPayVm holds the payment request and reports success or errors through
 * LiveData that this activity observes. The flow runs capture, watermark save, upload
 * confirmation, upload success and payment, and ends with RESULT_OK and finish.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.photo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.android.synthetic.main.activity_validate_photos.*

import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.di.component.DaggerEventsComponent
import np.ua.awis_mobile.di.module.DbModule
import np.ua.awis_mobile.mvp.np_validate.PaymentNovaPayVm
import np.ua.awis_mobile.mvp.np_validate.base.BaseKtValidateActivity
import np.ua.awis_mobile.mvp.np_validate.config.VdCardData
import np.ua.awis_mobile.mvp.np_validate.config.VdDescriptionType
import np.ua.awis_mobile.mvp.np_validate.config.VdPhoto
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentActivity
import np.ua.awis_mobile.mvp.np_validate.validate.photo.take.DocumentPhotoFrameActivity
import np.ua.awis_mobile.network.model.nova_pay.PaymentNovaPayRequest
import np.ua.awis_mobile.storage.db.RfTDataSource
import np.ua.awis_mobile.util.RcFileHelper

class ValidatePhotosActivity : BaseKtValidateActivity() {

    /**
     * One request code is shared by the framed-document screen and the plain camera intent, so
     * onActivityResult handles both the same way.
     */
    private val requestImageCapture = 1
    private lateinit var vm: ValidatePhotosVm
    private lateinit var paymentVm: PaymentNovaPayVm
    private lateinit var adapter: ValidatePhotosAdapter
    /**
     * Passed to vm.startUploading when the courier confirms the upload; it is empty when the extra
     * is missing.
     */
    private var ewRefId = ""
    /**
     * Defaults to true when the extra is absent. It is copied into paymentVm inside initPaymentVm,
     * so onCreate must read it before that call.
     */
    private var isDelivery = false
    private var rftUniqueId: String = ""

    /**
     * Saves the selected slot, the pending photo URI, the photo list and the payment card and
     * rejection state, so a recreated activity can resume and route a capture result to the right
     * slot. The URI is written only when it is present, so a restore reads null for it otherwise.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ADAPTER_POSITION, vm.adapterPosition)
        if (vm.photoURI != null) {
            outState.putParcelable(PHOTO_URI, vm.photoURI)
        }
        outState.putSerializable(PHOTO_LIST, vm.photoList)
        outState.putParcelable("SAVED_CARD_DATA", paymentVm.cardData)
        outState.putBoolean("SAVED_IS_PAYMENT_REJECTED", paymentVm.isPaymentRejected)
    }

    /**
     * Names printed on the courier and client watermarks through vm.getFioString.
     */
    private var courierFio = ""
    private var clientFio = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_photos)
        // Extras are read before initVm and initPaymentVm because initPaymentVm copies isDelivery
        // and rftUniqueId into paymentVm.
        courierFio = intent?.getStringExtra("COURIER_FIO") ?: ""
        clientFio = intent?.getStringExtra(CLIENT_FIO) ?: ""
        ewRefId = intent?.getStringExtra("EW_REF_ID") ?: ""
        isDelivery = intent?.getBooleanExtra("IS_DELIVERY", true) ?: true
        rftUniqueId = intent?.getStringExtra("RFT_UNIQUE_ID") ?: ""

        initVm()
        initPaymentVm(savedInstanceState)
        // Restores the photo state kept in onSaveInstanceState. The payment state was already
        // restored inside initPaymentVm.
        if (savedInstanceState != null) {
            vm.adapterPosition = savedInstanceState.getInt(ADAPTER_POSITION)
            vm.photoURI = savedInstanceState.getParcelable(PHOTO_URI)
            vm.photoList = savedInstanceState.getSerializable(PHOTO_LIST) as ArrayList<VdPhoto>
        }
        // Builds the slots from the intent only when nothing was restored, so recreation does not
        // wipe photos already captured. The VD_DESC_TYPE extra must be present, because the cast
        // does not accept null.
        if (vm.photoList.isEmpty()) {
            val fromIntent = intent?.getSerializableExtra(VD_DESC_TYPE) as ArrayList<VdDescriptionType>
            vm.initPhotoList(fromIntent)
        }
        initWatermarks()
        adapter = ValidatePhotosAdapter(
                vm.photoList,
                object : ValidatePhotosAdapter.OnValidatePhotosAdapterListener {

                    // An empty slot starts a capture and a filled slot opens the viewer with its
                    // title and URI. Without camera permission the click only requests it.
                    override fun onPhotoClick(position: Int) {
                        if (ContextCompat.checkSelfPermission(
                                        this@ValidatePhotosActivity,
                                        Manifest.permission.CAMERA
                                ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            if (vm.photoList[position].uri == null) {
                                // The chosen slot is stored in vm and saved in the bundle, because
                                // the capture result arrives later in onActivityResult without a
                                // position.
                                vm.adapterPosition = position
                                // The framed screen is used only when the slot asks for it and vm
                                // reports the frame as enabled; that screen receives the slot's
                                // typeRefId.
                                if (vm.photoList[position].usePhotoFrame && vm.isPhotoFrameEnable()) {
                                    DocumentPhotoFrameActivity.startActivityForResult(
                                            this@ValidatePhotosActivity,
                                            vm.photoList[position].typeRefId,
                                            requestImageCapture
                                    )
                                } else {
                                    startActivityForResult(
                                            vm.getCapturePhotoIntent(this@ValidatePhotosActivity),
                                            requestImageCapture
                                    )
                                }
                            } else {

                                ValidatePhotoViewActivity.Companion.startActivity(
                                        this@ValidatePhotosActivity,
                                        vm.photoList[position].title, vm.photoList[position].uri!!
                                )
                            }
                        } else {
                            ActivityCompat.requestPermissions(
                                    this@ValidatePhotosActivity,
                                    arrayOf(Manifest.permission.CAMERA), 99
                            )
                        }
                    }

                    // Unlike onPhotoClick, this always starts a new capture, replacing whatever
                    // the slot held.
                    override fun onPhotoEditClick(position: Int) {
                        if (ContextCompat.checkSelfPermission(
                                        this@ValidatePhotosActivity,
                                        Manifest.permission.CAMERA
                                ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            vm.adapterPosition = position
                            if (vm.photoList[position].usePhotoFrame && vm.isPhotoFrameEnable()) {
                                DocumentPhotoFrameActivity.startActivityForResult(
                                        this@ValidatePhotosActivity,
                                        vm.photoList[position].typeRefId,
                                        requestImageCapture
                                )
                            } else {
                                startActivityForResult(
                                        vm.getCapturePhotoIntent(this@ValidatePhotosActivity),
                                        requestImageCapture
                                )
                            }
                        } else {
                            ActivityCompat.requestPermissions(
                                    this@ValidatePhotosActivity,
                                    arrayOf(Manifest.permission.CAMERA), 99
                            )
                        }
                    }
                }
        )
        // Two-column grid of photo slots.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        toolbar.title = "Фото"
        toolbar.inflateMenu(R.menu.menu_validate)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        // The done button runs validate, which picks between payment, upload confirmation and a
        // prompt to add photos.
        toolbar.menu.findItem(R.id.menuBtnDone)
                .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(p0: MenuItem): Boolean {
                        validate()
                        return true
                    }
                })
        // vm signals list changes without details, so the whole grid is redrawn.
        vm.updateList.observe(this, Observer {
            adapter.notifyDataSetChanged()
        })
        // On success the flow moves on to payment with the progress dialog still showing. On
        // failure the dialog is hidden and an upload-failed message is shown.
        vm.uploadSuccess.observe(this, Observer {
            if (it) {
                makePayment()
            } else {
                hideProgressDialog()
                showMessageDialog("Не вдалося завантажити фото")
            }
        })
        // The emitted value is ignored. Any emission deletes unused photo files, sets RESULT_OK
        // and closes the screen.
        paymentVm.isPaymentSuccessful.observe(this, Observer {
            RcFileHelper.deleteAllUnusedPhotos(this@ValidatePhotosActivity)
            hideProgressDialog()
            setResult(Activity.RESULT_OK)
            finish()
        })
        paymentVm.errorText.observe(this, Observer {
            hideProgressDialog()
            showMessageDialog(it)
        })
        // Only codes 26 and 17 show the rejected-payment dialog here. Code 26 passes true as the
        // first argument and 17 passes false; this observer does nothing for other codes.
        paymentVm.errorCode.observe(this, Observer {
            if (it == 26 || it == 17) {
                hideProgressDialog()
                showPaymentRejectedDialog(it == 26, isPaidByCard())
            }
        })
        checkPhotoLayoutSize()
    }

    /**
     * Posted so it runs after clPhotoLayout has been laid out, because before that its width and
     * height are 0. vm derives a margin from the measured size, and it is applied as the bottom
     * margin.
     */
    private fun checkPhotoLayoutSize() {
        clPhotoLayout.post {
            val bottomMargin = vm.getPhotoLayoutTopMargin(
                    clPhotoLayout.width.toFloat(),
                    clPhotoLayout.height.toFloat()
            )
            var params: ConstraintLayout.LayoutParams = clPhotoLayout.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = bottomMargin
            clPhotoLayout.layoutParams = params
        }
    }

    /**
     * These overrides let the base activity read the rejection and card-payment flags held by
     * paymentVm.
     */
    override fun isPaymentRejected(): Boolean {
        return paymentVm.isPaymentRejected
    }

    override fun isTypeRejected(): Boolean {
        return paymentVm.isTypeRejected
    }

    override fun isPaidByCard() = paymentVm.isPayByCard

    private fun initVm() {
        // ViewModelProviders returns the same vm across configuration changes. Its dependencies
        // are injected again through a new events component on each onCreate.
        vm = ViewModelProviders.of(this).get(ValidatePhotosVm::class.java)
        val appComponent = (application as Application).getAppComponent()
        val eventsComponent = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .dbModule(DbModule())
                .build()
        eventsComponent.inject(vm)
    }

    private fun initPaymentVm(savedInstanceState: Bundle?) {
        paymentVm = ViewModelProviders.of(this).get(PaymentNovaPayVm::class.java)
        val appComponent = (application as Application).getAppComponent()
        val eventsComponent = DaggerEventsComponent.builder()
                .appComponent(appComponent)
                .dbModule(DbModule())
                .build()
        eventsComponent.inject(paymentVm)
        val request: PaymentNovaPayRequest? =
                intent?.getParcelableExtra(REQUEST)
        // The request is required: a missing REQUEST extra makes the !! below throw.
        paymentVm.rfTDataSource = RfTDataSource.getInstance(this)
        paymentVm.request = request!!
        paymentVm.isDelivery = isDelivery
        paymentVm.rftUniqueId = rftUniqueId
        // Restores the card data and rejection flag written in onSaveInstanceState; the flag
        // defaults to false.
        if (savedInstanceState != null) {
            val savedCardData = savedInstanceState.getParcelable<VdCardData>(
                "SAVED_CARD_DATA")
            val isRejected = savedInstanceState.getBoolean("SAVED_IS_PAYMENT_REJECTED",
                    false)
            paymentVm.cardData = savedCardData
            paymentVm.isPaymentRejected = isRejected
        }
        // Card payment is set only when both mposVm.transactionId and mposVm.transactionSn are
        // non-empty; otherwise isPayByCard keeps its current value.
        if (mposVm.transactionId.isNotEmpty() && mposVm.transactionSn.isNotEmpty()) {
            paymentVm.isPayByCard = true
        }
        paymentVm.ewNumber = ewNumber
    }

    /**
     * Fills both watermark blocks after layout with the FIO text, today's date and, when vm has
     * one, the signature image. The tvCashier view is shown for the courier and made INVISIBLE,
     * not GONE, for the client, so it still takes up space.
     */
    private fun initWatermarks() {
        clPhotoLayout.post {
            val courier: View = iWatermarkCourier.findViewById(R.id.tvCashier)
            courier.visibility = View.VISIBLE
            val courierFio: View = iWatermarkCourier.findViewById(R.id.tvFioValue)
            (courierFio as TextView).text = vm.getFioString(this@ValidatePhotosActivity.courierFio)
            val courierDate: View = iWatermarkCourier.findViewById(R.id.tvDate)
            (courierDate as TextView).text = vm.getTodayDate()
            val courierSign = vm.getCourierSignatureUri()
            courierSign?.also {
                (iWatermarkCourier.findViewById<ImageView>(R.id.ivSignature)).setImageURI(it)
            }
            val client: View = iWatermarkClient.findViewById(R.id.tvCashier)
            client.visibility = View.INVISIBLE
            val clientFio: View = iWatermarkClient.findViewById(R.id
                    .tvFioValue)
            (clientFio as TextView).text = vm.getFioString(this@ValidatePhotosActivity.clientFio)
            val clientDate: View = iWatermarkClient.findViewById(R.id.tvDate)
            (clientDate as TextView).text = vm.getTodayDate()
            val clientSign = vm.getClientSignatureUri()
            clientSign?.also {
                (iWatermarkClient.findViewById<ImageView>(R.id.ivSignature)).setImageURI(it)
            }
        }
    }

    /**
     * There are three outcomes. When all photos are uploaded, payment starts, or the rejection
     * dialog appears if paymentVm already marked the payment rejected. When photos are ready but
     * not uploaded, the user must confirm the upload. Otherwise a toast asks to add all photos.
     */
    private fun validate() {
        if (vm.isAllPhotosUploaded()) {
            if (paymentVm.isPaymentRejected) {
                showPaymentRejectedDialog(isTypeRejected(), isPaidByCard())
            } else {
                showProgressDialog()
                makePayment()
            }
        } else if (vm.isCanStartPhotosUpload()) {
            val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
            val dialogView: View = layoutInflater.inflate(R.layout.dialog_pay_fow_ew, null)
            dialog.setView(dialogView)
            val b = dialog.show()
            dialogView.findViewById<View>(R.id.tvNo).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    b.dismiss()
                }
            })
            dialogView.findViewById<View>(R.id.tvYes).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    showProgressDialog()
                    // The upload result comes back through vm.uploadSuccess, whose observer goes
                    // on to makePayment.
                    vm.startUploading(ewRefId)
                    b.dismiss()
                }
            })
            return
        } else {
            Toast.makeText(this, "Додайте всі фото", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Callers show the progress dialog before calling this. setScansTaken is always called before
     * makePayment.
     */
    private fun makePayment() {
        paymentVm.setScansTaken()
        paymentVm.makePayment()
    }

    /**
     * Acts only on successful results for requestImageCapture. Both signatures must exist, because
     * they are shown in the watermarks. If one is missing, an error is shown, the absence is
     * logged with true for the client and false for the courier, and nothing is saved.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestImageCapture && resultCode == Activity.RESULT_OK) {
            val clientSign = vm.getClientSignatureUri()
            clientSign ?: run() {
                showMessageDialog("Не знайдена підпис клієнта. Спробуйте знову")
                vm.logNoSignature(ewNumber, true)
                return
            }
            val courierSign = vm.getCourierSignatureUri()
            courierSign ?: run() {
                showMessageDialog("Не знайдена підпис кур`єра. Спробуйте знову")
                vm.logNoSignature(ewNumber, false)
                return
            }
            // The framed screen returns a FILE_NAME extra that becomes vm.photoURI. Otherwise
            // photoURI keeps the value it had before the capture.
            if (data != null) {
                val intentFileName = data.getStringExtra(DocumentPhotoFrameActivity.FILE_NAME) ?: ""
                if (intentFileName.isNotEmpty()) {
                    vm.initPhotoUri(this, intentFileName)
                }
            }
            // Nested post calls wait until iv and then llWatermarksLayout are laid out with the
            // new image before measuring. For example, a 1000 px clPhotoLayout with 300 px of
            // watermarks gives imageMaxHeight 700, so a 900 px image is clamped to 700.
            iv.setImageURI(vm.photoURI)
            iv.post {
                llWatermarksLayout.post {
                    val watermarkHeight = llWatermarksLayout.height
                    val photoLayoutHeight = clPhotoLayout.height
                    val imageMaxHeight = photoLayoutHeight - watermarkHeight
                    // Shrink the photo so the watermarks fit before saving, then restore its height
                    if (iv.height > imageMaxHeight) {
                        var params: ConstraintLayout.LayoutParams = iv.layoutParams as ConstraintLayout.LayoutParams
                        params.height = imageMaxHeight
                        iv.layoutParams = params
                        // Posted again so the clamped height is laid out before clPhotoLayout is
                        // saved. Restoring WRAP_CONTENT afterwards readies iv for the next photo.
                        iv.post {
                            vm.saveFileWithWatermarks(clPhotoLayout)
                            params = iv.layoutParams as ConstraintLayout.LayoutParams
                            params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                            iv.layoutParams = params
                        }
                    } else {
                        vm.saveFileWithWatermarks(clPhotoLayout)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * VD_DESC_TYPE is public and the other keys are private. Several extras use inline string
         * literals that must match between startActivityForResult and onCreate.
         */
        const val VD_DESC_TYPE = "VD_DESC_TYPE"
        private const val ADAPTER_POSITION = "ADAPTER_POSITION"
        private const val PHOTO_URI = "PHOTO_URI"
        private const val PHOTO_LIST = "PHOTO_LIST"
        private const val REQUEST = "REQUEST"
        private const val CLIENT_FIO = "CLIENT_FIO"

        /**
         * Packs every input as an extra and starts the screen with
         * ValidateDocumentActivity.RC_NOVAPAY. The caller's onActivityResult can then recognise
         * the RESULT_OK this screen sets after a successful payment.
         */
        @JvmStatic
        fun startActivityForResult(
                activity: Activity,
                list: ArrayList<VdDescriptionType>,
                courierFio: String,
                clientFio: String,
                ewRefId: String,
                request: PaymentNovaPayRequest,
                isDelivery: Boolean,
                ewNumber: String,
                transactionId: String,
                transactionSn: String,
                rftUniqueId: String
        ) {
            val intent = Intent(activity, ValidatePhotosActivity::class.java)
            intent.putExtra(VD_DESC_TYPE, list)
            intent.putExtra("COURIER_FIO", courierFio)
            intent.putExtra("EW_REF_ID", ewRefId)
            intent.putExtra(CLIENT_FIO, clientFio)
            intent.putExtra(REQUEST, request)
            intent.putExtra("IS_DELIVERY", isDelivery)
            intent.putExtra("EW_NUMBER", ewNumber)
            intent.putExtra("TRANSACTION_ID", transactionId)
            intent.putExtra("TRANSACTION_SN", transactionSn)
            intent.putExtra("RFT_UNIQUE_ID", rftUniqueId)
            activity.startActivityForResult(intent, ValidateDocumentActivity.RC_NOVAPAY)
        }
    }
}
