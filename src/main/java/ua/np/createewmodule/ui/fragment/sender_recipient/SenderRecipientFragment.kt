/*
 * Screen that collects a parcel sender's or recipient's phone, counterparty, full name, city and
 * delivery address, storing the picks in a SenderRecipientVm shared with its dialogs. The factory
 * methods put flags and optional prefilled info into the arguments; onCreate copies them into the
 * view model, and onViewCreated wires click targets and LiveData observers that mirror view-model
 * state into the inputs and show or hide sections. checkNextStep walks the fields in a fixed order
 * and opens the dialog or focuses the input for the first missing one. Each dialog callback writes
 * its result to the view model and calls checkNextStep again, so the form is filled one step at a
 * time. setFields copies typed text into the view model, and validate checks the same order,
 * flagging only the first empty field.
 */
package ua.np.createewmodule.ui.fragment.sender_recipient

import np.ua.awis_mobile.util.ViewUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import ua.np.createewmodule.R
import ua.np.createewmodule.base.BaseCreateEwDialog
import ua.np.createewmodule.base.BaseFragment
import ua.np.createewmodule.data.Ref
import ua.np.createewmodule.data.dictionary.ContactPerson
import ua.np.createewmodule.data.dictionary.address.AddressResult
import ua.np.createewmodule.data.dictionary.address.Settlement
import ua.np.createewmodule.data.dictionary.address.Street
import ua.np.createewmodule.data.dictionary.address.Warehouse
import ua.np.createewmodule.data.ew_info.SenderRecipientInfo
import ua.np.createewmodule.databinding.CeFragmentSenderRecipientBinding
import ua.np.createewmodule.di.DiHelper
import ua.np.createewmodule.ui.dialog.AddressTypeDialog
import ua.np.createewmodule.ui.dialog.city.CityDialog
import ua.np.createewmodule.ui.dialog.counter_party.CounterPartyDialog
import ua.np.createewmodule.ui.dialog.name.NameDialog
import ua.np.createewmodule.ui.dialog.street.StreetDialog
import ua.np.createewmodule.ui.dialog.warehouse_post_office.WarehousePostOfficeDialog

class SenderRecipientFragment : BaseFragment(), View.OnClickListener {

    /**
     * The input layout that got an error on the last validate call, kept so the next call can
     * clear that error before checking again; only one field carries an error at a time.
     */
    private var lastTextInputWithError: TextInputLayout? = null
    private lateinit var viewModel: SenderRecipientVm

