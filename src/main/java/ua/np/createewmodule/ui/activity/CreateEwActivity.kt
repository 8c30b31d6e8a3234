/*
 * Runs a paged form for sender, recipient, description, payment and services, and submits the
 * result through CreateEwVm. Launch extras are copied into the shared view model, and the pager
 * adapter reads them back through the OnDataListener getters. The toolbar's create action checks
 * the current page, then moves forward, sometimes after waiting for a LiveData result from a
 * fragment's view model. Pages are appended one at a time by addNewPageOrGoNext. Once
 * createdEwNumber emits, the activity finishes with RESULT_OK.
 */
package ua.np.createewmodule.ui.activity

import np.ua.awis_mobile.util.ViewUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.ce_activity_create_ew.*

import ua.np.createewmodule.R
import ua.np.createewmodule.base.BaseActivity
import ua.np.createewmodule.data.dictionary.address.AddressResult
import ua.np.createewmodule.data.dictionary.service.AvailableService
import ua.np.createewmodule.data.ew_info.DescriptionInfo
import ua.np.createewmodule.data.ew_info.PaymentInfo
import ua.np.createewmodule.data.ew_info.SenderRecipientInfo
import ua.np.createewmodule.di.DiHelper
import ua.np.createewmodule.ui.fragment.description.DescriptionVm
import ua.np.createewmodule.ui.fragment.payment.PaymentVm
import ua.np.createewmodule.ui.fragment.sender_recipient.SenderRecipientVm
import ua.np.createewmodule.ui.fragment.service.ServiceVm

/**
 * Acts as the pager adapter's data listener, so fragments are seeded from the same view model that
 * holds the launch extras.
 */
class CreateEwActivity : BaseActivity(), CreateEwPagerAdapter.OnDataListener {

    /**
     * Activity-scoped view model: it holds the launch data, loads the service list and performs
     * the final creation call.
     */
    private lateinit var viewModel: CreateEwVm
    private lateinit var pagerAdapter: CreateEwPagerAdapter
    /**
     * Found once after the menu is inflated; the page-change listener shows it only on the
     * description and services pages.
     */
    private var addMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(CreateEwVm::class.java)

        // Missing extras fall back to mode 0, row number 0 and a non-immutable sender; absent
        // parcelables arrive as null.
        val mode = intent.getIntExtra("CE_MODE", 0)
        val baseUrl = intent.getStringExtra("BASE_URL")
        val awisToken = intent.getStringExtra("AWIS_TOKEN")
        val documentNumber = intent.getStringExtra("DOCUMENT_NUMBER")
        val immutableSender = intent.getBooleanExtra("IMMUTABLE_SENDER", false)
        val senderInfo = intent.getParcelableExtra<SenderRecipientInfo>("SENDER_INFO")
        val recipientInfo = intent.getParcelableExtra<SenderRecipientInfo>("RECIPIENT_INFO")
        val descriptionInfo = intent.getParcelableExtra<DescriptionInfo>("DESCRIPTION_INFO")
        val paymentInfo = intent.getParcelableExtra<PaymentInfo>("PAYMENT_INFO")
        val rowNumber = intent.getIntExtra("ROW_NUMBER", 0)

        viewModel.modeCe = mode
        viewModel.setUrlAndToken(this, baseUrl, awisToken)
        // The document number is only overwritten when supplied, so createActivityWithEmpty leaves
        // the view model's own value in place.
        if (documentNumber != null) {
            viewModel.documentNumber = documentNumber
        }
        viewModel.rowNumber = rowNumber
        viewModel.isImmutableSender = immutableSender
        viewModel.senderInfo = senderInfo
        viewModel.recipientInfo = recipientInfo
        viewModel.descriptionInfo = descriptionInfo
        viewModel.paymentInfo = paymentInfo

        // The view model is injected only after it has been filled from the extras.
        DiHelper.init(applicationContext)
        DiHelper.getDiComponent().inject(viewModel)

        toolbar.title = getString(R.string.create_ew_title)
        toolbar.setNavigationOnClickListener { _ -> }
        toolbar.inflateMenu(R.menu.menu_create)

        addMenuItem = toolbar.menu.findItem(R.id.menu_add)

