/*
 * Edits the recipient part of an express waybill held by the host ExpressWaybillActivity. Five
 * compound fields (city, counterparty, address, contact person, phone) show the recipient's
 * values, and each of the first four opens a picker dialog whose result is written back into the
 * recipient and then redisplayed by fillFields. The fields form a chain in that order: fillFields
 * finds the first empty one, shows only its hint, enables the fields up to it and opens its
 * picker, while clearing a field also nulls every field after it. The isDialogNotShowed flag acts
 * as a gate, so each time it is opened (page shown, dual pane, dialog finished, field cleared) at
 * most one picker is shown by openDialog. Picker dialogs already held by the FragmentManager get
 * their listeners reattached when the view is created.
 */
package np.ua.awis_mobile.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.mvp.ew.OnMenuPositionChangedListener;
import np.ua.awis_mobile.network.model.catalog.city.CityCatalog;
import np.ua.awis_mobile.network.model.catalog.contact_person.ContactPerson;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.activity.MapActivity;
import np.ua.awis_mobile.ui.dialog.AddressDialog;
import np.ua.awis_mobile.ui.dialog.CityDialog;
import np.ua.awis_mobile.ui.dialog.ContactPersonDialog;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

public class EwRecipientFragment extends Fragment {

	/**
	 * Used as the parent tag when attaching dialog listeners, so dialogs found by tag are rebound
	 * only when they were opened for this fragment.
	 */
	public static final String TAG = EwRecipientFragment.class.getName();

	private CompoundEditText address;
	private ImageButton btnCall;
	private CompoundEditText city;
	private CompoundEditText contactPerson;
	private CompoundEditText counterparty;
	/**
	 * Set from the host context in onAttach and notified when the phone editor reports the Done
	 * action.
	 */
	OnMenuPositionChangedListener mCallbackMenuPosition;
	/**
	 * Operation code read from the host activity; fillFields treats values 0 and 2 as read-only.
	 */
	private int mCurrentOperation;
    /**
     * Waybill whose recipient every listener reads and writes; it is null until onCreateView runs,
     * and fillFields does nothing while it is null.
     */
    ExpressWaybillModel mExpressWaybillObject;
	private CompoundEditText phone;
	private ImageButton searchMap;
	/**
	 * Gate for openDialog: it starts false, so no picker opens on its own until the page becomes
	 * visible or the layout is dual pane.
	 */
	private boolean isDialogNotShowed = false;

	public static EwRecipientFragment newInstance() {
		return new EwRecipientFragment();
	}

	/**
	 * An empty identifier leaves the fragment without arguments; any other value is stored under
	 * "Identifier". A null identifier throws NullPointerException from equals.
	 */
	public static EwRecipientFragment newInstance(String identifier) {

		EwRecipientFragment ewRecipientFragment = new EwRecipientFragment();

		//передаем параметры
		if (!identifier.equals("")) {

			Bundle args = new Bundle();
			args.putString("Identifier", identifier);

			ewRecipientFragment.setArguments(args);
		}

		return ewRecipientFragment;
	}

