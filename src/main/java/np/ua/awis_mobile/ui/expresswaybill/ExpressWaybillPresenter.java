/*
 * Drives the express waybill screen in two modes: showing an existing waybill read-only, or
 * building a new one from user input. The view reports edits through the public setters and search
 * methods, and each one writes into the shared ExpressWaybillModel and echoes the value to a view
 * field picked by a small integer index. Lookups run through CommonRepository on the io scheduler
 * and deliver results on the Android main thread. Each lookup subscription is held in one
 * CompositeSubscription that detachView ends. A creation flow must call one of the initCreate*
 * methods before its matching setNew* callback, because the flag they set decides whether the
 * result goes to the sender or the recipient.
 */
package np.ua.awis_mobile.ui.expresswaybill;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription;
import np.ua.awis_mobile.network.model.catalog.city.CityCatalog;
import np.ua.awis_mobile.network.model.catalog.contact_person.ContactPerson;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyByPhone;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyListItem;
import np.ua.awis_mobile.network.model.document.express_waybill.CargoDetail;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.AdditionalServices;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDelivery;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItem;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItemDocument;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItemMoney;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItemOther;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItemTray;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.Formatter;
import np.ua.awis_mobile.util.ValueUtils;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Field indices passed to setText and setListToView are shared with the view: 0 to 4 are sender
 * city, counterparty, address, contact name and phone; 5 to 9 are the same fields for the
 * recipient; 10 is the third-party payer and 11 the cargo description.
 */
public class ExpressWaybillPresenter extends BaseMvpPresenter<ExpressWaybillView> {

    private static final String TAG = "ExpressWaybillPresenter";

    /**
     * Injected after construction, so it can only be used once injection has run, which in
     * practice means after the view is attached and begins calling searches.
     */
    @Inject
    public CommonRepository mClientProvider;

    /**
     * Cached contact persons of the chosen sender counterparty, filtered locally by
     * searchSenderContactPerson instead of querying the repository again.
     */
    private List<ViewPresentation<ContactPerson>> senderContactPersons = new ArrayList<>();
    private List<ViewPresentation<ContactPerson>> recipientContactPersons = new ArrayList<>();
    /**
     * Holds every pending repository subscription so that detachView can end them all with one
     * call.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Replaced by a fresh model in attachView when editable, so any model passed to the
     * constructor is only kept in read-only mode.
     */
    private ExpressWaybillModel mExpressWaybill;
    /**
     * Routes the result of a creation screen: true sends it to the sender fields, false to the
     * recipient fields. It starts as false, so a setNew* callback with no prior initCreate* call
     * lands on the recipient.
     */
    private boolean isCreateDataForSender;
    /**
     * Fixed at construction: passing a non-null waybill makes the presenter read-only for its
     * whole life.
     */
    private final boolean isReadOnly;


    /**
     * A null argument means a new waybill will be created when the view attaches; a non-null one
     * is displayed as is.
     */
    ExpressWaybillPresenter(ExpressWaybillModel expressWaybill) {
        mExpressWaybill = expressWaybill;
        isReadOnly = expressWaybill != null;
    }

    @Override
    public void attachView(ExpressWaybillView view) {
        super.attachView(view);
        // Editable mode always starts from an empty model, so each attach in this mode discards
        // earlier input held by this presenter.
        if (!isReadOnly) {
            mExpressWaybill = new ExpressWaybillModel();
            mView.initView();
        } else {
            // Read-only mode disables the inputs first and then pushes every stored value into
            // them.
            mView.disableElements();
            fillExpressWayBill();
        }
    }

