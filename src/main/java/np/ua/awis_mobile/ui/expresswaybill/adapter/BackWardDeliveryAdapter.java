/*
 * Shows backward delivery items in a RecyclerView, one row each, with the description and note
 * together in one text. The isShowDelete flag is fixed per adapter: each row's delete button
 * either reports that row's item to ItemListener or is hidden. The list is kept by reference and
 * nothing here calls notify, so the owner must signal changes.
 */
package np.ua.awis_mobile.ui.expresswaybill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItem;

public class BackWardDeliveryAdapter extends RecyclerView.Adapter<BackWardDeliveryAdapter.MyViewHolder> {

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, which works because a holder is
     * always created before it is bound.
     */
    private Context mContext;
    private List<BackwardDeliveryItem> mDataSet;
    private final boolean mIsShowDelete;
    private ItemListener mListener;


    /**
     * When isShowDelete is false, the listener is never called.
     */
    public BackWardDeliveryAdapter(List<BackwardDeliveryItem> dataSet, boolean isShowDelete, ItemListener listener) {
        mDataSet = dataSet;
        mListener = listener;
        mIsShowDelete = isShowDelete;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_backward_delivery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        BackwardDeliveryItem item = mDataSet.get(position);
        // The format string receives two arguments, description first and note second.
        holder.mTvDescription.setText(mContext.getString(R.string.one_in_string, item.getDescription(), item.getNote()));
        // The button is only ever set to GONE, never back to VISIBLE. This is consistent because
        // the flag cannot change, so every recycled row needs the same state.
        if (mIsShowDelete)
            holder.mBtnDeleteBackwardDelivery.setOnClickListener(view -> mListener.onClickDelete(item));
        else
            holder.mBtnDeleteBackwardDelivery.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Fields are package-private so the binding class can assign them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_delete)
        Button mBtnDeleteBackwardDelivery;
        @BindView(R.id.tv_description)
        TextView mTvDescription;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

    public interface ItemListener {
        void onClickDelete(BackwardDeliveryItem backwardDeliveryItem);
    }
}
