/*
 * Shows one pager page as a vertical RecyclerView that lists either derived waybills or requests.
 * EwBasedFragment passes its loader result in through setBasedList or setRequestList. Each setter
 * stores the list and attaches a new adapter of the matching kind. The adapters read the
 * fragment's list fields at bind time, so to replace the data the setter must be called again,
 * which attaches a fresh adapter.
 */
package np.ua.awis_mobile.mvp.ew_based_request;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.EwBasedAndRequest;

public class EwBasedPageFragment extends Fragment {

    private RecyclerView mRecyclerView;
    /**
     * Each instance fills only one of these lists, depending on which setter the parent calls for
     * its page position.
     */
    private List<EwBasedAndRequest> mBasedList, mRequestList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ew_based_request_page, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.rv_ew_based);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Uses mRecyclerView, so it may only be called after onViewCreated has run for this page.
     */
    void setBasedList(List<EwBasedAndRequest> basedList) {
        mBasedList = basedList;
        EwBasedAdapter adapter = new EwBasedAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    void setRequestList(List<EwBasedAndRequest> requestList) {
        mRequestList = requestList;
        EwRequestAdapter adapter = new EwRequestAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Lists derived waybills from mBasedList. Each row shows a running number with the derived
     * waybill number, the original waybill number, the address and a type line.
     */
    class EwBasedAdapter extends RecyclerView.Adapter<EwBasedAdapter.EwBasedViewHolder> {
        @NonNull
        @Override
        public EwBasedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EwBasedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ew_based, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EwBasedViewHolder holder, int position) {
            EwBasedAndRequest ewBasedAndRequest = mBasedList.get(position);

            // The row number is one-based: the item at position 0 shows as 1, followed by the
            // number of the EwBased part.
            holder.ewNumber.setText(getString(R.string.ew_based_ew_number, position+1, ewBasedAndRequest.getEwBased().getNumber()));
            holder.ewOriginalNumber.setText(getString(R.string.ew_based_ew_original, ewBasedAndRequest.getEwNumber()));
            holder.ewAddress.setText(getString(R.string.ew_based_address, ewBasedAndRequest.getEwBased().getAddress()));

            // Lists built by EwBasedFragment hold only same-day entries, so the same-day title is
            // shown. The owner document type name is the fallback for other entries.
            boolean isSameDay = ewBasedAndRequest.getAdditionalService() != null && ewBasedAndRequest.getAdditionalService().isSameDayRedirecting();
            holder.ewType.setText(getString(R.string.ew_based_type, isSameDay ? getString(R.string.title_same_day_redirecting) : ewBasedAndRequest.getEwBased().getOwnerDocumentType().getName()));
        }

        @Override
        public int getItemCount() {
            // A page whose list was never set shows no rows.
            return mBasedList == null ? 0 : mBasedList.size();
        }

        class EwBasedViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ew_number) TextView ewNumber;
            @BindView(R.id.ew_type) TextView ewType;
            @BindView(R.id.ew_original_number) TextView ewOriginalNumber;
            @BindView(R.id.ew_address) TextView ewAddress;

            EwBasedViewHolder(@NonNull View itemView) {
                super(itemView);
                // Fills the annotated fields from itemView through the matching ViewBinding class.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Lists requests from mRequestList, showing counterparty, contact person, phone and address
     * taken from each entry's additional service.
     */
    class EwRequestAdapter extends RecyclerView.Adapter<EwRequestAdapter.EwRequestViewHolder> {

        @NonNull
        @Override
        public EwRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EwRequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ew_request, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EwRequestViewHolder holder, int position) {
            EwBasedAndRequest ewRequest = mRequestList.get(position);

            holder.ewNumber.setText(getString(R.string.ew_based_ew_number, position+1, ewRequest.getEwNumber()));
            // Requires getAdditionalService to be non-null; entries from EwBasedFragment pass that
            // check before they are added.
            holder.ewCounterparty.setText(getString(R.string.ew_request_counterparty, ewRequest.getAdditionalService().getCounterparty()));
            holder.ewContactPerson.setText(getString(R.string.ew_request_contact_person, ewRequest.getAdditionalService().getName()));
            holder.ewPhone.setText(getString(R.string.ew_request_phone, ewRequest.getAdditionalService().getPhone()));
            holder.ewAddress.setText(getString(R.string.ew_request_address, ewRequest.getAdditionalService().getAddress()));
            boolean isSameDay = ewRequest.getAdditionalService() != null && ewRequest.getAdditionalService().isSameDayRedirecting();
            // The fallback reads getEwBased, which request entries lack, since that is how they
            // were split. All entries from EwBasedFragment are same-day, so the title branch is
            // taken.
            holder.ewType.setText(getString(R.string.ew_based_type, isSameDay ? getString(R.string.title_same_day_redirecting) : ewRequest.getEwBased().getOwnerDocumentType().getName()));
        }

        @Override
        public int getItemCount() {
            // A page whose list was never set shows no rows.
            return mRequestList == null ? 0 : mRequestList.size();
        }

        class EwRequestViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ew_number) TextView ewNumber;
            @BindView(R.id.ew_type) TextView ewType;
            @BindView(R.id.ew_counterparty) TextView ewCounterparty;
            @BindView(R.id.ew_contact_person) TextView ewContactPerson;
            @BindView(R.id.ew_phone) TextView ewPhone;
            @BindView(R.id.ew_address) TextView ewAddress;

            EwRequestViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }


}
