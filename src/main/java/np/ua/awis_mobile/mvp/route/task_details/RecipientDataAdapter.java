/*
 * Shows the documents of one task in a single RecyclerView list, with every internet document
 * first and every express waybill after it, so a position below the document count picks a
 * document and any later position picks a waybill. setData keeps full copies of both lists for
 * search and parses each document's stored JSON into a waybill model keyed by document number.
 * onBindViewHolder uses that model, the row's own fields and the sender values to choose what each
 * row shows. Check states live in a map keyed by document number, are applied again on every bind,
 * flip on a row tap and are reported through the listener. Only document rows react to a left
 * swipe, which runs a remove action and calls the listener's onSwipeLeft; a drag can start
 * anywhere on the row, but no drop position is ever accepted.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDoNothing;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

public class RecipientDataAdapter extends RecyclerView.Adapter<RecipientDataAdapter.RecipientDataViewHolder>
        implements DraggableItemAdapter<RecipientDataAdapter.RecipientDataViewHolder>,
        SwipeableItemAdapter<RecipientDataAdapter.RecipientDataViewHolder> {

    /**
     * Log tag, used when a position matches neither list and when a document with JSON has no
     * parsed model.
     */
    private final String TAG = RecipientDataAdapter.class.getSimpleName();

    /**
     * Lists currently shown; positions 0 to size-1 are documents and the rest are waybills. Both
     * are null until setData runs.
     */
    private List<RfTInternetDocument> mRfTInternetDocumentList;
    private List<RfTExpressWaybill> mRfTExpressWaybillList;
    /**
     * Unfiltered copies made in setData; search refills the shown lists from these.
     */
    private List<RfTInternetDocument> mRfTInternetDocumentListAll;
    private List<RfTExpressWaybill> mRfTExpressWaybillListAll;
    /**
     * Parsed waybill model per document number, filled only in setData, which adds or overwrites
     * entries and never removes them.
     */
    private Map<String, ExpressWaybillModel> mEwNumberToExpressWaybillMap = new HashMap<>();
    /**
     * Check state per document number. Keying by number rather than position lets a checked row
     * stay checked after a search changes positions.
     */
    private Map<String, Boolean> mEwNumberToCheckMap = new HashMap<>();

    /**
     * Sender values: shown in the top block when no parsed model supplies the sender, and used as
     * recipient defaults for document rows.
     */
    private String mSenderAddress;
    private String mSenderCounterParty;
    private String mSenderFio;
    private Activity mContext;
    private RecipientDataFragment.OnRecipientDataInteractionListener mListener;
    /**
     * When true, the create/edit button is hidden at the end of every bind, after all other
     * branches have set it.
     */
    private boolean mHideCheckboxes;
    private Application mApp;

    /**
     * context must be an Activity whose application object is this app's Application class, or the
     * cast below throws.
     */
    RecipientDataAdapter(Activity context, boolean hideCheckBoxes) {
        this.mContext = context;
        mHideCheckboxes = hideCheckBoxes;

        // DraggableItemAdapter and SwipeableItemAdapter require stable ID, and also
        // have to implement the getItemId() method appropriately.
        setHasStableIds(true);

        // Kept so each bind can read isEwCreateEnable, which controls the row number, checkbox and
        // create button.
        mApp = (Application) mContext.getApplication();
    }

    /**
     * Drops every stored check state and rebinds; bind then falls back to each row object's own
     * isChecked flag.
     */
    void clearChecking() {
        mEwNumberToCheckMap.clear();

        notifyDataSetChanged();
    }

    /**
     * Replaces the data and rebinds the whole list. Both list arguments must be non-null, since
     * they are copied at once.
     */
    public void setData(List<RfTInternetDocument> rfTInternetDocumentList,
                                List<RfTExpressWaybill> rfTExpressWaybillList,
                                String senderAddress,
                                String senderCounterParty,
                                String senderFio) {
        // Copies are taken before search can clear the shown lists, because those are the caller's
        // own list objects.
        this.mRfTInternetDocumentListAll = new ArrayList<>(rfTInternetDocumentList);
        this.mRfTExpressWaybillListAll = new ArrayList<>(rfTExpressWaybillList);

        this.mRfTInternetDocumentList = rfTInternetDocumentList;
        this.mRfTExpressWaybillList = rfTExpressWaybillList;

        this.mSenderAddress = senderAddress;
        this.mSenderCounterParty = senderCounterParty;
        this.mSenderFio = senderFio;

        // Parse waybills
        Gson gson = new Gson();
        // A document whose JSON parses to null gets no map entry, and its row is then bound
        // without a model.
        for (RfTInternetDocument iDoc : mRfTInternetDocumentList) {
            ExpressWaybillModel ew = gson.fromJson(iDoc.getDocumentEwJson(),
                ExpressWaybillModel.class);
            if (ew != null) {
                mEwNumberToExpressWaybillMap.put(iDoc.getDocumentNumber(), ew);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Filters both shown lists by substring of the document number, for example "45" matches
     * "12345" but not "54". Matching is case-sensitive and rows with a null number never match.
     */
    public void search(String text) {
        // Before setData there is nothing to filter, so the call only refreshes the view.
        if (mRfTInternetDocumentList == null || mRfTExpressWaybillList == null) {
            notifyDataSetChanged();

            return;
        }

        // Empty or null text restores every row from the copies.
        if (TextUtils.isEmpty(text)) {
            mRfTInternetDocumentList.clear();
            mRfTExpressWaybillList.clear();
            mRfTInternetDocumentList.addAll(mRfTInternetDocumentListAll);
            mRfTExpressWaybillList.addAll(mRfTExpressWaybillListAll);
        } else {
            mRfTInternetDocumentList.clear();

            for (RfTInternetDocument internetDocument : mRfTInternetDocumentListAll) {
                if (internetDocument.getDocumentNumber() != null &&
                        internetDocument.getDocumentNumber().contains(text)) {
                    mRfTInternetDocumentList.add(internetDocument);
                }
            }

            mRfTExpressWaybillList.clear();

            for (RfTExpressWaybill expressWaybill : mRfTExpressWaybillListAll) {
                if (expressWaybill.getEwDocumentNumber() != null &&
                        expressWaybill.getEwDocumentNumber().contains(text)) {
                    mRfTExpressWaybillList.add(expressWaybill);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setListener(RecipientDataFragment.OnRecipientDataInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Every row uses one layout, matching the single view type.
     */
    @Override
    public RecipientDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecipientDataViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_recipient_data, parent, false));
    }

    /**
     * Binds one row. Holders are recycled, so each branch sets the visibility of the views it uses
     * instead of relying on the layout's defaults.
     */
    @Override
    public void onBindViewHolder(RecipientDataViewHolder holder,
                                 final int position) {

        // Shows a 1-based row number, so position 0 displays "1".
        if (mApp.isEwCreateEnable()) {
            holder.tvCountNumber.setText(String.valueOf(position + 1));
        } else {
            holder.tvCountNumber.setVisibility(View.GONE);
        }

        RfTInternetDocument iDoc = null;
        RfTExpressWaybill rfTExpressWaybill = null;
        boolean isChecked;

        // Position maps to one list: with 3 documents and 2 waybills, position 4 gives waybill
        // index 4 - 3 = 1.
        if (position < mRfTInternetDocumentList.size()) {
            iDoc = mRfTInternetDocumentList.get(position);

            // Get checked from map
            if (!TextUtils.isEmpty(iDoc.getDocumentNumber())) {
                // A stored map value wins over the row's own flag and is written back into the row
                // object.
                Boolean check = mEwNumberToCheckMap.get(iDoc.getDocumentNumber());

                if (check != null) {
                    iDoc.setIsChecked(check);
                }
            }

            isChecked = iDoc.isChecked();
        } else {
            rfTExpressWaybill = mRfTExpressWaybillList.get(position -
                    mRfTInternetDocumentList.size());

            // Get checked from map
            if (!TextUtils.isEmpty(rfTExpressWaybill.getEwDocumentNumber())) {
                Boolean check = mEwNumberToCheckMap.get(rfTExpressWaybill.getEwDocumentNumber());

                if (check != null) {
                    rfTExpressWaybill.setIsChecked(check);
                }
            }

            isChecked = rfTExpressWaybill.isChecked();
        }

        // Checkbox
        if (mApp.isEwCreateEnable()) {
            holder.checkbox.setImageResource(isChecked ? R.drawable.ic_black_checkbox_pressed :
                    R.drawable.ic_black_checkbox);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        // Final copies so the click lambda can capture them; exactly one of the two row objects is
        // non-null for a valid position.
        final RfTInternetDocument fIDoc = iDoc;
        final RfTExpressWaybill frfTExpressWaybill = rfTExpressWaybill;
        boolean fIsChecked = isChecked;

        // A tap stores the inverse of the state read at bind time, tells the listener, then
        // rebinds every row so the captured state is read again.
        holder.mContainer.setOnClickListener(v -> {
            // Save to map
            if (fIDoc != null) {
                if (!TextUtils.isEmpty(fIDoc.getDocumentNumber())) {
                    mEwNumberToCheckMap.put(fIDoc.getDocumentNumber(), !fIsChecked);
                }

                fIDoc.setIsChecked(!fIsChecked);
            } else if (frfTExpressWaybill != null) {
                if (!TextUtils.isEmpty(frfTExpressWaybill.getEwDocumentNumber())) {
                    mEwNumberToCheckMap.put(frfTExpressWaybill.getEwDocumentNumber(), !fIsChecked);
                }

                frfTExpressWaybill.setIsChecked(!fIsChecked);
            } else {
                Log.e(TAG, "Unknown type;position:" + position);
            }

            if (mListener != null) {
                mListener.onSelectionChanged();
            }

            // Update view
            notifyDataSetChanged();
        });

        // Stays empty unless a parsed recipient or the document supplies a phone.
        String phone = "";

        // Document row.
        if (iDoc != null) {
            ExpressWaybillModel expressWaybillModel =
                    mEwNumberToExpressWaybillMap.get(iDoc.getDocumentNumber());

            // Resets views that only some paths below show again, so a recycled holder does not
            // keep the previous row's state.
            holder.tvPhone.setVisibility(View.GONE);
            holder.tvPhone.setOnClickListener(null);
            holder.tvIdNumber.setText(iDoc.getDocumentNumber());
            holder.tvIdNumber.setVisibility(View.VISIBLE);
            holder.tvSumToPay.setVisibility(View.GONE);
            holder.createEwButton.setVisibility(View.GONE);

            // Having waybill JSON decides between the waybill status block and the auto-create
            // error text.
            if (!TextUtils.isEmpty(iDoc.getDocumentEwJson())) {
                holder.viewEwLayout.setVisibility(View.VISIBLE);

                // Marking status
                if (iDoc.isCanBePrinted()) {
                    // Marking status is shown only for printable documents: black when loaded, red
                    // when not.
                    holder.tvMarkingStatus.setVisibility(View.VISIBLE);
                    holder.tvMarkingStatus.setText(iDoc.isMarkingLoaded() ?
                            R.string.marking_loaded : R.string.marking_not_loaded);
                    holder.tvMarkingStatus.setTextColor(mContext.getResources()
                            .getColor(iDoc.isMarkingLoaded() ? R.color.black :
                            R.color.red));
                } else {
                    holder.tvMarkingStatus.setVisibility(View.GONE);
                }

                // Paid status
                if (iDoc.getPaidStatus() > 1) {
                    // Show paid status and action button

                    holder.actionButton.setOnClickListener(view -> mListener.
                            onActionButtonClick(fIDoc));

                    // A paid status above 1 shows the status message and the action button, which
                    // sends this document to the listener. Lower values fall through to the payer
                    // checks.
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.tvPaidStatus.setVisibility(View.VISIBLE);
                    holder.tvPaidStatus.setText(iDoc.getPaidStatusMessage(mContext.getResources()));
                    holder.tvPaymentStatus.setVisibility(View.GONE);
                } else {
                    holder.actionButton.setVisibility(View.GONE);
                    holder.tvPaidStatus.setVisibility(View.GONE);

                    // When the sender is not the payer, only the edit button is shown and no
                    // payment status.
                    if (!iDoc.isPayerSender()) {
                        // Payer is not the sender

                        holder.createEwButton.setVisibility(View.VISIBLE);
                        holder.createEwButton.setOnClickListener(view -> mListener.
                                onEditEwClick(fIDoc.getDocumentEwRefId()));

                        // Hide payment status
                        holder.tvPaymentStatus.setVisibility(View.GONE);
                    } else {
                        // Sender pays: green text when paid, red when not. Unpaid rows also get
                        // the edit button, which passes the waybill ref id to the listener.
                        holder.tvPaymentStatus.setVisibility(View.VISIBLE);
                        holder.tvPaymentStatus.setText(iDoc.isPayed() ? R.string.ew_payed :
                                R.string.ew_not_payed);
                        holder.tvPaymentStatus.setTextColor(mContext.getResources()
                                .getColor(iDoc.isPayed() ? R.color.green_dark : R.color.red));

                        if (iDoc.isPayed()) {
                            // Payed, show nothing

                            holder.tvSumToPay.setVisibility(View.GONE);
                        } else {
                            // Not payed, show sum to pay and edit button and status not payed

                            holder.createEwButton.setVisibility(View.VISIBLE);
                            holder.createEwButton.setOnClickListener(view -> mListener.
                                    onEditEwClick(fIDoc.getDocumentEwRefId()));

                            // The sum to pay needs the parsed model; without it the sum stays
                            // hidden and the missing model is logged.
                            if (expressWaybillModel != null) {
                                String sumToPayString = "";

                                Float sumToPay = null;
                                if (expressWaybillModel.getPaymentDetails() != null &&
                                        expressWaybillModel.getPaymentDetails().getTotalCost() !=
                                                null) {
                                    sumToPay = expressWaybillModel.getPaymentDetails()
                                            .getTotalCost().floatValue();
                                }

                                // The sum is shown only when the total cost is above zero and the
                                // payment method id is "Cash". The pattern drops trailing zeros,
                                // so 125.5 prints "125.5" and 80.0 prints "80".
                                if (sumToPay != null && sumToPay > 0 &&
                                        expressWaybillModel.getPaymentDetails().getPaymentMethod() != null &&
                                        expressWaybillModel.getPaymentDetails().getPaymentMethod().
                                                getId().equals("Cash")) {
                                    // Sum to pay exists

                                    holder.tvSumToPay.setVisibility(View.VISIBLE);

                                    DecimalFormat decimalFormat = new DecimalFormat("###.##");
                                    sumToPayString = decimalFormat.format(sumToPay);

                                    holder.tvSumToPay.setText(mContext.getResources().getString(
                                            R.string.sum_to_pay, sumToPayString));
                                } else {
                                    holder.tvSumToPay.setVisibility(View.GONE);

                                    // No sum to show and an empty paid status: the not-paid label
                                    // is hidden as well.
                                    if (iDoc.isPaidStatusEmpty()) {
                                        // Hide status not payed

                                        holder.tvPaymentStatus.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                holder.tvSumToPay.setVisibility(View.GONE);
                                Log.e(TAG, "expressWaybillModel == null;number:" +
                                        iDoc.getDocumentNumber());
                            }
                        }
                    }
                }

                // A document with waybill JSON never shows the auto-create error.
                holder.tvError.setVisibility(View.GONE);
            } else {
                // Without JSON the status block is hidden and the auto-create error shows if there
                // is one.
                if (!TextUtils.isEmpty(iDoc.getAutoCreateError())) {
                    // Show error if exists
                    holder.tvError.setVisibility(View.VISIBLE);
                    holder.tvError.setText(iDoc.getAutoCreateError());
                } else {
                    holder.tvError.setVisibility(View.GONE);
                }

                holder.viewEwLayout.setVisibility(View.GONE);
            }

            // Recipient fields start from the sender values and are replaced only by non-null
            // parsed recipient values, so a model without a recipient shows the sender values
            // here.
            String address = mSenderAddress;
            String counterParty = mSenderCounterParty;
            String contactPerson = mSenderFio;

            // Hidden first and shown only when the model has a date, formatted as hours:minutes
            // day.month.year.
            holder.tvDateTime.setVisibility(View.GONE);
            if (expressWaybillModel != null) {
                if (expressWaybillModel.getDateTime() != null &&
                        !TextUtils.isEmpty(expressWaybillModel.getDateTime().toString())) {
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd.MM.yyyy");
                    String dateTimeString = sdf.format(expressWaybillModel.getDateTime());

                    holder.tvDateTime.setVisibility(View.VISIBLE);
                    holder.tvDateTime.setText(dateTimeString);
                }

                // Sender from waybill
                if (expressWaybillModel.getSender() != null) {
                    // The sender block is filled from the parsed model's sender; the counterparty
                    // text is null when the sender has no counterparty.
                    holder.topInfo.setVisibility(View.VISIBLE);
                    holder.tvSenderCounterParty.setText(
                            expressWaybillModel.getSender().getCounterparty() != null ?
                                    expressWaybillModel.getSender().getCounterparty().getName() :
                                    null);
                    holder.tvSenderContactPerson.setText(expressWaybillModel.getSender().getName());
                }

                // Recipient info from waybill
                if (expressWaybillModel.getRecipient() != null) {
                    // Each recipient field is overridden on its own: address and counterparty when
                    // non-null, name and phone when non-empty.
                    if (expressWaybillModel.getRecipient().getAddress() != null) {
                        address = expressWaybillModel.getRecipient().getAddress().getName();
                    }

                    if (expressWaybillModel.getRecipient().getCounterparty() != null) {
                        counterParty = expressWaybillModel.getRecipient().getCounterparty().
                                getName();
                    }

                    if (!TextUtils.isEmpty(expressWaybillModel.getRecipient().getName())) {
                        contactPerson = expressWaybillModel.getRecipient().getName();
                    }

                    if (!TextUtils.isEmpty(expressWaybillModel.getRecipient().getPhone())) {
                        phone = expressWaybillModel.getRecipient().getPhone();
                    }
                }
            } else {
                // Sender data
                holder.topInfo.setVisibility(View.VISIBLE);
                // Without a parsed model, the sender comes from the adapter fields and the
                // recipient from the document's own fields.
                holder.tvSenderCounterParty.setText(mSenderCounterParty);
                holder.tvSenderContactPerson.setText(mSenderFio);

                // Recipient data
                address = iDoc.getAddress();
                counterParty = iDoc.getCounterParty();
                contactPerson = iDoc.getContactPerson();
                phone = iDoc.getPhone();
            }

            // Each recipient field, the cargo type and the phone are hidden when empty, so no
            // blank labels are left.
            if (!TextUtils.isEmpty(address)) {
                holder.tvAddress.setVisibility(View.VISIBLE);
                holder.tvAddress.setText(address);
            } else {
                holder.tvAddress.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(counterParty)) {
                holder.tvCounterParty.setVisibility(View.VISIBLE);
                holder.tvCounterParty.setText(counterParty);
            } else {
                holder.tvCounterParty.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(contactPerson)) {
                holder.tvContactPerson.setVisibility(View.VISIBLE);
                holder.tvContactPerson.setText(contactPerson);
            } else {
                holder.tvContactPerson.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(iDoc.getCargoType())) {
                holder.tvCargoType.setVisibility(View.VISIBLE);
                holder.tvCargoType.setText(iDoc.getCargoType());
            } else {
                holder.tvCargoType.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(phone)) {
                holder.tvPhone.setVisibility(View.VISIBLE);
                holder.tvPhone.setText(phone);
            } else {
                holder.tvPhone.setVisibility(View.GONE);
            }

            // Weight uses at most two decimals with trailing zeros dropped, for example 2.0 prints
            // "2".
            DecimalFormat decimalFormat = new DecimalFormat("###.##");
            String weightString = decimalFormat.format(iDoc.getWeight());
            holder.tvWeight.setText(weightString);
            holder.tvWeight.setVisibility(View.VISIBLE);

            mApp.isEwCreateEnable();
        } else if (frfTExpressWaybill != null) { // Create EW manually
            // Waybill row. An empty number means the waybill has not been created yet, so the
            // create button is offered when creation is enabled and hands this row to the
            // listener.
            if (TextUtils.isEmpty(frfTExpressWaybill.getEwDocumentNumber())) {
                holder.tvIdNumber.setVisibility(View.GONE);

                if (mApp.isEwCreateEnable()) {
                    holder.createEwButton.setVisibility(View.VISIBLE);
                    holder.createEwButton.setOnClickListener(v -> {
                        mListener.onRecipientDataClick(frfTExpressWaybill);
                    });
                } else {
                    holder.createEwButton.setVisibility(View.GONE);
                }
            } else {
                // A created waybill shows its number and no create button.
                holder.tvIdNumber.setVisibility(View.VISIBLE);
                holder.tvIdNumber.setText(frfTExpressWaybill.getEwDocumentNumber());

                holder.createEwButton.setVisibility(View.GONE);
            }

            holder.viewEwLayout.setVisibility(View.GONE);

            holder.topInfo.setVisibility(View.VISIBLE);
            holder.tvSenderCounterParty.setText(mSenderCounterParty);
            holder.tvSenderContactPerson.setText((mSenderFio));

            holder.tvAddress.setVisibility(View.VISIBLE);
            // Address, counterparty, payment method, payer type and cargo type are read through
            // their refs, so each ref must be non-null for this row.
            String address = frfTExpressWaybill.getAddressRecipientRef().getName();
            holder.tvAddress.setText(address);

            holder.tvPhone.setVisibility(View.VISIBLE);
            // A null recipient phone falls back to phone, which is still empty in this branch.
            String rPhone = frfTExpressWaybill.getRecipientPhone() != null ?
                    frfTExpressWaybill.getRecipientPhone() : phone;
            holder.tvPhone.setText(rPhone);
            // Tapping the phone dials the recipient phone after converting it with
            // getPhonePresentation.
            holder.tvPhone.setOnClickListener(v ->
                    ViewUtils.callToPhone(mContext,
                            SolutionUtils.getPhonePresentation(
                                    frfTExpressWaybill.getRecipientPhone())));

            holder.tvCounterParty.setText(frfTExpressWaybill.getCounterPartyRecipientRef().
                    getName());
            holder.tvCounterParty.setVisibility(View.VISIBLE);

            holder.tvContactPerson.setText(frfTExpressWaybill.getRecipientFio());
            holder.tvContactPerson.setVisibility(View.VISIBLE);

            // All cargo and payment details go into one multi-line text in the cargo-type view,
            // one "label - value" line each; payer type is the last line and has no trailing
            // newline.
            StringBuilder sb = new StringBuilder();
            sb.append(mContext.getString(R.string.cargo_type)).append(" - ").append(frfTExpressWaybill.
                    getCargoType().getName()).append("\n");
            sb.append(mContext.getString(R.string.placement_count)).append(" - ").
                    append(frfTExpressWaybill.getSeatsAmount()).append("\n");
            sb.append(mContext.getString(R.string.weight_real)).append(" - ").
                    append(frfTExpressWaybill.getFactualWeight()).append("\n");
            sb.append(mContext.getString(R.string.weight_volumetric)).append(" - ").
                    append(frfTExpressWaybill.getVolumetricWeight()).append("\n");
            sb.append(mContext.getString(R.string.package_description)).append(" - ").
                    append(frfTExpressWaybill.getCargoDescription()).append("\n");
            sb.append(mContext.getString(R.string.described_cost)).append(" - ").
                    append(frfTExpressWaybill.getCost()).append("\n");
            sb.append(mContext.getString(R.string.payment_type)).append(" - ").
                    append(frfTExpressWaybill.getPaymentMethod().getName()).append("\n");
            sb.append(mContext.getString(R.string.payer_type)).append(" - ").
                    append(frfTExpressWaybill.getPayerType().getName());
            // A third-person payer also gets that counterparty's name appended, when one is set.
            if (frfTExpressWaybill.getPayerType().getId().equals("ThirdPerson")) {
                if (frfTExpressWaybill.getCounterpartyThirdPerson() != null) {
                    sb.append(", ").append(frfTExpressWaybill.getCounterpartyThirdPerson().getName());
                }
            }
            holder.tvCargoType.setText(sb.toString());
            holder.tvCargoType.setVisibility(View.VISIBLE);

            // Weights are already in the summary above, so the separate weight view is hidden.
            holder.tvWeight.setVisibility(View.GONE);
        } else {
            Log.e(TAG, "Unknown type;position:" + position);
        }

        // Hide create/edit button
        if (mHideCheckboxes) {
            // Applied last, so it overrides every create/edit button choice made above.
            holder.createEwButton.setVisibility(View.GONE);
        }

        // Reset swipe slide amount
        holder.setSwipeItemHorizontalSlideAmount(0);
    }

    /**
     * setData must run before the list asks for a count, because both lists start null.
     */
    @Override
    public int getItemCount() {
        return mRfTInternetDocumentList.size() + mRfTExpressWaybillList.size();
    }

    /**
     * Ids follow position, so after a search a different row can take an id that belonged to
     * another row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Single view type; document and waybill rows differ only in how one layout is bound.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Only animates the move; neither list is reordered, so a later rebind shows the original
     * order.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * A drag may start when the touch lands inside the container. Touch coordinates are relative
     * to the item view, so the container's offset plus its rounded translation is subtracted, for
     * example left 0 and translation 10.6 gives an offset of (int) 11.1 = 11.
     */
    @Override
    public boolean onCheckCanStartDrag(RecipientDataViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mContainer;

        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    /**
     * Always false, so no drop position is accepted during a drag.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return false;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecipientDataViewHolder holder, int position) {
        // no drag-sortable range specified
        return null;
    }

    /**
     * Waybill rows get 0 instead of 2, so onSwipeItem's left-swipe case is only reached for
     * document rows.
     */
    @Override
    public int onGetSwipeReactionType(RecipientDataViewHolder holder, int position, int x, int y) {
        // Only internet documents can be swiped left
        return position < mRfTInternetDocumentList.size() ? 2 : 0;
    }

    /**
     * Chooses the drawable behind the sliding container for each swipe type; any other type keeps
     * 0, which clears the background.
     */
    @Override
    public void onSetSwipeBackground(RecipientDataViewHolder holder, int position, int type) {
        int bgRes = 0;
        switch (type) {
            case 0: // neutral
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case 1: // left
                bgRes = R.drawable.bg_swipe_item_left_back;
                break;
            case 3: // right
                bgRes = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.mContainerBack.setBackgroundResource(bgRes);
    }

    /**
     * Only a left swipe produces an action; every other result leaves the row as it is.
     */
    @Override
    public SwipeResultAction onSwipeItem(RecipientDataViewHolder holder, int position, int result) {
        switch (result) {
            case 2: // swiped left
                return new SwipeLeftResultAction(getRfTInternetDocument(position));
            default:
                return new SwipeResultActionDoNothing();
        }
    }

    /**
     * Returns null for waybill positions; with 3 documents, position 3 gives null.
     */
    private RfTInternetDocument getRfTInternetDocument(int position) {
        RfTInternetDocument iDoc =
                position < mRfTInternetDocumentList.size() ? mRfTInternetDocumentList.get(position)
                        : null;
        return iDoc;
    }

    /**
     * Remove action for a left swipe. The document is captured when the swipe happens, and the
     * listener is told only after the library's removal step runs.
     */
    private class SwipeLeftResultAction extends SwipeResultActionRemoveItem {
        private final RfTInternetDocument mRfTInternetDocument;

        SwipeLeftResultAction(RfTInternetDocument iDoc) {
            this.mRfTInternetDocument = iDoc;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (mListener != null) {
                mListener.onSwipeLeft(mRfTInternetDocument);
            }
        }

        /**
         * Adds nothing to the library behaviour; it only delegates.
         */
        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }
    }

    /**
     * Holds the row views. mContainer is the part that slides and mContainerBack is the layer
     * behind it that shows the swipe background.
     */
    public static class RecipientDataViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        ImageView checkbox;
        View mContainer;
        ViewGroup mContainerBack;
        TextView tvCargoType, tvWeight, tvAddress, tvCounterParty, tvPhone, tvContactPerson,
                tvSenderCounterParty, tvSenderContactPerson, tvIdNumber, tvCountNumber,
                tvError, tvMarkingStatus, tvPaidStatus, tvPaymentStatus, tvSumToPay, tvDateTime;
        View topInfo, viewEwLayout, actionButton, createEwButton;

        /**
         * Looks up every view once so each bind can reuse the references.
         */
        RecipientDataViewHolder(View itemView) {
            super(itemView);

            mContainer = itemView.findViewById(R.id.container);
            mContainerBack = itemView.findViewById(R.id.container_back);
            viewEwLayout = itemView.findViewById(R.id.view_ew_layout);
            tvMarkingStatus = itemView.findViewById(R.id.marking_status);
            tvPaymentStatus = itemView.findViewById(R.id.payment_status);
            tvPaidStatus = itemView.findViewById(R.id.paid_status);
            actionButton = itemView.findViewById(R.id.action_button);
            createEwButton = itemView.findViewById(R.id.create_update_ew);

            tvError = itemView.findViewById(R.id.error);
            tvSumToPay = itemView.findViewById(R.id.sum_to_pay);

            topInfo = itemView.findViewById(R.id.top_info);

            tvSenderCounterParty = itemView.findViewById(R.id.tv_sender_counter_party);
            tvSenderContactPerson = itemView.findViewById(R.id.tv_sender_contact_person);
            tvDateTime = itemView.findViewById(R.id.tv_date_time_creation);

            tvIdNumber = itemView.findViewById(R.id.tv_id_number);
            tvCountNumber = itemView.findViewById(R.id.tv_document_count_number);

            tvAddress = itemView.findViewById(R.id.tv_address);
            tvCounterParty = itemView.findViewById(R.id.tv_counter_party);
            tvContactPerson = itemView.findViewById(R.id.tv_contact_person);
            tvPhone = itemView.findViewById(R.id.tv_phone);

            tvCargoType = itemView.findViewById(R.id.tv_cargo_type);
            tvWeight = itemView.findViewById(R.id.tv_weight);

            checkbox = itemView.findViewById(R.id.checkbox);
        }

        /**
         * Tells the swipe library to slide mContainer, which leaves mContainerBack visible beneath
         * it.
         */
        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }
}