    /**
     * Copies the stored waybill into the view field by field. The integer positions passed to
     * setPayer, setPaymentMethod and setCargoType use the same mapping that setPayer,
     * setPaymentWay and setCargoType in this class read back, for example cargo position 3 is
     * tires-wheels and 4 is pallets. Additional services are hidden first and then shown one by
     * one using the service indices that setAdditionalService accepts.
     */
    private void fillExpressWayBill() {
        mView.setText(0, mExpressWaybill.getSender().getCity().getName());
        mView.setText(1, mExpressWaybill.getSender().getCounterparty().getName());
        mView.setText(2, mExpressWaybill.getSender().getAddress().getName());
        mView.showCheckSenderAddressWarehouse(mExpressWaybill.getSender().getWareHouse());
        mView.setText(3, mExpressWaybill.getSender().getName());
        mView.setText(4, mExpressWaybill.getSender().getPhone());
        mView.setText(5, mExpressWaybill.getRecipient().getCity().getName());
        mView.setText(6, mExpressWaybill.getRecipient().getCounterparty().getName());
        mView.setText(7, mExpressWaybill.getRecipient().getAddress().getName());
        mView.showCheckRecipientAddressWarehouse(mExpressWaybill.getRecipient().getWareHouse());
        mView.setText(8, mExpressWaybill.getRecipient().getName());
        mView.setText(9, mExpressWaybill.getRecipient().getPhone());
        // The payer type is resolved from the stored reference id; only the third-party case also
        // shows a name, read from the third person reference.
        PredefinedValues.PayerType paymentType = PredefinedValues.PayerType.getTypeById(mExpressWaybill.getPaymentDetails().getPayerType().getId());
        switch (paymentType) {
            case SENDER:
                mView.setPayer(0);
                break;
            case RECIPIENT:
                mView.setPayer(1);
                break;
            case THIRDPERSON:
                mView.setPayer(2);
                mView.setPayerThirdPartyName(mExpressWaybill.getPaymentDetails().getThirdPerson().getName());
                break;
        }
        PredefinedValues.PaymentMethod paymentMethod = PredefinedValues.PaymentMethod.getPaymentMethodById(mExpressWaybill.getPaymentDetails().getPaymentMethod().getId());
        switch (paymentMethod) {
            case CASH:
                mView.setPaymentMethod(0);
                break;
            case NON_CASH:
                mView.setPaymentMethod(1);
                break;
        }
        mView.setText(11, mExpressWaybill.getCargoInformation().getDescription());
        PredefinedValues.CargoType cargoType = PredefinedValues.CargoType.getCargoTypeById(mExpressWaybill.getCargoInformation().getType().getId());
        switch (cargoType) {
            case CARGO:
                mView.setCargoType(0);
                break;
            case DOCUMENTS:
                mView.setCargoType(1);
                break;
            case VALUABLEPAPERS:
                mView.setCargoType(2);
                break;
            case PALLETS:
                mView.setCargoType(4);
                break;
            case TIRES_WHEELS:
                mView.setCargoType(3);
                break;
            case PARCEL:
                mView.setCargoType(5);
                break;
        }
        mView.setQuantity(mExpressWaybill.getCargoInformation().getNumberOfPackages());
        mView.setFactualWeight(Formatter.formatCost(mExpressWaybill.getCargoInformation().getWeight().getFactual()));
        mView.setVolumetricWeight(Formatter.formatCost(mExpressWaybill.getCargoInformation().getWeight().getVolumetric()));
        mView.setDeclaredValue(Formatter.formatCost(mExpressWaybill.getCargoInformation().getDeclaredValue()));
        mView.hideAllAdditionalService();
        AdditionalServices additionalServices = mExpressWaybill.getAdditionalServices();
        mView.showAdditionalService(10,
                additionalServices.getSaturdayDelivery().isOrdered(),
                additionalServices.getSaturdayDelivery().getDescription());
        mView.showAdditionalService(11,
                additionalServices.getCarCall().isOrdered(),
                String.valueOf(additionalServices.getCarCall().getMinutes()));
        // The after-payment cost is shown as service 6 only when set and positive, and the
        // forwarding row (service 7) is shown only inside that same branch.
        Float afterpaymentOnGoodsCost = additionalServices.getAfterpaymentOnGoodsCost();
        if (afterpaymentOnGoodsCost != null && afterpaymentOnGoodsCost > 0) {
            mView.showAdditionalService(
                    6,
                    true,
                    Formatter.formatCost(afterpaymentOnGoodsCost));
            mView.showAdditionalService(
                    7,
                    additionalServices.getForwarding().isOrdered(),
                    String.valueOf(additionalServices.getForwarding().getDocumentsAmount()));
        }
        mView.showAdditionalService(
                2,
                additionalServices.getHandToHand().isOrdered(), "");
        // Lifting is shown only when a non-zero floor count and the elevator flag are both
        // present. The text is the floor count plus a suffix when the flag is true, so 3 floors
        // with the flag set show "3" followed by the suffix, and without it just "3".
        Integer numberOfFloorsLifting = additionalServices.getNumberOfFloorsLifting();
        if (numberOfFloorsLifting != null && numberOfFloorsLifting != 0
                && mExpressWaybill.getAdditionalServices() != null
                && mExpressWaybill.getAdditionalServices().getLiftingWithElevator() != null) {
            String stringLifting = mExpressWaybill.getAdditionalServices().getLiftingWithElevator() ? " (Л)" : "";

            mView.showAdditionalService(
                    5,
                    true,
                    numberOfFloorsLifting + stringLifting);
        }
        // Descent is shown for any non-zero floor count, with the same suffix rule as lifting,
        // driven by the descent elevator flag.
        Integer numberOfFloorsDescent = additionalServices.getNumberOfFloorsDescent();
        if (numberOfFloorsDescent != null && numberOfFloorsDescent != 0) {
            boolean withDescent = mExpressWaybill.getAdditionalServices().getDescentWithElevator();
            String stringDescent = withDescent ? " (Л)" : "";

            mView.showAdditionalService(
                    4,
                    true,
                    numberOfFloorsDescent + stringDescent);
        }
        mView.showAdditionalService(
                10,
                additionalServices.getSaturdayDelivery().isOrdered(),
                String.valueOf(additionalServices.getSaturdayDelivery().getDescription()));
        mView.showAdditionalService(
                3,
                additionalServices.getPalletizing().isOrdered(),
                String.valueOf(additionalServices.getPalletizing().getPalletsAmount()));
        mView.showAdditionalService(
                9,
                additionalServices.getSameDayDelivery().isOrdered(),
                "");
        // The backward delivery block is shown only when the combined item list is non-empty. The
        // payer is read as sender when its reference equals the SENDER reference; any other value,
        // including null, is shown as recipient.
        BackwardDelivery backwardDelivery = additionalServices.getBackwardDelivery();
        ArrayList<BackwardDeliveryItem> listBackWards = backwardDelivery.getFullListData();
        if (listBackWards != null && listBackWards.size() > 0) {
            boolean isSender = PredefinedValues.PayerType.SENDER.getRef().equals(backwardDelivery.getPayer());
            mView.showCheckBackwardDelivery(true);
            mView.showBackwardDeliveryType(isSender ? R.string.title_sender : R.string.title_recipient);
            mView.showPayerBackwardDelivery(isSender);
            mView.setBackWard(listBackWards);
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        // After this call the composite is unsubscribed, and RxJava 1 unsubscribes any
        // subscription later added to it right away, so searches started afterwards deliver
        // nothing.
        super.detachView(retainInstance);
        mCompositeSubscription.unsubscribe();
    }

    /**
     * A single matching city is chosen at once; zero or several results are handed to the view as
     * a pick list for field 0, so an empty result shows an empty list.
     */
    public void searchSenderCity(String searchString) {
        mCompositeSubscription.add(mClientProvider.getCity(searchString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    if (collection.size() == 1) {
                        setSenderCity(collection.get(0));
                    } else {
                        mView.setListToView(collection, 0);
                    }
                }, this::handleError));
    }

