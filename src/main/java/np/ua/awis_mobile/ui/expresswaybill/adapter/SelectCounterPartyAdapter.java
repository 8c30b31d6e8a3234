/*
 * Lists the counterparties found for a phone number. Each row shows the name, the first contact
 * person and ten icons. Every icon is shown or hidden by one boolean from the counterparty's
 * Parameters. Tapping a row passes its CounterpartyByPhone to AdapterInteraction. The adapter
 * extends the raw RecyclerView.Adapter, so onBindViewHolder has to cast the holder it receives.
 */
package np.ua.awis_mobile.ui.expresswaybill.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyByPhone;
import np.ua.awis_mobile.network.model.catalog.counterparty.Parameters;

public class SelectCounterPartyAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and package-private, so changes made elsewhere appear only after the owner
     * notifies the adapter.
     */
    List<CounterpartyByPhone> mCounterpartyByPhones;
    AdapterInteraction mListener;

    public SelectCounterPartyAdapter(List<CounterpartyByPhone> counterpartyByPhones,
                                     AdapterInteraction listener) {
        mCounterpartyByPhones = counterpartyByPhones;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // There is only one row type, so viewType is ignored.
        return new MyCounterPartyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // This cast cannot fail because onCreateViewHolder creates only this holder type.
        MyCounterPartyViewHolder myHolder = (MyCounterPartyViewHolder) holder;
        CounterpartyByPhone counterpartyByPhone = mCounterpartyByPhones.get(position);

        myHolder.mTvName.setText(counterpartyByPhone.counterparty.getName());
        // Only the first contact person is shown. For an empty list the text is cleared, so a
        // recycled row does not keep the previous entry's name.
        if (counterpartyByPhone.contactPersons.size() > 0)
            myHolder.mTvContactPersonName.setText(counterpartyByPhone.contactPersons.get(0));
        else
            myHolder.mTvContactPersonName.setText("");

        // Each flag maps true to VISIBLE and false to GONE and is set on every bind, so a recycled
        // row never keeps icons from its last item. GONE also removes the icon's space. Parameters
        // must be non-null, because its fields are read directly.
        Parameters parameters = counterpartyByPhone.parameters;
        myHolder.mIcBlackList.setVisibility(parameters.itBlack ? View.VISIBLE : View.GONE);
        myHolder.mIcAfterPaymentControl.setVisibility(parameters.possibleAfterPayment ? View.VISIBLE : View.GONE);
        myHolder.mIcThirdPerson.setVisibility(parameters.canPayThirdPerson ? View.VISIBLE : View.GONE);
        myHolder.mIcSupermarket.setVisibility(parameters.itSupermarket ? View.VISIBLE : View.GONE);
        myHolder.mIcWebShop.setVisibility(parameters.itWebShop ? View.VISIBLE : View.GONE);
        myHolder.mIcDiscount.setVisibility(parameters.discountAmount ? View.VISIBLE : View.GONE);
        myHolder.mIcNonCash.setVisibility(parameters.isPossibleNonCash ? View.VISIBLE : View.GONE);
        myHolder.mIcContract.setVisibility(parameters.haveContract ? View.VISIBLE : View.GONE);
        myHolder.mIcLoyaltyCard.setVisibility(parameters.loyaltyProgram ? View.VISIBLE : View.GONE);
        myHolder.mIcPalletPrice.setVisibility(parameters.usingPalletPryce ? View.VISIBLE : View.GONE);

        // The click listener is replaced on each bind and captures the current item, so a reused
        // row always reports what it shows now.
        holder.itemView.setOnClickListener(view -> {
            mListener.onCounterPartySelect(counterpartyByPhone);
        });
    }

    @Override
    public int getItemCount() {
        return mCounterpartyByPhones.size();
    }

    /**
     * The views are found in field initializers. Those run after the super constructor call, so
     * itemView is already set when findViewById is called.
     */
    private class MyCounterPartyViewHolder extends RecyclerView.ViewHolder {
        //ic
        final ImageView mIcBlackList = itemView.findViewById(R.id.ic_black_list);
        final ImageView mIcAfterPaymentControl = itemView.findViewById(R.id.ic_after_payment_control);
        final ImageView mIcThirdPerson = itemView.findViewById(R.id.ic_third_person);
        final ImageView mIcSupermarket = itemView.findViewById(R.id.ic_supermarket);
        final ImageView mIcWebShop = itemView.findViewById(R.id.ic_web_shop);
        final ImageView mIcDiscount = itemView.findViewById(R.id.ic_discount);
        final ImageView mIcNonCash = itemView.findViewById(R.id.ic_non_cash);
        final ImageView mIcContract = itemView.findViewById(R.id.ic_contract);
        final ImageView mIcLoyaltyCard = itemView.findViewById(R.id.ic_loyalty_card);
        final ImageView mIcPalletPrice = itemView.findViewById(R.id.ic_pallet_price);
        //tv
        final TextView mTvName = itemView.findViewById(R.id.tv_counterparty_name);
        final TextView mTvContactPersonName = itemView.findViewById(R.id.tv_contact_person_name);


        MyCounterPartyViewHolder(ViewGroup parent) {
            // Inflating with attachToRoot false leaves adding the row to the parent to the
            // RecyclerView, while the parent still supplies layout parameters.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_counter_party_detail, parent, false));
        }
    }


    /**
     * Implemented by the owner to receive the counterparty the user tapped.
     */
    public interface AdapterInteraction {
        void onCounterPartySelect(CounterpartyByPhone counterpartyByPhone);
    }
}