    companion object {
        private const val IS_SENDER = "IS_SENDER"
        /**
         * Sender form that the user fills in from scratch; no prefilled info is attached.
         */
        fun createSenderFragment(): SenderRecipientFragment {
            val fragment = SenderRecipientFragment()

            val bundle = Bundle()
            bundle.putBoolean(IS_SENDER, true)
            fragment.arguments = bundle

            return fragment
        }

        /**
         * Sender form locked to the given info. initImmutableSenderFields dereferences its
         * settlement ref and name, address ref and address name with !!, so all four must be
         * non-null here.
         */
        fun createSenderImmutableFragment(senderInfo: SenderRecipientInfo): SenderRecipientFragment {
            val fragment = SenderRecipientFragment()

            val bundle = Bundle()
            bundle.putBoolean(IS_SENDER, true)
            bundle.putBoolean("IMMUTABLE_SENDER", true)
            bundle.putParcelable("SENDER_INFO", senderInfo)
            fragment.arguments = bundle

            return fragment
        }

        /**
         * Recipient form with nothing prefilled, so onViewCreated starts the step-by-step
         * prompting straight away.
         */
        fun createRecipientFragment(): SenderRecipientFragment {
            val fragment = SenderRecipientFragment()

            val bundle = Bundle()
            bundle.putBoolean(IS_SENDER, false)
            fragment.arguments = bundle

            return fragment
        }

        /**
         * Recipient form seeded from recipientInfo; onViewCreated then goes to initRecipientFields
         * instead of prompting.
         */
        fun createRecipientFragmentWithData(recipientInfo: SenderRecipientInfo): SenderRecipientFragment {
            val fragment = SenderRecipientFragment()

            val bundle = Bundle()
            bundle.putBoolean(IS_SENDER, false)
            bundle.putParcelable("RECIPIENT_INFO", recipientInfo)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getBoolean returns false for a missing key, so IMMUTABLE_SENDER is false for
        // every factory except the immutable one. The !! below fails only when the fragment has no
        // arguments at all, as happens when it is created without one of these factories.
        val isSender = this.arguments?.getBoolean(IS_SENDER)
        val isImmutableSender = this.arguments?.getBoolean("IMMUTABLE_SENDER")
        val senderInfo = this.arguments?.getParcelable<SenderRecipientInfo>("SENDER_INFO")
        val recipientInfo = this.arguments?.getParcelable<SenderRecipientInfo>("RECIPIENT_INFO")

        // The view model instance is scoped to this fragment, and the argument values and
        // injection are written into it on every onCreate.
        viewModel =
            ViewModelProviders.of(this).get(SenderRecipientVm::class.java)
        viewModel.isSender = isSender!!
        viewModel.isImmutableSender = isImmutableSender!!
        viewModel.senderInfo = senderInfo
        viewModel.recipientInfo = recipientInfo
        DiHelper.getDiComponent().inject(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: CeFragmentSenderRecipientBinding = DataBindingUtil.inflate(layoutInflater, R.layout.ce_fragment_sender_recipient, container, false)
        val view = binding.root

        // Hands the sender flag to the data-binding layout, which can then show or hide parts of
        // the form by role.
        binding.isSender = viewModel.isSender

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RelativeLayout>(R.id.phoneClick).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.nameClick).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.middleNameClick).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.cityClick).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.addressTypeClick).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.streetClick).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.warehousePostOfficeClick).setOnClickListener(this)

        // Pressing Done on the last-name keyboard moves on to the next missing field. Returning
        // false leaves the action unconsumed, so the editor's default Done handling still runs.
        requireView().findViewById<TextInputEditText>(R.id.lastNameEt).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkNextStep()
            }

            return@setOnEditorActionListener false
        }

        // The observers below use the fragment as lifecycle owner and push view-model values into
        // the views. They are the only code here that shows counterparty, city, address-type,
        // street, warehouse and note values on screen.
        viewModel.phone.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.phoneEt).setText(it)
        })

        // A known counterparty reveals the name, address and city sections, which the layout keeps
        // hidden until one is chosen.
        viewModel.counterPartyDescription.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.counterPartyEt).setText(it)

            requireView().findViewById<RelativeLayout>(R.id.counterPartyLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.fioLayout).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.addressLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.cityLayout).visibility = View.VISIBLE
        })

        // Splits the contact as "last first middle" on single spaces, so "Shevchenko Taras
        // Hryhorovych" fills all three inputs. An empty string splits to one empty part, which
        // leaves all three blank.
        viewModel.contactName.observe(this, Observer {
            val parts = it.split(" ")
            val lastName = if (parts.isNotEmpty()) parts[0] else ""
            val name = if (parts.size > 1) parts[1] else ""
            val middleName = if (parts.size > 2) parts[2] else ""

            // Parts that arrive filled become read-only: the last-name input is disabled, and the
            // name and middle-name dialogs open only while their part is empty.
            requireView().findViewById<TextInputEditText>(R.id.lastNameEt).isEnabled = lastName.isEmpty()
            viewModel.isCanChangeName = name.isEmpty()
            viewModel.isCanChangeMiddleName = middleName.isEmpty()

            requireView().findViewById<TextInputEditText>(R.id.lastNameEt).setText(lastName)
            requireView().findViewById<TextInputEditText>(R.id.nameEt).setText(name)
            requireView().findViewById<TextInputEditText>(R.id.middleNameEt).setText(middleName)

            // Reads the inputs back so the view model holds the split parts even if setFields is
            // not called before validate.
            viewModel.lastName = requireView().findViewById<TextInputEditText>(R.id.lastNameEt).text.toString()
            viewModel.name = requireView().findViewById<TextInputEditText>(R.id.nameEt).text.toString()
            viewModel.middleName = requireView().findViewById<TextInputEditText>(R.id.middleNameEt).text.toString()
        })

        // A new city resets the address: building, apartment and street appear only for cities
        // with street data, and the free-text note appears otherwise. The typed building,
        // apartment and note are cleared, and the chosen street is set to null.
        viewModel.city.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.cityEt).setText(it.mainDescription)

            requireView().findViewById<RelativeLayout>(R.id.addressTypeLayout).visibility = View.VISIBLE
            requireView().findViewById<TextInputLayout>(R.id.addressNoteTi).visibility =
                if (it.streetsAvailability) View.GONE else View.VISIBLE
            requireView().findViewById<TextInputLayout>(R.id.buildingTi).visibility =
                if (it.streetsAvailability) View.VISIBLE else View.GONE
            requireView().findViewById<TextInputLayout>(R.id.apartmentTi).visibility =
                if (it.streetsAvailability) View.VISIBLE else View.GONE
            requireView().findViewById<RelativeLayout>(R.id.streetLayout).visibility = if (it.streetsAvailability) View.VISIBLE else View.GONE
            requireView().findViewById<TextInputEditText>(R.id.addressNoteEt).setText("")
            requireView().findViewById<TextInputEditText>(R.id.buildingEt).setText("")
            requireView().findViewById<TextInputEditText>(R.id.apartmentEt).setText("")
            viewModel.street.value = null
        })

        // Any value other than Address or Warehouse is shown with the post-office label.
        viewModel.addressType.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.addressTypeEt).setText(
                when (it) {
                    SenderRecipientVm.AddressType.Address -> getString(R.string.type_address)
                    SenderRecipientVm.AddressType.Warehouse -> getString(R.string.type_warehouse)
                    else -> getString(R.string.type_post_office)
                }
            )
            // Warehouse or post office: the street, building, apartment and note in the view model
            // are cleared, and the picker hint is set to the matching type.
            if (it != SenderRecipientVm.AddressType.Address) {
                viewModel.street.value = null
                viewModel.addressNote = ""
                viewModel.building = ""
                viewModel.apartment = ""
                viewModel.addressNoteData.value = ""
                requireView().findViewById<TextInputLayout>(R.id.warehousePostOfficeTi).hint =
                    getString(
                        if (it == SenderRecipientVm.AddressType.Warehouse) R.string.type_warehouse
                        else R.string.type_post_office
                    )
            } else {
                // Address: the chosen warehouse is dropped, so isNeedToCreateAddress reports true
                // and validate requires street data or a note instead.
                viewModel.warehouseData.value = null
                viewModel.warehouseValue = null
            }
            requireView().findViewById<RelativeLayout>(R.id.warehousePostOfficeLayout).visibility =
                if (it == SenderRecipientVm.AddressType.Address) View.GONE else View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.addressInfoLayout).visibility =
                if (it == SenderRecipientVm.AddressType.Address) View.VISIBLE else View.GONE
        })

        viewModel.street.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.streetEt).setText(it?.present ?: "")
        })

        viewModel.warehouseData.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.warehousePostOfficeEt).setText(
                it?.description ?: ""
            )
        })

        viewModel.addressNoteData.observe(this, Observer {
            requireView().findViewById<TextInputEditText>(R.id.addressNoteEt).setText(it)
        })

        // Exactly one of three start-ups runs: the locked sender, the prefilled recipient, or
        // automatic prompting for the first missing field.
        if (viewModel.isImmutableSender) {
            initImmutableSenderFields()
        } else {
            if (viewModel.recipientInfo != null) {
                initRecipientFields()
            } else {
                checkNextStep()
            }
        }
    }

    /**
     * Fills every value from senderInfo and leaves no step to prompt for. The city and
     * address-type observers clear street and note state, which is why the note is assigned after
     * them. The note input is then disabled, and the existing address ref is stored so no new
     * address has to be created from typed parts.
     */
    private fun initImmutableSenderFields() {
        viewModel.phone.value = viewModel.senderInfo?.phone
        viewModel.counterPartyDescription.value = viewModel.senderInfo?.counterPartyName
        viewModel.counterPartyRefId = viewModel.senderInfo?.counterPartyRefId
        viewModel.contactName.value = viewModel.senderInfo?.name
        viewModel.city.value = Settlement(
            viewModel.senderInfo!!.settlementRefId!!,
            viewModel.senderInfo!!.settlementName!!
        )
        viewModel.addressType.value = SenderRecipientVm.AddressType.Address
        viewModel.addressNote = viewModel.senderInfo!!.addressName!!
        viewModel.addressNoteData.value = viewModel.addressNote
        requireView().findViewById<TextInputEditText>(R.id.addressNoteEt).isEnabled = false
        // Wraps the known address ref in the catalog-ref shape with the literal type "Ref" and
        // catalog "Catalog.Addresses".
        viewModel.addressResult = AddressResult(
            Ref(
                "Ref",
                "Catalog.Addresses",
                viewModel.senderInfo!!.addressRefId!!,
                viewModel.senderInfo!!.addressName!!
            )
        )
    }

    /**
     * Prefills the recipient level by level and stops at the first missing or blank piece: phone,
     * then counterparty name and ref, then settlement ref and name, then address ref and name. For
     * example, info with a phone and counterparty but no settlement sets phone, counterparty and
     * contact, leaves the city empty, and no prompting starts.
     */
    private fun initRecipientFields() {
        // A blank phone exits before anything is set, so the form stays empty and, unlike the
        // no-info case, no dialog is opened automatically.
        if (viewModel.recipientInfo?.phone.isNullOrBlank()) {
            return
        }

        viewModel.phone.value = viewModel.recipientInfo?.phone
        if (!viewModel.recipientInfo?.counterPartyName.isNullOrBlank()) {
            if (!viewModel.recipientInfo?.counterPartyRefId.isNullOrBlank()) {
                viewModel.counterPartyDescription.value = viewModel.recipientInfo?.counterPartyName
                viewModel.counterPartyRefId = viewModel.recipientInfo?.counterPartyRefId
                if (!viewModel.recipientInfo?.counterPartyName.isNullOrBlank()) {
                    viewModel.contactName.value = viewModel.recipientInfo?.name
                }
                if (!viewModel.recipientInfo?.settlementRefId.isNullOrBlank()) {
                    if (!viewModel.recipientInfo?.settlementName.isNullOrBlank()) {
                        viewModel.city.value = Settlement(
                            viewModel.recipientInfo!!.settlementRefId!!,
                            viewModel.recipientInfo!!.settlementName!!
                        )
                        if (!viewModel.recipientInfo?.addressRefId.isNullOrBlank()) {
                            if (!viewModel.recipientInfo?.addressName.isNullOrBlank()) {
                                // The address type is inferred from the address name
                                if (viewModel.recipientInfo!!.addressName!!.contains("Відділення")) {
                                    // A name containing the first marker text is treated as a
                                    // warehouse. A name containing the second is treated as a post
                                    // office. Any other name is treated as a street address.
                                    viewModel.addressType.value =
                                        SenderRecipientVm.AddressType.Warehouse
                                } else {
                                    if (viewModel.recipientInfo!!.addressName!!.contains("Поштомат")) {
                                        viewModel.addressType.value =
                                            SenderRecipientVm.AddressType.PostOffice
                                    } else {
                                        viewModel.addressType.value =
                                            SenderRecipientVm.AddressType.Address
                                    }
                                }
                                // A street address keeps the existing ref as addressResult, the
                                // same way the locked sender does. A warehouse or post office
                                // becomes the selected Warehouse, with the flag below telling the
                                // two apart.
                                if (viewModel.addressType.value == SenderRecipientVm.AddressType.Address) {
                                    viewModel.addressNote =
                                        viewModel.recipientInfo!!.addressName!!
                                    viewModel.addressNoteData.value = viewModel.addressNote
                                    viewModel.addressResult = AddressResult(
                                        Ref(
                                            "Ref",
                                            "Catalog.Addresses",
                                            viewModel.recipientInfo!!.addressRefId!!,
                                            viewModel.recipientInfo!!.addressName!!
                                        )
                                    )
                                } else {
                                    viewModel.warehouseValue = Warehouse(
                                        viewModel.recipientInfo!!.addressRefId!!,
                                        viewModel.recipientInfo!!.addressName!!,
                                        viewModel.addressType.value == SenderRecipientVm.AddressType.Warehouse
                                    )
                                    viewModel.warehouseData.value = viewModel.warehouseValue
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes straight to the view model; see isNeedToCreateAddress for when this is relevant.
     */
    fun createAddress() {
        viewModel.createAddress()
    }

    /**
     * True whenever no warehouse or post office is selected, which includes every Address case
     * because the address-type observer nulls warehouseValue for Address.
     */
    fun isNeedToCreateAddress() = viewModel.warehouseValue == null

    /**
     * Copies the typed name, note, building and apartment into the view model. validate reads
     * these copies rather than the views, so they must be current when validate runs.
     */
    override fun setFields() {
        viewModel.lastName = requireView().findViewById<TextInputEditText>(R.id.lastNameEt).text.toString()
        viewModel.name = requireView().findViewById<TextInputEditText>(R.id.nameEt).text.toString()
        viewModel.middleName = requireView().findViewById<TextInputEditText>(R.id.middleNameEt).text.toString()
        viewModel.addressNote = requireView().findViewById<TextInputEditText>(R.id.addressNoteEt).text.toString()
        viewModel.building = requireView().findViewById<TextInputEditText>(R.id.buildingEt).text.toString()
        viewModel.apartment = requireView().findViewById<TextInputEditText>(R.id.apartmentEt).text.toString()
    }

    /**
     * Checks the fields in the same order checkNextStep fills them and stops at the first gap.
     * That field's hint becomes its error text, and a toast is shown. Phone, city, address type,
     * street and warehouse come from LiveData or view-model fields; the text values come from
     * setFields.
     */
    override fun validate(): Boolean {
        lastTextInputWithError?.error = null

        val hasError = when {
            viewModel.phone.value.isNullOrEmpty() -> {
                lastTextInputWithError = requireView().findViewById(R.id.phoneTi)
                requireView().findViewById<TextInputLayout>(R.id.phoneTi).error = requireView().findViewById<TextInputLayout>(R.id.phoneTi).hint
                true
            }
            viewModel.lastName.isEmpty() -> {
                lastTextInputWithError = requireView().findViewById(R.id.lastNameTi)
                requireView().findViewById<TextInputLayout>(R.id.lastNameTi).error =
                    requireView().findViewById<TextInputLayout>(R.id.lastNameTi).hint
                true
            }
            viewModel.name.isEmpty() -> {
                lastTextInputWithError = requireView().findViewById(R.id.nameTi)
                requireView().findViewById<TextInputLayout>(R.id.nameTi).error =
                    requireView().findViewById<TextInputLayout>(R.id.nameTi).hint
                true
            }
            viewModel.middleName.isEmpty() -> {
                lastTextInputWithError = requireView().findViewById(R.id.middleNameTi)
                requireView().findViewById<TextInputLayout>(R.id.middleNameTi).error =
                    requireView().findViewById<TextInputLayout>(R.id.middleNameTi).hint
                true
            }
            viewModel.city.value == null -> {
                lastTextInputWithError = requireView().findViewById(R.id.cityTi)
                requireView().findViewById<TextInputLayout>(R.id.cityTi).error =
                    requireView().findViewById<TextInputLayout>(R.id.cityTi).hint
                true
            }
            viewModel.addressType.value == null -> {
                lastTextInputWithError = requireView().findViewById(R.id.addressTypeTi)
                requireView().findViewById<TextInputLayout>(R.id.addressTypeTi).error =
                    requireView().findViewById<TextInputLayout>(R.id.addressTypeTi).hint
                true
            }
            // Address in a city with streets needs street, building and apartment. Otherwise it
            // needs the free-text note. For example, a chosen street and building "12" with an
            // empty apartment flags only the apartment input.
            viewModel.addressType.value == SenderRecipientVm.AddressType.Address -> {
                when {
                    viewModel.city.value?.streetsAvailability == true -> {
                        when {
                            viewModel.street.value == null -> {
                                lastTextInputWithError = requireView().findViewById(R.id.streetTi)
                                requireView().findViewById<TextInputLayout>(R.id.streetTi).error =
                                    requireView().findViewById<TextInputLayout>(R.id.streetTi).hint
                                true
                            }
                            viewModel.building.isEmpty() -> {
                                lastTextInputWithError = requireView().findViewById(R.id.buildingTi)
                                requireView().findViewById<TextInputLayout>(R.id.buildingTi).error =
                                    requireView().findViewById<TextInputLayout>(R.id.buildingTi).hint
                                true
                            }
                            viewModel.apartment.isEmpty() -> {
                                lastTextInputWithError = requireView().findViewById(R.id.apartmentTi)
                                requireView().findViewById<TextInputLayout>(R.id.apartmentTi).error =
                                    requireView().findViewById<TextInputLayout>(R.id.apartmentTi).hint
                                true
                            }
                            else -> false
                        }
                    }
                    viewModel.addressNote.isEmpty() -> {
                        lastTextInputWithError = requireView().findViewById(R.id.addressNoteTi)
                        requireView().findViewById<TextInputLayout>(R.id.addressNoteTi).error =
                            requireView().findViewById<TextInputLayout>(R.id.addressNoteTi).hint
                        true
                    }
                    else -> false
                }
            }
            (viewModel.addressType.value == SenderRecipientVm.AddressType.Warehouse) ||
                    (viewModel.addressType.value == SenderRecipientVm.AddressType.PostOffice) -> {
                when {
                    viewModel.warehouseValue == null -> {
                        lastTextInputWithError = requireView().findViewById(R.id.warehousePostOfficeTi)
                        requireView().findViewById<TextInputLayout>(R.id.warehousePostOfficeTi).error =
                            requireView().findViewById<TextInputLayout>(R.id.warehousePostOfficeTi).hint
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }

        // hasError is true only when one branch above flagged a field.
        if (hasError) {
            Toast.makeText(requireActivity(), R.string.something_empty, Toast.LENGTH_LONG).show()
        }

        return !hasError
    }

    /**
     * Opens the dialog or focuses the input for the first missing field, in this order: phone,
     * last name, first name, middle name, city, address type, then street, building or note for
     * Address, or the warehouse for the other types. When everything is present, nothing happens.
     */
    override fun checkNextStep() {
        when {
            viewModel.phone.value.isNullOrEmpty() -> onPhoneClick()
            // The last name is typed, not picked: the input is focused and the keyboard is shown
            // 500 ms later through the handler.
            requireView().findViewById<TextInputEditText>(R.id.lastNameEt).text.toString().isEmpty() -> {
                requireView().findViewById<TextInputEditText>(R.id.lastNameEt).requestFocus()
                handler.postDelayed({
                    ViewUtils.showKeyBoard(requireActivity())
                }, 500)
            }
            requireView().findViewById<TextInputEditText>(R.id.nameEt).text.toString().isEmpty() -> onNameClick()
            requireView().findViewById<TextInputEditText>(R.id.middleNameEt).text.toString().isEmpty() -> onMiddleNameClick()
            viewModel.city.value == null -> onCityClick()
            // Senders always get Address. Recipients get the type dialog only when the city has
            // warehouses, otherwise Address. After an automatic choice the method calls itself,
            // and that call cannot return here because the type is no longer null.
            viewModel.addressType.value == null -> {
                if (viewModel.isSender) {
                    viewModel.addressType.value = SenderRecipientVm.AddressType.Address
                    checkNextStep()
                } else {
                    if (viewModel.city.value!!.isSettlementWithWarehouse) {
                        onAddressTypeClick()
                    } else {
                        viewModel.addressType.value = SenderRecipientVm.AddressType.Address
                        checkNextStep()
                    }
                }
            }
            // For cities with streets this prompts for the street and then the building. Once both
            // are filled nothing more is prompted, even if the apartment is empty. For cities
            // without streets the note input is focused.
            viewModel.addressType.value == SenderRecipientVm.AddressType.Address -> {
                if (viewModel.city.value?.streetsAvailability == true) {
                    when {
                        viewModel.street.value == null -> onStreetClick()
                        requireView().findViewById<TextInputEditText>(R.id.buildingEt).text.toString().isEmpty() -> {
                            requireView().findViewById<TextInputEditText>(R.id.buildingEt).requestFocus()
                            handler.postDelayed({
                                ViewUtils.showKeyBoard(requireActivity())
                            }, 500)
                        }
                    }
                } else {
                    requireView().findViewById<TextInputEditText>(R.id.addressNoteEt).requestFocus()
                    handler.postDelayed({
                        ViewUtils.showKeyBoard(requireActivity())
                    }, 500)
                }
            }
            viewModel.warehouseValue == null -> onWarehousePostOfficeClick()
        }
    }

    /**
     * Routes the seven click targets wired in onViewCreated; any other id is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.phoneClick -> onPhoneClick()
            R.id.nameClick -> onNameClick()
            R.id.middleNameClick -> onMiddleNameClick()
            R.id.cityClick -> onCityClick()
            R.id.addressTypeClick -> onAddressTypeClick()
            R.id.streetClick -> onStreetClick()
            R.id.warehousePostOfficeClick -> onWarehousePostOfficeClick()
        }
    }

    /**
     * The counterparty dialog either returns a known contact or a new phone. A new phone becomes a
     * private counterparty with an empty contact name, and the contact observer then clears and
     * unlocks all three name inputs. Nothing opens for the locked sender.
     */
    private fun onPhoneClick() {
        if (!viewModel.isImmutableSender) {
            requireView().findViewById<TextInputLayout>(R.id.phoneTi).requestFocus()
            CounterPartyDialog.showDialog(childFragmentManager, object : BaseCreateEwDialog.OnItemClickListener<ContactPerson> {
                override fun onItemClickListener(item: ContactPerson) {
                    viewModel.phone.value = item.phone
                    viewModel.counterPartyDescription.value = item.counterPartyDescription
                    viewModel.counterPartyRefId = item.counterParty
                    viewModel.contactName.value = item.contactName
                    checkNextStep()
                }
            }, object : CounterPartyDialog.OnCreateCounterPartyListener {
                override fun onCreateCounterParty(phone: String) {
                    viewModel.phone.value = phone
                    viewModel.counterPartyDescription.value = getString(R.string.private_counter_party)
                    viewModel.counterPartyRefId = viewModel.privatePersonCounterPartyRefId
                    viewModel.contactName.value = ""
                    checkNextStep()
                }
            })
        }
    }

    /**
     * Opens only while the first name is editable, meaning the chosen contact name had no
     * first-name part.
     */
    private fun onNameClick() {
        if (viewModel.isCanChangeName) {
            NameDialog.showDialog(childFragmentManager, true, object : BaseCreateEwDialog.OnItemClickListener<String> {
                override fun onItemClickListener(item: String) {
                    requireView().findViewById<TextInputEditText>(R.id.nameEt).setText(item)
                    checkNextStep()
                }
            })
        }
    }

    /**
     * Same as onNameClick but for the middle name; the boolean passed to NameDialog is false here.
     */
    private fun onMiddleNameClick() {
        if (viewModel.isCanChangeMiddleName) {
            NameDialog.showDialog(childFragmentManager, false, object : BaseCreateEwDialog.OnItemClickListener<String> {
                override fun onItemClickListener(item: String) {
                    requireView().findViewById<TextInputEditText>(R.id.middleNameEt).setText(item)
                    checkNextStep()
                }
            })
        }
    }

    /**
     * Choosing a city fires the city observer, which clears any street and typed address parts
     * before checkNextStep moves on.
     */
    private fun onCityClick() {
        if (!viewModel.isImmutableSender) {
            CityDialog.showDialog(childFragmentManager, object : BaseCreateEwDialog.OnItemClickListener<Settlement> {
                override fun onItemClickListener(item: Settlement) {
                    viewModel.city.value = item
                    checkNextStep()
                }
            })
        }
    }

    /**
     * The type can be changed only on a recipient form whose city has warehouses. city.value is
     * dereferenced with !!, so a city must already be set. Picking the type already set returns
     * early, so the observer does not clear the street, note or warehouse.
     */
    private fun onAddressTypeClick() {
        if (!viewModel.isImmutableSender) {
            if (!viewModel.isSender) {
                if (viewModel.city.value!!.isSettlementWithWarehouse) {
                    AddressTypeDialog.showDialog(requireActivity(), object : AddressTypeDialog.OnAddressTypeClickListener {
                        override fun onAddressTypeClick(type: SenderRecipientVm.AddressType) {
                            if (viewModel.addressType.value != null) {
                                if (viewModel.addressType.value == type) {
                                    return
                                }
                            }
                            viewModel.addressType.value = type
                            checkNextStep()
                        }
                    })
                }
            }
        }
    }

    /**
     * The street search is limited to the chosen city's ref, or an empty string when no city is
     * set.
     */
    private fun onStreetClick() {
        if (!viewModel.isImmutableSender) {
            StreetDialog.showDialog(
                childFragmentManager,
                viewModel.city.value?.ref ?: "",
                object : BaseCreateEwDialog.OnItemClickListener<Street> {
                    override fun onItemClickListener(item: Street) {
                        viewModel.street.value = item
                        checkNextStep()
                    }
                })
        }
    }

    /**
     * Searches by the city's delivery-city value and asks for warehouses or post offices depending
     * on the current type. The pick is written to both the LiveData shown on screen and
     * warehouseValue, which validate and isNeedToCreateAddress read.
     */
    private fun onWarehousePostOfficeClick() {
        if (!viewModel.isImmutableSender) {
            WarehousePostOfficeDialog.showDialog(
                childFragmentManager,
                viewModel.city.value?.deliveryCity ?: "",
                viewModel.addressType.value == SenderRecipientVm.AddressType.Warehouse,
                object : BaseCreateEwDialog.OnItemClickListener<Warehouse> {
                    override fun onItemClickListener(item: Warehouse) {
                        viewModel.warehouseData.value = item
                        viewModel.warehouseValue = item
                        checkNextStep()
                    }
                })
        }
    }
}