	/**
	 * The host must implement OnMenuPositionChangedListener, otherwise attaching fails at once
	 * with a ClassCastException naming the context.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			mCallbackMenuPosition = (OnMenuPositionChangedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnMenuPositionChangedListener");
		}
	}

	/**
	 * The host must be an ExpressWaybillActivity. In dual-pane layout the gate opens here, so the
	 * first fillFields can open a picker without waiting for setUserVisibleHint.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ew_sender_recipient, container, false);
        mExpressWaybillObject = ((ExpressWaybillActivity)getActivity()).getExpressWaybillObject();

		mCurrentOperation = ((ExpressWaybillActivity) getActivity()).getCurrentOperation();

		if (((ExpressWaybillActivity) getActivity()).isDualPane()) {
			isDialogNotShowed = true;
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		city = view.findViewById(R.id.ct_city);
		// The city view is disabled as a whole but still takes focus, so the form starts on the
		// first link of the chain; setEditAndFocus later enables its text.
		city.setEnabled(false);
		city.setFocusableInTouchMode(true);
		city.requestFocus();
		city.setOnEditTextClickListener(new GenericEditTextClickListener(city));
		city.setOnClearListener(new GenericClearListener(city));

		counterparty = view.findViewById(R.id.ct_partner);
		counterparty.setOnEditTextClickListener(new GenericEditTextClickListener(counterparty));
		counterparty.setOnClearListener(new GenericClearListener(counterparty));

		address = view.findViewById(R.id.ct_address);
		address.setOnEditTextClickListener(new GenericEditTextClickListener(address));
		address.setOnClearListener(new GenericClearListener(address));

		contactPerson = view.findViewById(R.id.ct_contact_name);
		contactPerson.setOnEditTextClickListener(new GenericEditTextClickListener(contactPerson));
		contactPerson.setOnClearListener(new GenericClearListener(contactPerson));

		phone = view.findViewById(R.id.ct_phone);
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Only typing while the field has focus updates the model, and only once the text
				// has at least 10 characters; a 9-character entry leaves the stored phone
				// unchanged.
				if (phone.hasFocus()) {
					String text = phone.getText().toString();
					if (text.length() >= 10) {
						mExpressWaybillObject.getRecipient().setPhone(text);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
		});
		phone.setOnClearListener(new GenericClearListener(phone));
		phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false does not consume the action, so the default editor handling
				// still runs after the host is notified.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					mCallbackMenuPosition.onMenuChangedListener(2, true);
				}
				return false;
			}
		});
		// A null dialog means: look up every picker type already in the FragmentManager, such as
		// ones restored with the activity, and rebind those whose parent tag is this fragment's
		// TAG.
		setOnDialogDoneListener(null);

		//кнопка поиск на карте
		searchMap = view.findViewById(R.id.ew_search_on_map);
		//кнопка позвонить
		btnCall = view.findViewById(R.id.ew_call);
		//обработчики нажатий на кнопки
		initBtnListener();
	}

	private void initBtnListener() {

		//поиск на карте
		searchMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the recipient address name to MapActivity as "map_address"; fillFields
				// hides this button while the address field is empty.
				String mapAddress = mExpressWaybillObject.getRecipient().getAddress().getName();
				Intent intent = new Intent(getActivity(), MapActivity.class);
				intent.putExtra("map_address", mapAddress);
				startActivity(intent);
			}
		});

		//позвонить
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no stored phone, the call intent carries "tel:" with no number.
				String call_phone = mExpressWaybillObject.getRecipient().getPhone();
				Intent intent = new Intent(Intent.ACTION_CALL);
				// The stored phone is dialed in its +380 form. ACTION_CALL needs the CALL_PHONE
				// permission.
				intent.setData(Uri.parse("tel:" + (call_phone != null ? SolutionUtils.getPhonePresentation(call_phone) : "")));
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the fields on every resume, which may also open the first empty field's picker
		// if the gate is open.
		fillFields();
	}

	/**
	 * Redisplays all five fields from the recipient and remembers the first empty one in chain
	 * order. For example, with city set and counterparty empty, focus becomes counterparty: only
	 * its hint shows, city and counterparty are enabled, the rest are disabled, and
	 * CounterpartyDialog opens if the gate is open. With every field filled, phone takes focus,
	 * all fields are enabled and no picker opens.
	 */
	private void fillFields() {
		if (mExpressWaybillObject != null) {

			CompoundEditText focus = null;

			city.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getRecipient().getCity()));
			if (city.getText().length() == 0 && focus == null) focus = city;