    /**
     * Digits-only input is treated as a phone number and searched only once it has at least 10
     * digits; shorter digit strings start no request. Any other input is a name search, with the
     * counterparty kind passed as "Organization" or "PrivatePerson".
     */
    public void searchSenderCounterParty(final String searchString, final boolean isOrganization) {
        if (ValueUtils.isDigitsOnly(searchString)) {
            if (searchString.length() >= 10) {
                mCompositeSubscription.add(
                        mClientProvider.getCounterPartyByPhone(searchString)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(counterparts -> {
                                    // An empty phone result shows an error, and a single result is
                                    // applied through the Ref overload, which does not load
                                    // contact persons.
                                    if (counterparts.size() == 0) {
                                        mView.showError(R.string.msg_counter_party_not_found);
                                    } else if (counterparts.size() == 1) {
                                        setSenderCounterParty(counterparts.get(0).counterparty);
                                    } else {
                                        // With several matches the list is expanded to one entry
                                        // per contact person, and counterparties without contacts
                                        // keep one entry. For example, one counterparty with no
                                        // contacts and one with three contact names give four
                                        // entries.
                                        List<CounterpartyByPhone> newList = new ArrayList<>();
                                        for (CounterpartyByPhone counterparty: counterparts) {
                                            if (counterparty.contactPersons.size() == 0) {
                                                newList.add(counterparty);
                                            } else {
                                                for (String cp : counterparty.contactPersons) {
                                                    newList.add(new CounterpartyByPhone(counterparty, cp));
                                                }
                                            }
                                        }
                                        mView.selectCounterparty(newList, true);
                                    }
                                }, this::handleError)
                );
            }
        } else {
            mCompositeSubscription.add(mClientProvider.getCounterPartyList(searchString, isOrganization ? "Organization" : "PrivatePerson")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(collection -> {
                        if (collection.size() == 1) {
                            setSenderCounterParty(collection.get(0));
                        } else {
                            mView.setListToView(collection, 1);
                        }
                    }, this::handleError));
        }
    }