        toolbar.setNavigationOnClickListener { finish() }

        toolbar.setOnMenuItemClickListener {
            when(it.itemId) {
                // Runs the validate-and-advance step for whichever page is showing; only page 4
                // actually submits.
                R.id.menu_create -> {
                    ViewUtils.hideKeyboardFromActivity(this)
                    checkNextStep()
                }
                // The add item is visible only on pages 2 and 4, so the else branch means the
                // services page; the !! throws if servicesFragment is null at that point.
                R.id.menu_add -> {
                    if (viewPager.currentItem == 2) {
                        pagerAdapter.descriptionFragment.addNewCargoPlace()
                    } else {
                        pagerAdapter.servicesFragment!!.showAddServiceDialog()
                    }
                }
            }

            // Every click, handled or not, reports false to the toolbar.
            return@setOnMenuItemClickListener false
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                ViewUtils.hideKeyboardFromActivity(this@CreateEwActivity)
                // Example: selecting page 3 (payment) hides the add item, and selecting page 4
                // shows it again.
                addMenuItem?.isVisible = position == 2 || position == 4
                // Tabs past the selected page are disabled, so the user can only go forward by
                // passing validation.
                checkTabsEnable(position)
            }
        })

        // The adapter gets isImmutableSender, so it can lay out the sender page differently when
        // the sender is fixed.
        pagerAdapter = CreateEwPagerAdapter(supportFragmentManager, resources, viewModel.isImmutableSender, this)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)

        // With a fixed sender the form opens on the recipient page.
        if (viewModel.isImmutableSender) {
            viewPager.currentItem = 1
        }

        // Fires after checkPayment's loadAvailableServices. It adds page 4 if only four pages
        // exist, then hands the list to the services fragment.
        viewModel.availableServiceList.observe(this, Observer<ArrayList<AvailableService>> {
            hideProgressDialog()
            val servicesFragment = pagerAdapter.servicesFragment
            addNewPageOrGoNext(4)
            servicesFragment?.setAvailableServicesList(it)
        })

        viewModel.loadServicesError.observe(this, Observer<String> {
            hideProgressDialog()
            showErrorDialog(it)
        })

        viewModel.errorMessage.observe(this, Observer<String> {
            hideProgressDialog()
            showErrorDialog(it)
        })

        // The emitted number itself is not used; any emission ends the activity with RESULT_OK.
        viewModel.createdEwNumber.observe(this, Observer<String> {
            hideProgressDialog()
            setResult(Activity.RESULT_OK)
            finish()
        })

        // Advances to the services page without passing a new list to the services fragment.
        viewModel.equalServiceRequest.observe(this, Observer {
            addNewPageOrGoNext(4)
        })
    }

    private fun checkTabsEnable(pos: Int) {
        // Enables each touchable tab whose index is at most pos. Example: pos 2 enables 0–2 and
        // disables 3 and 4.
        val childTabs = tabLayout.touchables
        for (i in childTabs.indices)
            childTabs[i].isEnabled = i <= pos
    }

    // Pages: 0 sender, 1 recipient, 2 description, 3 payment, 4 services
    private fun checkNextStep() = when (viewPager.currentItem) {
        // Each check runs setFields before validate, and stays on the current page when validation
        // fails.
        0 -> checkSender()
        1 -> checkRecipient()
        2 -> checkDescription()
        3 -> checkPayment()
        4 -> createEw()
        else -> {
        }
    }

    private fun checkSender() {
        val fragment = pagerAdapter.senderFragment
        // Fetches the view model scoped to the sender fragment, so its LiveData is the one that
        // fragment's createAddress publishes to.
        val senderVm = ViewModelProviders.of(fragment).get(SenderRecipientVm::class.java)
        fragment.setFields()

        if (fragment.validate()) {
            // A fixed sender skips address creation and advances at once.
            if (viewModel.isImmutableSender) {
                addNewPageOrGoNext(1)
            } else {
                // The hasObservers guards stop repeated create taps from stacking duplicate
                // observers, each of which would advance the pager again.
                if (!senderVm.addressRequest.hasObservers()) senderVm.addressRequest.observe(fragment, Observer<AddressResult> {
                    hideProgressDialog()
                    addNewPageOrGoNext(1)
                })
                if (!senderVm.createAddressError.hasObservers()) senderVm.createAddressError.observe(fragment, Observer<String> {
                    hideProgressDialog()
                    showErrorDialog(getString(R.string.failed_create_address))
                })
                // The dialog is dismissed by whichever of the two observers fires.
                showProgressDialog()
                fragment.createAddress()
            }
        }
    }

    private fun checkRecipient() {
        val fragment = pagerAdapter.recipientFragment
        val recipientVm = ViewModelProviders.of(fragment).get(SenderRecipientVm::class.java)
        fragment.setFields()

        if (fragment.validate()) {
            // The recipient advances without a network round trip when the fragment reports that
            // no address needs to be created.
            if (fragment.isNeedToCreateAddress()) {
                if (!recipientVm.addressRequest.hasObservers()) recipientVm.addressRequest.observe(fragment, Observer<AddressResult> {
                    hideProgressDialog()
                    addNewPageOrGoNext(2)
                })
                if (!recipientVm.createAddressError.hasObservers()) recipientVm.createAddressError.observe(fragment, Observer<String> {
                    hideProgressDialog()
                    showErrorDialog(getString(R.string.failed_create_address))
                })
                showProgressDialog()
                fragment.createAddress()
            } else {
                addNewPageOrGoNext(2)
            }
        }
    }

    private fun checkDescription() {
        val fragment = pagerAdapter.descriptionFragment
        fragment.setFields()

        if (fragment.validate()) {
            addNewPageOrGoNext(3)
        }
    }

    private fun checkPayment() {
        val fragment = pagerAdapter.paymentFragment
        fragment.setFields()

        if (fragment.validate()) {
            val senderVm = ViewModelProviders.of(pagerAdapter.senderFragment).get(SenderRecipientVm::class.java)
            val recipientVm = ViewModelProviders.of(pagerAdapter.recipientFragment).get(SenderRecipientVm::class.java)
            val descriptionVm = ViewModelProviders.of(pagerAdapter.descriptionFragment).get(DescriptionVm::class.java)
            val paymentVm = ViewModelProviders.of(pagerAdapter.paymentFragment).get(PaymentVm::class.java)

            // The progress dialog is shown only when loadAvailableServices reports that a request
            // was started; the result arrives via availableServiceList or loadServicesError.
            if (viewModel.loadAvailableServices(senderVm, recipientVm, descriptionVm, paymentVm)) showProgressDialog()
        }
    }

    private fun createEw() {
        val fragment = pagerAdapter.servicesFragment
        fragment!!.setFields()

        if (fragment.validate()) {
            val serviceVm = ViewModelProviders.of(fragment).get(ServiceVm::class.java)
            val descriptionVm = ViewModelProviders.of(pagerAdapter.descriptionFragment).get(DescriptionVm::class.java)

            // A positive return blocks submission: the description list is refreshed and the user
            // is told the declared value changed, so they must press create again.
            if (viewModel.checkServiceSumIsBiggerThanDescribedCostSum(serviceVm, descriptionVm) > 0) {
                pagerAdapter.descriptionFragment.updateAdapter()
                showErrorDialog(getString(R.string.declared_value_have_changed))
            } else {
                val senderVm = ViewModelProviders.of(pagerAdapter.senderFragment).get(SenderRecipientVm::class.java)
                val recipientVm = ViewModelProviders.of(pagerAdapter.recipientFragment).get(SenderRecipientVm::class.java)
                val paymentVm = ViewModelProviders.of(pagerAdapter.paymentFragment).get(PaymentVm::class.java)

                // The dialog stays up until createdEwNumber or errorMessage emits.
                showProgressDialog()
                viewModel.createEw(senderVm, recipientVm, descriptionVm, paymentVm, serviceVm)
            }
        }
    }

    private fun addNewPageOrGoNext(pageNum: Int) {
        // The count equals pageNum only when the target page hasn't been added yet. Example: on
        // payment with 4 pages, pageNum 4 adds a page, giving count 5 and showing page 4.
        // Otherwise the target is assumed to be the page right after the current one.
        if (pagerAdapter.count == pageNum) {
            pagerAdapter.addPage()
            viewPager.currentItem = pagerAdapter.count - 1
            // Setting the offscreen limit to the page count keeps every added fragment alive, so
            // the fragment-scoped view models read at submission keep their data.
            viewPager.offscreenPageLimit = pagerAdapter.count
        } else {
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    override fun onGetRecipientInfo() = viewModel.recipientInfo

    override fun onGetSenderInfo() = viewModel.senderInfo

    override fun onGetDescriptionInfo() = viewModel.descriptionInfo

    override fun onGetPaymentInfo() = viewModel.paymentInfo

    /**
     * Requires availableServiceList to hold a value; the !! throws otherwise.
     */
    override fun onGetAvailableServicesList() = viewModel.availableServiceList.value!!

    companion object {
        @JvmStatic
        fun createActivityWithEmpty(activity: Activity, url: String, awisToken: String) {
            val intent = Intent(activity, CreateEwActivity::class.java)
            intent.putExtra("BASE_URL", url)
            intent.putExtra("AWIS_TOKEN", awisToken)
            intent.putExtra("CE_MODE", 20)
            activity.startActivityForResult(intent, 20)
        }

        @JvmStatic
        fun createActivityWithSender(activity: Activity, awisToken: String, url: String, documentNumber: String,
                                     senderInfo: SenderRecipientInfo) {
            val intent = Intent(activity, CreateEwActivity::class.java)
            intent.putExtra("BASE_URL", url)
            intent.putExtra("AWIS_TOKEN", awisToken)
            intent.putExtra("DOCUMENT_NUMBER", documentNumber)
            intent.putExtra("IMMUTABLE_SENDER", true)
            intent.putExtra("SENDER_INFO", senderInfo)
            intent.putExtra("CE_MODE", 21)
            activity.startActivityForResult(intent, 21)
        }

        @JvmStatic
        fun createActivityWithInfo(activity: Activity, awisToken: String, url: String, documentNumber: String,
                                   senderInfo: SenderRecipientInfo, recipientInfo: SenderRecipientInfo,
                                   descriptionInfo: DescriptionInfo, paymentInfo: PaymentInfo, rowNumber: Int) {
            val intent = Intent(activity, CreateEwActivity::class.java)
            intent.putExtra("BASE_URL", url)
            intent.putExtra("AWIS_TOKEN", awisToken)
            intent.putExtra("DOCUMENT_NUMBER", documentNumber)
            intent.putExtra("IMMUTABLE_SENDER", true)
            intent.putExtra("SENDER_INFO", senderInfo)
            intent.putExtra("RECIPIENT_INFO", recipientInfo)
            intent.putExtra("DESCRIPTION_INFO", descriptionInfo)
            intent.putExtra("PAYMENT_INFO", paymentInfo)
            intent.putExtra("CE_MODE", 22)
            intent.putExtra("ROW_NUMBER", rowNumber)
            activity.startActivityForResult(intent, 22)
        }

        @JvmStatic
        fun createActivityWithCopy(activity: Activity, awisToken: String, url: String, documentNumber: String,
                                   senderInfo: SenderRecipientInfo, recipientInfo: SenderRecipientInfo,
                                   descriptionInfo: DescriptionInfo, paymentInfo: PaymentInfo) {
            val intent = Intent(activity, CreateEwActivity::class.java)
            intent.putExtra("BASE_URL", url)
            intent.putExtra("AWIS_TOKEN", awisToken)
            intent.putExtra("DOCUMENT_NUMBER", documentNumber)
            intent.putExtra("IMMUTABLE_SENDER", true)
            intent.putExtra("SENDER_INFO", senderInfo)
            intent.putExtra("RECIPIENT_INFO", recipientInfo)
            intent.putExtra("DESCRIPTION_INFO", descriptionInfo)
            intent.putExtra("PAYMENT_INFO", paymentInfo)
            intent.putExtra("CE_MODE", 23)
            activity.startActivityForResult(intent, 23)
        }
    }

    /**
     * Supplies the layout containing the toolbar, viewPager and tabLayout that this activity reads
     * through the synthetic imports.
     */
    override fun getLayoutId() = R.layout.ce_activity_create_ew
}