			counterparty.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getRecipient().getCounterparty()));
			if (counterparty.getText().length() == 0 && focus == null) focus = counterparty;

			address.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getRecipient().getAddress()));
			if (address.getText().length() == 0){
				if (focus == null) focus = address;
				// The map button stays hidden while there is no address to search for.
				searchMap.setVisibility(View.GONE);
			} else {
				searchMap.setVisibility(View.VISIBLE);
			}

			// Falls back to the recipient name when no contact person ref is set.
			contactPerson.setText(mExpressWaybillObject.getRecipient().getContactPerson() != null
					? SolutionUtils.getPresentation(mExpressWaybillObject.getRecipient().getContactPerson())
					: SolutionUtils.getPresentation(mExpressWaybillObject.getRecipient().getName()));
			if (contactPerson.getText().length() == 0 && focus == null) focus = contactPerson;

			phone.setManualSet(false);
			phone.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getRecipient().getPhone()));
			if (phone.getText().length() == 0 && focus == null) focus = phone;

			if (focus != null) {  // если фокус не нулл ставим
				setHint(focus);
				setEditAndFocus(focus);
			} else {
				setEditAndFocus(phone);  // иначе на телефон
			}

			// операции только для просмотра: все поля отключены
			if ((mCurrentOperation == 0) || (mCurrentOperation == 2)){
				// Disables every view in the fragment, then re-enables the map button only if it
				// is shown, and the call button, and sets their click listeners again.
				ViewUtils.disableAllElementsByType(getView(), View.class);

				//если кнопка не GONE
				if (searchMap.getVisibility() != View.GONE) {
					searchMap.setClickable(true);
					searchMap.setFocusable(true);
					searchMap.setFocusableInTouchMode(true);
				}

				btnCall.setVisibility(View.VISIBLE);
				btnCall.setClickable(true);
				btnCall.setFocusable(true);
				btnCall.setFocusableInTouchMode(true);

				initBtnListener();
			}
		}
	}

	/**
	 * Puts the prompt hint on the given field only and blanks the other four; an id with no case
	 * leaves all hints as they were.
	 */
	private void setHint(View view) {
		switch (view.getId()) {
			case R.id.ct_address:
				city.setHint("");
				counterparty.setHint("");
				address.setHint(getString(R.string.ew_title_select_address_recipient));
				contactPerson.setHint("");
				phone.setHint("");
				break;
			case R.id.ct_city:
				city.setHint(getString(R.string.ew_title_select_city_recipient));
				counterparty.setHint("");
				address.setHint("");
				contactPerson.setHint("");
				phone.setHint("");
				break;
			case R.id.ct_contact_name:
				city.setHint("");
				counterparty.setHint("");
				address.setHint("");
				contactPerson.setHint(getString(R.string.ew_title_select_contact_name_recipient));
				phone.setHint("");
				break;
			case R.id.ct_partner:
				city.setHint("");
				counterparty.setHint(getString(R.string.ew_title_select_partner_recipient));
				address.setHint("");
				contactPerson.setHint("");
				phone.setHint("");
				break;
			case R.id.ct_phone:
				city.setHint("");
				counterparty.setHint("");
				address.setHint("");
				contactPerson.setHint("");
				phone.setHint(getString(R.string.ew_title_select_phone_recipient));
				break;
		}
	}

	/**
	 * Focuses the given field, enables it and every field before it in the chain, disables the
	 * later ones, and asks for its picker: 0 city, 1 counterparty, 2 address, 3 contact person.
	 * Phone enables all fields and opens no picker; an unknown id only enables the city text.
	 */
	private void setEditAndFocus(View view) {
		switch (view.getId()) {
			case R.id.ct_address:
				address.requestFocus();
				city.setEnabledEditText(true);
				counterparty.setEnabledEditText(true);
				address.setEnabledEditText(true);
				contactPerson.setEnabledEditText(false);
				phone.setEnabledEditText(false);
				openDialog(2);
				break;
			case R.id.ct_city:
				city.requestFocus();
				city.setEnabledEditText(true);
				counterparty.setEnabledEditText(false);
				address.setEnabledEditText(false);
				contactPerson.setEnabledEditText(false);
				phone.setEnabledEditText(false);
				// The city picker opens here only when the activity asks for it, and that flag is
				// reset even if the gate kept the dialog closed.
				if(((ExpressWaybillActivity) getActivity()).isNeedShowDlgWhenChangeFragment()) {
					openDialog(0);
					((ExpressWaybillActivity) getActivity()).setNeedShowDlgOnChangeFragment(false);
				}
				break;
			case R.id.ct_contact_name:
				contactPerson.requestFocus();
				city.setEnabledEditText(true);
				counterparty.setEnabledEditText(true);
				address.setEnabledEditText(true);
				contactPerson.setEnabledEditText(true);
				phone.setEnabledEditText(false);
				openDialog(3);
				break;
			case R.id.ct_partner:
				counterparty.requestFocus();
				city.setEnabledEditText(true);
				counterparty.setEnabledEditText(true);
				address.setEnabledEditText(false);
				contactPerson.setEnabledEditText(false);
				phone.setEnabledEditText(false);
				openDialog(1);
				break;
			case R.id.ct_phone:
				phone.requestFocus();
				city.setEnabledEditText(true);
				counterparty.setEnabledEditText(true);
				address.setEnabledEditText(true);
				contactPerson.setEnabledEditText(true);
				phone.setEnabledEditText(true);
				phone.setFocusableEditText(true);
				break;
			default:
				city.setEnabledEditText(true);
		}
	}

	/**
	 * With a dialog given, attaches listeners only for that dialog's type; with null, looks up
	 * each picker type by its TAG. Every done listener reopens the gate on both cancel and
	 * success; on success it writes the choice into the recipient and calls fillFields, which
	 * moves focus to the next empty field.
	 */
	private void setOnDialogDoneListener(final DialogFragment dialog) {
		FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

		if (dialog == null || dialog instanceof CityDialog) {
			CityDialog.OnDialogDoneListener listener = new CityDialog.OnDialogDoneListener() {
				@Override
				public void onDialogDone(boolean cancel, CityCatalog cityCatalog) {

					// Reopened on cancel as well, so the next click or refresh can show a picker
					// again.
					isDialogNotShowed = true;
					if (!cancel) {
						mExpressWaybillObject.getRecipient().setCity(cityCatalog.getRef());

						fillFields();
					}
				}
			};
			if (dialog == null) {
				CityDialog cityDialog = (CityDialog) supportFragmentManager.findFragmentByTag(CityDialog.TAG);
				if (cityDialog != null) {
					String parentTag = cityDialog.getParentTag();
					// Dialogs whose parent tag differs keep their existing listeners.
					if (parentTag.equals(TAG)){
						cityDialog.setOnDialogDoneListener(listener, TAG);
					}
				}
			} else {
				((CityDialog) dialog).setOnDialogDoneListener(listener, TAG);
			}
		}

		if (dialog == null || dialog instanceof CounterpartyDialog) {
			CounterpartyDialog.OnDialogDoneListener listener = new CounterpartyDialog.OnDialogDoneListener() {
				@Override
				public void onDialogDone(boolean cancel, HashMap<String, Object> map, String phone) {
					isDialogNotShowed = true;
					if (!cancel) {
						// The chosen counterparty brings its default address, contact person and
						// phone from the map; the phone argument is then stored over the
						// "ref_default_phone" value.
						mExpressWaybillObject.getRecipient().setCounterparty ((Ref) map.get("ref_counter_party"));
						mExpressWaybillObject.getRecipient().setAddress((Ref) map.get("ref_default_address"));
						mExpressWaybillObject.getRecipient().setContactPerson((Ref) map.get("ref_default_contact_person"));
						mExpressWaybillObject.getRecipient().setPhone((String) map.get("ref_default_phone"));
						mExpressWaybillObject.getRecipient().setPhone(phone);

						fillFields();
					}

				}
			};
			// Lets the counterparty dialog ask for a city picker; the gate is opened first so
			// openDialog(0) goes ahead.
			CounterpartyDialog.OnDialogCitySelectListener citySelectListener = new CounterpartyDialog.OnDialogCitySelectListener() {
				@Override
				public void onDialogCitySelect() {
					isDialogNotShowed = true;
					openDialog(0);
				}
			};
			if (dialog == null) {
				CounterpartyDialog counterpartyDialog = (CounterpartyDialog) supportFragmentManager.findFragmentByTag(CounterpartyDialog.TAG);
				if (counterpartyDialog != null) {
					String parentTag = counterpartyDialog.getParentTag();
					if (parentTag.equals(TAG)){
						counterpartyDialog.setOnDialogDoneListener(listener, TAG);
						counterpartyDialog.setCitySelectListener(citySelectListener, TAG);
					}
				}
			} else {
				((CounterpartyDialog) dialog).setOnDialogDoneListener(listener, TAG);
				((CounterpartyDialog) dialog).setCitySelectListener(citySelectListener, TAG);
			}
		}

		// Choosing an address changes only the address; the contact person and phone already
		// stored are kept.
		if (dialog == null || dialog instanceof AddressDialog) {
			AddressDialog.OnDialogDoneListener listener = new AddressDialog.OnDialogDoneListener() {
				@Override
				public void onDialogDone(boolean cancel, Ref address_ref) {

					isDialogNotShowed = true;
					if (!cancel) {
						mExpressWaybillObject.getRecipient().setAddress(address_ref);
						fillFields();
					}

				}
			};
			if (dialog == null) {
				AddressDialog addressDialog = (AddressDialog) supportFragmentManager.findFragmentByTag(AddressDialog.TAG);
				if (addressDialog != null) {
					String parentTag = addressDialog.getParentTag();
					if (parentTag.equals(TAG)){
						addressDialog.setOnDialogDoneListener(listener, TAG);
					}
				}
			} else {
				((AddressDialog) dialog).setOnDialogDoneListener(listener, TAG);
			}
		}

		if (dialog == null || dialog instanceof ContactPersonDialog) {
			ContactPersonDialog.OnDialogDoneListener listener = new ContactPersonDialog.OnDialogDoneListener() {
				@Override
				public void onDialogDone(boolean cancel, ContactPerson contactPerson) {

					isDialogNotShowed = true;
					if (!cancel) {
						// Picking a contact person also replaces the recipient phone with that
						// contact's phone.
						mExpressWaybillObject.getRecipient().setContactPerson(contactPerson.getRef());
						mExpressWaybillObject.getRecipient().setPhone(contactPerson.getPhone());

						fillFields();
					}
				}
			};
			if (dialog == null) {
				ContactPersonDialog contactPersonDialog = (ContactPersonDialog) supportFragmentManager.findFragmentByTag(ContactPersonDialog.TAG);
				if (contactPersonDialog != null) {
					String parentTag = contactPersonDialog.getParentTag();
					if (parentTag.equals(TAG)){
						contactPersonDialog.setOnDialogDoneListener(listener, TAG);
					}
				}
			} else {
				((ContactPersonDialog) dialog).setOnDialogDoneListener(listener, TAG);
			}
		}
	}

	/**
	 * Shows one picker only while the gate is open, passing the recipient's current city and/or
	 * counterparty as filters, and attaching listeners before show so results come back here. The
	 * gate closes after any call that passes the check, even for an item outside 0 to 3.
	 */
	private void openDialog(int item) {
		if (isDialogNotShowed) {
			FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

			switch (item) {
				case 0: {
					CityDialog dialog = CityDialog.newInstance();
					dialog.addFilterIsInOpeningProgress(false);
					setOnDialogDoneListener(dialog);
					dialog.show(supportFragmentManager, CityDialog.TAG);
				}
				break;
				case 1: {
					CounterpartyDialog dialog = CounterpartyDialog.newInstance();
					// The counterparty list is filtered by the recipient city, so it depends on
					// the city being chosen first.
					dialog.addFilterCity(mExpressWaybillObject.getRecipient().getCity());
					setOnDialogDoneListener(dialog);
					dialog.show(supportFragmentManager, CounterpartyDialog.TAG);
				}
				break;
				case 2: {
					AddressDialog dialog = AddressDialog.newInstance();
					// The address list is filtered by both the recipient city and the
					// counterparty.
					dialog.addFilterCityOfWarehouse(mExpressWaybillObject.getRecipient().getCity());
					dialog.addFilterCounterparty(mExpressWaybillObject.getRecipient().getCounterparty());
					setOnDialogDoneListener(dialog);
					dialog.show(supportFragmentManager, AddressDialog.TAG);
				}
				break;
				case 3: {
					ContactPersonDialog dialog = ContactPersonDialog.newinstance();
					// The contact list is filtered by the chosen counterparty.
					dialog.addFilterCounterParty(mExpressWaybillObject.getRecipient().getCounterparty());
					setOnDialogDoneListener(dialog);
					dialog.show(supportFragmentManager, ContactPersonDialog.TAG);
				}
				break;
			}
			// Closing the gate stops the next fillFields from reopening a picker on top of this
			// one.
			isDialogNotShowed = false;
		}
	}

	// при подгрузке фрагмента
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the page becomes visible the gate opens and the fields refresh, so the first
		// empty field's picker can show; hiding the page changes nothing here.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isDialogNotShowed = true;
			fillFields();
		}
	}

	/**
	 * Opens the picker that matches the wrapped field; an id without a case, such as the phone's,
	 * opens nothing, and openDialog still applies the gate.
	 */
	private class GenericEditTextClickListener implements CompoundEditText.EditTextClickListener {
		private CompoundEditText view;

		private GenericEditTextClickListener(CompoundEditText view) {
			this.view = view;
		}

		@Override
		public void onEditTextClickListener() {
			switch (view.getId()) {
				case R.id.ct_address:
					openDialog(2);
				break;
				case R.id.ct_city:
					openDialog(0);
				break;
				case R.id.ct_contact_name:
					openDialog(3);
				break;
				case R.id.ct_partner:
					openDialog(1);
				break;
				}
		}

	}

	//Обработчики конкретного поля
	private class GenericClearListener implements CompoundEditText.ClearListener {
		/**
		 * The field this listener was created for; its id selects what onClear resets.
		 */
		private CompoundEditText view;

		private GenericClearListener(CompoundEditText view) {
			this.view = view;
		}

		/**
		 * Clearing a field nulls it and every later link: city clears all five, counterparty
		 * clears counterparty, address, contact and phone, address clears address, contact and
		 * phone, contact clears contact and phone, and phone clears only the phone.
		 */
		@Override
		public void onClear() {
			switch (view.getId()) {
				case R.id.ct_address:
					mExpressWaybillObject.getRecipient().setAddress(null);
					mExpressWaybillObject.getRecipient().setContactPerson(null);
					mExpressWaybillObject.getRecipient().setPhone(null);
					break;
				case R.id.ct_city:
					mExpressWaybillObject.getRecipient().setCity(null);
					mExpressWaybillObject.getRecipient().setCounterparty(null);
					mExpressWaybillObject.getRecipient().setAddress(null);
					mExpressWaybillObject.getRecipient().setContactPerson(null);
					mExpressWaybillObject.getRecipient().setPhone(null);
					break;
				case R.id.ct_contact_name:
					mExpressWaybillObject.getRecipient().setContactPerson(null);
					mExpressWaybillObject.getRecipient().setPhone(null);
					break;
				case R.id.ct_partner:
					mExpressWaybillObject.getRecipient().setCounterparty(null);
					mExpressWaybillObject.getRecipient().setAddress(null);
					mExpressWaybillObject.getRecipient().setContactPerson(null);
					mExpressWaybillObject.getRecipient().setPhone(null);
					break;
				case R.id.ct_phone:
					mExpressWaybillObject.getRecipient().setPhone(null);
					break;
			}

			// Opening the gate before the refresh lets fillFields reopen a picker; for example,
			// clearing the counterparty while a city is set makes counterparty the first empty
			// field and shows CounterpartyDialog again.
			isDialogNotShowed = true;

			fillFields();
		}
	}

}