    public void searchSenderAddress(String searchString) {
        // The address search is scoped by the sender counterparty already stored, so a
        // counterparty should be chosen before this is called.
        mCompositeSubscription.add(mClientProvider.getAddress(searchString, mExpressWaybill.getSender().getCounterparty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    if (collection.size() == 1) {
                        setSenderAddress(collection.get(0));
                    } else {
                        mView.setListToView(collection, 2);
                    }
                }, this::handleError));
    }

    public void searchSenderWarehouse(String searchString) {
        // Warehouses are searched within the stored sender city, and a chosen warehouse is stored
        // in the same address slot and view field 2 as a street address.
        mCompositeSubscription.add(mClientProvider.getWarehouse(searchString, mExpressWaybill.getSender().getCity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    if (collection.size() == 1) {
                        setSenderAddress(collection.get(0));
                    } else {
                        mView.setListToView(collection, 2);
                    }
                }, this::handleError));
    }

    /**
     * Filters the cached contacts in memory by a case-insensitive substring match on their first
     * display line. An empty search string matches every entry. One match is applied at once;
     * otherwise the filtered list, possibly empty, goes to view field 3.
     */
    public void searchSenderContactPerson(String searchString) {
        List<ViewPresentation<ContactPerson>> resultList = new ArrayList<>();
        for (ViewPresentation<ContactPerson> item: senderContactPersons) {
            if (item
                    .getFirstLinePresentation().
                    toLowerCase()
                    .contains(searchString.toLowerCase())) {
                resultList.add(item);
            }
        }
        if (resultList.size() == 1) {
            setSenderContactPerson(resultList.get(0));
        } else {
            mView.setListToView(resultList, 3);
        }
    }

    public void setSenderCity(ViewPresentation<CityCatalog> cityViewPresentation) {
        setSenderCity(cityViewPresentation.getObject().getRef());
    }

    private void setSenderCity(Ref cityRef) {
        mExpressWaybill.getSender().setCity(cityRef);
        mView.setText(0, cityRef.getName());
    }

    /**
     * Selecting from the list both stores the counterparty and starts a request for its full
     * record to fill in the contact person.
     */
    public void setSenderCounterParty(ViewPresentation<CounterpartyListItem> counterPartyViewPresentation) {
        Ref counterPartyRef = counterPartyViewPresentation.getObject().getRef();
        setSenderCounterParty(counterPartyRef);
        searchContactPersonData(counterPartyRef);
    }

    /**
     * Clears the cached contacts and the contact name and phone fields, so an earlier
     * counterparty's contact cannot remain next to the new one.
     */
    public void setSenderCounterParty(Ref cpRef) {
        setNewSenderCounterParty(cpRef);
        senderContactPersons.clear();
        mView.setText(3, "");
        mView.setText(4, "");
    }

    /**
     * On success, when the counterparty has contacts, the first one is applied to the name and
     * phone fields, and the full list becomes both the view's pick list for field 3 and the local
     * cache. A counterparty with no contacts leaves everything unchanged.
     */
    private void searchContactPersonData(Ref counterPartyRef) {
        mCompositeSubscription.add(
                mClientProvider.getCounterParty(counterPartyRef)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(counterparty -> {
                            List<ContactPerson> contactPersons = counterparty.getContactPersons();
                            if (contactPersons.size() > 0) {
                                ContactPerson firstContactPerson = contactPersons.get(0);
                                setSenderContactPerson(new ViewPresentation<>(firstContactPerson, firstContactPerson.contactName));
                                mView.setListToView(wrapContactList(contactPersons), 3);
                                // The cache is a separate list from the one given to the view,
                                // since each wrapContactList call builds a new ArrayList.
                                senderContactPersons = wrapContactList(contactPersons);
                            }

                        }, this::handleError)
        );
    }

    /**
     * Stores and shows the counterparty without clearing contacts; used for counterparties created
     * through the creation flow.
     */
    private void setNewSenderCounterParty(Ref cpRef) {
        mExpressWaybill.getSender().setCounterparty(cpRef);
        mView.setText(1, cpRef.getName());
    }

    /**
     * Wraps each contact so that its contact name becomes the display line searched by the contact
     * filters.
     */
    private List<ViewPresentation<ContactPerson>> wrapContactList(List<ContactPerson> contacts) {
        List<ViewPresentation<ContactPerson>> viewList = new ArrayList<>();
        for (ContactPerson el: contacts) {
            viewList.add(new ViewPresentation<>(el, el.getContactName()));
        }
        return viewList;
    }

    public void setSenderAddress(ViewPresentation<Address> addressViewPresentation) {
        setSenderAddress(addressViewPresentation.getObject().getRef(), true);
    }

    /**
     * When isCut is true, the displayed text is passed through Formatter.getAddressWithoutCity,
     * while the model keeps the reference with its full name.
     */
    private void setSenderAddress(Ref addressRef, boolean isCut) {
        mExpressWaybill.getSender().setAddress(addressRef);
        mView.setText(2, isCut ? Formatter.getAddressWithoutCity(addressRef.getName()) : addressRef.getName());
    }

    public void setSenderContactPerson(ViewPresentation<ContactPerson> cpViewPresentation) {
        ContactPerson contactPerson = cpViewPresentation.getObject();
        setSenderContactPerson(contactPerson.getContactName(), contactPerson.getPhone());
    }

    /**
     * Used both for list selection and for manual entry from a creation screen; the phone is
     * written through setSenderPhone so model and field 4 stay in step.
     */
    public void setSenderContactPerson(String name, String phone) {
        mExpressWaybill.getSender().setName(name);
        mView.setText(3, name);
        setSenderPhone(phone);
    }

    public void setSenderPhone(String phone) {
        mExpressWaybill.getSender().setPhone(phone);
        mView.setText(4, phone);
    }

    /**
     * Same single-match rule as the sender city search, but the pick list goes to field 5 and the
     * result is stored on the recipient.
     */
    public void searchRecipientCity(String collection) {
        mCompositeSubscription.add(mClientProvider.getCity(collection)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collectionLocal -> {
                    if (collectionLocal.size() == 1) {
                        setRecipientCity(collectionLocal.get(0));
                    } else {
                        mView.setListToView(collectionLocal, 5);
                    }
                }, this::handleError));
    }

    /**
     * Mirrors the sender search, including the 10-digit phone threshold, but results go to the
     * recipient and selectCounterparty receives false.
     */
    public void searchRecipientCounterParty(final String searchString, final boolean isOrganization) {
        if (ValueUtils.isDigitsOnly(searchString)) {
            if (searchString.length() >= 10) {
                mCompositeSubscription.add(
                        mClientProvider.getCounterPartyByPhone(searchString)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(counterparts -> {
                                    if (counterparts.size() == 0) {
                                        mView.showError(R.string.msg_counter_party_not_found);
                                    } else if (counterparts.size() == 1) {
                                        setRecipientCounterParty(counterparts.get(0).counterparty);
                                    } else {
                                        List<CounterpartyByPhone> newList = new ArrayList<>();
                                        for (CounterpartyByPhone counterparty: counterparts) {
                                            if (counterparty.contactPersons.size() == 0) {
                                                newList.add(counterparty);
                                            } else {
                                                for (String cp : counterparty.contactPersons) {
                                                    newList.add(new CounterpartyByPhone(counterparty, cp));
                                                }
                                            }
                                        }
                                        mView.selectCounterparty(newList, false);
                                    }
                                }, this::handleError)
                );
            }
        } else {
            mCompositeSubscription.add(mClientProvider.getCounterPartyList(searchString, isOrganization ? "Organization" : "PrivatePerson")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(collection -> {
                        if (collection.size() == 1) {
                            setRecipientCounterParty(collection.get(0));
                        } else {
                            mView.setListToView(collection, 6);
                        }
                    }, this::handleError));
        }
    }

    /**
     * Scoped by the recipient counterparty already stored, so that counterparty should be set
     * first.
     */
    public void searchRecipientAddress(String searchString) {
        mCompositeSubscription.add(mClientProvider.getAddress(searchString, mExpressWaybill.getRecipient().getCounterparty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    if (collection.size() == 1) {
                        setRecipientAddress(collection.get(0));
                    } else {
                        mView.setListToView(collection, 7);
                    }
                }, this::handleError));
    }

    /**
     * Scoped by the recipient city; the warehouse is stored in the recipient address slot and
     * shown in field 7.
     */
    public void searchRecipientWarehouse(String searchString) {
        mCompositeSubscription.add(mClientProvider.getWarehouse(searchString, mExpressWaybill.getRecipient().getCity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    if (collection.size() == 1) {
                        setRecipientAddress(collection.get(0));
                    } else {
                        mView.setListToView(collection, 7);
                    }
                }, this::handleError));
    }

    /**
     * Same in-memory, case-insensitive filtering as for the sender, over the recipient contact
     * cache, with field 8 as the pick list.
     */
    public void searchRecipientContactPerson(String searchString) {
        List<ViewPresentation<ContactPerson>> resultList = new ArrayList<>();
        for (ViewPresentation<ContactPerson> item: recipientContactPersons) {
            if (item
                    .getFirstLinePresentation().
                     toLowerCase()
                    .contains(searchString.toLowerCase())) {
                resultList.add(item);
            }
        }
        if (resultList.size() == 1) {
            setRecipientContactPerson(resultList.get(0));
        } else {
            mView.setListToView(resultList, 8);
        }
    }

    public void setRecipientCity(ViewPresentation<CityCatalog> cityViewPresentation) {
        Ref cityRef = cityViewPresentation.getObject().getRef();
        mExpressWaybill.getRecipient().setCity(cityRef);
        mView.setText(5, cityRef.getName());
    }

    /**
     * Unlike the sender side, the clearing of cached contacts and of the name and phone fields
     * happens here and not in the Ref overload, so a phone-based recipient match keeps any earlier
     * contact values.
     */
    public void setRecipientCounterParty(ViewPresentation<CounterpartyListItem> counterPartyViewPresentation) {
        Ref counterPartyRef = counterPartyViewPresentation.getObject().getRef();
        setRecipientCounterParty(counterPartyRef);
        recipientContactPersons.clear();
        mView.setText(8, "");
        mView.setText(9, "");

        // Loads the full counterparty and, when it has contacts, applies the first one and stores
        // the list for field 8 and for local filtering.
        mCompositeSubscription.add(
                mClientProvider.getCounterParty(counterPartyRef)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(counterparty -> {
                            List<ContactPerson> contactPersons = counterparty.getContactPersons();
                            if (contactPersons.size() > 0) {
                                ContactPerson firstContactPerson = contactPersons.get(0);
                                setRecipientContactPerson(new ViewPresentation<>(firstContactPerson, firstContactPerson.contactName));
                                mView.setListToView(wrapContactList(contactPersons), 8);
                                recipientContactPersons = wrapContactList(contactPersons);
                            }

                        }, this::handleError)
        );

    }

    /**
     * Only stores and shows the reference; used by the phone lookup and by the creation callback.
     */
    public void setRecipientCounterParty(Ref cpRef) {
        mExpressWaybill.getRecipient().setCounterparty(cpRef);
        mView.setText(6, cpRef.getName());
    }

    public void setRecipientAddress(ViewPresentation<Address> addressViewPresentation) {
        setRecipientAddress(addressViewPresentation.getObject().getRef());
    }

    /**
     * The recipient address is always shown through Formatter.getAddressWithoutCity, with no uncut
     * option.
     */
    private void setRecipientAddress(Ref addressRef) {
        mExpressWaybill.getRecipient().setAddress(addressRef);
        mView.setText(7, Formatter.getAddressWithoutCity(addressRef.getName()));
    }

    public void setRecipientContactPerson(ViewPresentation<ContactPerson> cpViewPresentation) {
        ContactPerson contactPerson = cpViewPresentation.getObject();
        setRecipientContactPerson(contactPerson.getContactName(), contactPerson.getPhone());
    }

    public void setRecipientContactPerson(String name, String phone) {
        mExpressWaybill.getRecipient().setName(name);
        mView.setText(8, name);
        setRecipientPhone(phone);
    }

    public void setRecipientPhone(String phone) {
        mView.setText(9, phone);
        mExpressWaybill.getRecipient().setPhone(phone);

    }

    /**
     * Position 0 is sender, 1 recipient and 2 third person; any other value leaves the payer type
     * unchanged.
     */
    public void setPayer(int payer) {
        switch (payer) {
            case 0:
                mExpressWaybill.getPaymentDetails().setPayerType(PredefinedValues.PayerType.SENDER.getRef());
                break;
            case 1:
                mExpressWaybill.getPaymentDetails().setPayerType(PredefinedValues.PayerType.RECIPIENT.getRef());
                break;
            case 2:
                mExpressWaybill.getPaymentDetails().setPayerType(PredefinedValues.PayerType.THIRDPERSON.getRef());
        }
    }

    /**
     * Position 0 is cash and 1 non-cash; other values leave the payment method unchanged.
     */
    public void setPaymentWay(int payment) {
        switch (payment) {
            case 0:
                mExpressWaybill.getPaymentDetails().setPaymentMethod(PredefinedValues.PaymentMethod.CASH.getRef());
                break;
            case 1:
                mExpressWaybill.getPaymentDetails().setPaymentMethod(PredefinedValues.PaymentMethod.NON_CASH.getRef());
        }
    }

    /**
     * Third-party payer lookup: one match is applied to the payment details and field 10;
     * otherwise the results become the pick list for field 10.
     */
    public void searchThirdCounterParty(String thirdCounterParty) {
        mCompositeSubscription.add(
                mClientProvider.getThirdCounterParty(thirdCounterParty)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(collection -> {
                            if (collection.size() == 1) {
                                setThirdCounterParty(collection.get(0));
                            } else {
                                mView.setListToView(collection, 10);
                            }
                        }, this::handleError));
    }

    /**
     * The second argument to the repository is an empty string; a single match is applied to field
     * 11, otherwise the results become its pick list.
     */
    public void searchCargoDescription(String descriptionCargo) {
        mCompositeSubscription.add(
                mClientProvider.getCargoDescriptionViewPresentation(descriptionCargo, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    if (collection.size() == 1) {
                        setCargoDescription(collection.get(0));
                    } else {
                        mView.setListToView(collection, 11);
                    }
                }, this::handleError));
    }

    public void setThirdCounterParty(ViewPresentation<CounterpartyListItem> counterPartyViewPresentation) {
        Ref counterPartyRef = counterPartyViewPresentation.getObject().getRef();
        mExpressWaybill.getPaymentDetails().setThirdPerson(counterPartyRef);
        mView.setText(10, counterPartyRef.getName());
    }

    /**
     * Only indices 0 to 5 are handled; other values leave the cargo type unchanged. Tires-wheels
     * and pallets also fetch detail lines.
     */
    public void setCargoType(int cargoType) {
        switch (cargoType) {
            case 0:
                mExpressWaybill.getCargoInformation().setType(PredefinedValues.CargoType.CARGO.getRef());
                break;
            case 1:
                mExpressWaybill.getCargoInformation().setType(PredefinedValues.CargoType.DOCUMENTS.getRef());
                break;
            case 2:
                mExpressWaybill.getCargoInformation().setType(PredefinedValues.CargoType.VALUABLEPAPERS.getRef());
                break;
            case 3:
                mExpressWaybill.getCargoInformation().setType(PredefinedValues.CargoType.TIRES_WHEELS.getRef());
                getDetailsCargo(3);
                break;
            case 4:
                mExpressWaybill.getCargoInformation().setType(PredefinedValues.CargoType.PALLETS.getRef());
                getDetailsCargo(4);
                break;
            case 5:
                mExpressWaybill.getCargoInformation().setType(PredefinedValues.CargoType.PARCEL.getRef());
                break;
        }
    }

    /**
     * Fetches the cargo descriptions for the detail editor: type 3 asks with "Tires" and "Wheels",
     * type 4 with "Pallets". Other values start no request.
     */
    private void getDetailsCargo(int typeCargo) {
        switch (typeCargo) {
            case 3:
                mCompositeSubscription.add(
                        mClientProvider.getCargoDescription("", "Tires", "Wheels")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(listCargoDescription(typeCargo), this::handleError));
                break;
            case 4:
                mCompositeSubscription.add(
                        mClientProvider.getCargoDescription("", "Pallets")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(listCargoDescription(typeCargo), this::handleError));
                break;
        }
    }

    /**
     * Builds one detail line per returned description, each starting at amount 0, and hands them
     * to the view together with the cargo type so the view knows which editor to fill.
     */
    private Action1<? super List<CargoDescription>> listCargoDescription(int typeCargo) {
        return collection -> {
            List<CargoDetail> details = new ArrayList<>();
            for (CargoDescription description: collection) {
                details.add(new CargoDetail(0, description.getRef()));
            }
            mView.showCargoDetails(typeCargo, details);
        };
    }

    /**
     * The setters below write only to the model and do not update the view, since the value comes
     * from the view.
     */
    public void setCargoQuantity(Integer quantity) {
        mExpressWaybill.getCargoInformation().setNumberOfPackages(quantity);
    }

    public void setFactualWeight(Float factualWeight) {
        mExpressWaybill.getCargoInformation().getWeight().setFactual(factualWeight);
    }

    public void setVolumetricWeight(Float volumetricWeight) {
        mExpressWaybill.getCargoInformation().getWeight().setVolumetric(volumetricWeight);
    }

    public void setDeclaredValue(Float declaredValue) {
        mExpressWaybill.getCargoInformation().setDeclaredValue(declaredValue);
    }

    /**
     * Only the name of the description reference is kept; the model stores the description as
     * plain text.
     */
    public void setCargoDescription(ViewPresentation<CargoDescription> cargoDescriptionPresentation) {
        String cargoDescriptionRef = cargoDescriptionPresentation.getObject().getRef().getName();
        setCargoDescription(cargoDescriptionRef);
    }

    /**
     * The model gets the full text, while the field shows it after
     * Formatter.getAddressWithoutCity.
     */
    private void setCargoDescription(String cargoDescriptionRef) {
        mExpressWaybill.getCargoInformation().setDescription(cargoDescriptionRef);
        mView.setText(11, Formatter.getAddressWithoutCity(cargoDescriptionRef));
    }

    /**
     * Sends the whole model as it stands; no field is checked here, and the created result is
     * passed back to the view.
     */
    public void saveExpressWayBill() {
        mCompositeSubscription.add(
                mClientProvider.createExpressWaybill(mExpressWaybill)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r -> mView.sendNewCreatedExpressWayBill(r), this::handleError));
    }

    /**
     * Toggle-only services get a value of 0, so for service 6 the cost is set to 0 and for 3, 5
     * and 7 the amount is 0.
     */
    public void setAdditionalService(int numberTap, boolean stateTap) {
        setAdditionalService(numberTap, stateTap, 0f);
    }

    /**
     * Indices 2, 3, 5, 6, 7, 9, 10 and 11 are the same numbers fillExpressWayBill uses to show
     * these services; any other value changes nothing. Whole-number amounts are cut from the float
     * by truncation, so 2.9 becomes 2 pallets.
     */
    public void setAdditionalService(int numberTap, boolean stateTap, float fieldValue) {
        AdditionalServices additionalServices = mExpressWaybill.getAdditionalServices();
        switch (numberTap) {
            case 9:
                additionalServices.getSameDayDelivery().setOrdered(stateTap);
                break;
            case 10:
                additionalServices.getSaturdayDelivery().setOrdered(stateTap);
                break;
            case 11:
                additionalServices.getCarCall().setOrdered(stateTap);
                break;
            case 6:
                additionalServices.getCollectOnDelivery().setOrdered(stateTap);
                additionalServices.getCollectOnDelivery().setCost(fieldValue);
                break;
            case 7:
                additionalServices.getForwarding().setOrdered(stateTap);
                additionalServices.getForwarding().setDocumentsAmount((int) fieldValue);
                break;
            case 3:
                additionalServices.getPalletizing().setOrdered(stateTap);
                additionalServices.getPalletizing().setPalletsAmount((int) fieldValue);
                break;
            case 5:
                additionalServices.getLiftingOnTheFloor().setOrdered(stateTap);
                additionalServices.getLiftingOnTheFloor().setFloors((int) fieldValue);
                break;
            case 2:
                additionalServices.getHandToHand().setOrdered(stateTap);
                break;

        }

    }

    /**
     * Changes the given item and returns it. For money items the text must parse as a float, and
     * Float.valueOf throws NumberFormatException otherwise. For every item type the raw text is
     * also kept as the note, and the payer becomes recipient or sender from the flag.
     */
    public BackwardDeliveryItem composeBackwardDeliveryItem(
            BackwardDeliveryItem item,
            String valueString,
            boolean isPayerIsRecipient) {
        if (item instanceof BackwardDeliveryItemMoney) {
            float value = Float.valueOf(valueString);
            ((BackwardDeliveryItemMoney) item).setCost(value);
        }
        item.setNote(valueString);
        item.setPayerType(isPayerIsRecipient ?
                PredefinedValues.PayerType.RECIPIENT.getRef() : PredefinedValues.PayerType.SENDER.getRef());
        return item;
    }

    /**
     * The item is added first and fillToArrays is called after it on the returned object; the view
     * then gets the full list with delete controls.
     */
    public void addBackWardDeliveryItem(BackwardDeliveryItem item) {
        BackwardDelivery backwardDelivery = mExpressWaybill.getAdditionalServices().getBackwardDelivery();
        backwardDelivery
                .addToBackWardDelivery(item)
                .fillToArrays();
        mView.setBackWardWithDelete(backwardDelivery.getFullListData());
    }

    /**
     * Ignored in read-only mode. Removal uses the list's remove, which drops the first element
     * equal to the argument.
     */
    public void deleteBackWardDelivery(BackwardDeliveryItem backwardDeliveryItem) {
        if (!isReadOnly) {
            ArrayList<BackwardDeliveryItem> backwards =
                    mExpressWaybill.getAdditionalServices().getBackwardDelivery().getFullListData();
            backwards.remove(backwardDeliveryItem);
            mView.setBackWardWithDelete(backwards);
        }
    }

    /**
     * Returns fresh item instances each call, in the order document, money, other, tray, for the
     * view to offer as types.
     */
    public List<BackwardDeliveryItem> getListBackwardsType() {
        List<BackwardDeliveryItem> listType = new ArrayList<>();
        listType.add(new BackwardDeliveryItemDocument());
        listType.add(new BackwardDeliveryItemMoney());
        listType.add(new BackwardDeliveryItemOther());
        listType.add(new BackwardDeliveryItemTray());
        return listType;
    }

    /**
     * A phone with any non-digit is replaced by an empty string before it is passed on, and the
     * creation screen opens only after a sender city is chosen, since that city is passed to it.
     */
    public void initCreateSenderCounterParty(String phone) {
        phone = ValueUtils.isDigitsOnly(phone) ? phone : "";
        Ref cityRef = mExpressWaybill.sender.getCity();

        if (cityRef == null || cityRef.isEmpty()) {
            mView.showError(R.string.msg_error_sender_city_not_selected);
        } else {
            isCreateDataForSender = true;
            mView.createCounterParty(cityRef, phone);
        }
    }

    /**
     * The created counterparty goes to the side picked by the last initCreate* call.
     */
    public void setNewCreatedCounterParty(Counterparty counterparty) {
        if (isCreateDataForSender) {
            setNewSenderCounterParty(counterparty.getRef());
        } else {
            setRecipientCounterParty(counterparty.getRef());
        }
    }

    /**
     * Routes a newly entered name and phone to the side chosen by the last initCreate* call.
     */
    public void setNewCreatedContactPerson(String name, String phone) {
        if (isCreateDataForSender) {
            setSenderContactPerson(name, phone);
        } else {
            setRecipientContactPerson(name, phone);

        }
    }

    public void initCreateSenderContactPerson() {
        isCreateDataForSender = true;
        mView.createContactPerson();
    }

    /**
     * Both the sender city and the counterparty must be set, checked in that order, so a missing
     * city is reported even when the counterparty is also missing.
     */
    public void initCreateSenderAddress() {
        Ref cityRef = mExpressWaybill.sender.getCity();
        Ref counterPartyRef = mExpressWaybill.sender.getCounterparty();

        if (cityRef == null || cityRef.isEmpty()) {
            mView.showError(R.string.msg_error_sender_city_not_selected);
        } else if (counterPartyRef == null || counterPartyRef.isEmpty()) {
            mView.showError(R.string.msg_error_sender_counter_party_not_entered);
        } else {
            isCreateDataForSender = true;
            mView.createAddress(cityRef, counterPartyRef);
        }
    }

    /**
     * A sender address is shown cut, like one chosen from the list, and a recipient address goes
     * through the recipient setter.
     */
    public void setNewAddress(Address address) {
        if (isCreateDataForSender) {
            setSenderAddress(address.getRef(), true);
        } else {
            setRecipientAddress(address.getRef());
        }
    }

    /**
     * Same checks as the sender version, but the phone is cleaned only after the city check
     * passes.
     */
    public void initCreateRecipientCounterParty(String phone) {
        Ref cityRef = mExpressWaybill.recipient.getCity();

        if (cityRef == null || cityRef.isEmpty()) {
            mView.showError(R.string.msg_error_recipient_city_not_selected);
        } else {
            isCreateDataForSender = false;
            phone = ValueUtils.isDigitsOnly(phone) ? phone : "";
            mView.createCounterParty(cityRef, phone);
        }
    }

    /**
     * Requires the recipient city and counterparty, in that order, before the address screen
     * opens.
     */
    public void initCreateRecipientAddress() {
        Ref cityRef = mExpressWaybill.recipient.getCity();
        Ref counterPartyRef = mExpressWaybill.recipient.getCounterparty();

        if (cityRef == null || cityRef.isEmpty()) {
            mView.showError(R.string.msg_error_recipient_city_not_selected);
        } else if (counterPartyRef == null || counterPartyRef.isEmpty()) {
            mView.showError(R.string.msg_error_recipient_counter_party_not_entered);
        } else {
            isCreateDataForSender = false;
            mView.createAddress(cityRef, counterPartyRef);
        }
    }

    public void initCreateRecipientContactPerson() {
        isCreateDataForSender = false;
        mView.createContactPerson();
    }

    public void setStartedPosition() {
        mView.changeFragmentFromSenderToRecipient();
    }

    /**
     * Replaces the model's detail list, then sets the package count to the sum of the amounts. For
     * example, amounts 2 and 3 give a quantity of 5 in both model and view. For types 3 and 4 the
     * description is also set to the matching cargo type name; other types keep the current
     * description.
     */
    public void addCargoDetails(int typeCargo, List<CargoDetail> details) {
        int quantity = 0;
        mExpressWaybill.cargoDetails = details;
        for (CargoDetail detail: details) {
            quantity += detail.amount;
        }
        setCargoQuantity(quantity);
        mView.setQuantity(quantity);
        switch (typeCargo) {
            case 3:
                setCargoDescription(PredefinedValues.CargoType.TIRES_WHEELS.getRef().getName());
                break;
            case 4:
                setCargoDescription(PredefinedValues.CargoType.PALLETS.getRef().getName());
                break;
        }

    }
}
