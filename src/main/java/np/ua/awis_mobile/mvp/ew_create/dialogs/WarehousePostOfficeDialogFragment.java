/*
 * Shows a searchable dialog listing either the warehouses or the post offices of one settlement,
 * chosen by a flag in its arguments. showDialog puts the settlement reference and the flag into
 * the argument bundle before showing the dialog, and onCreate reads them back. Search text from
 * the base class reaches searchAction and then loadData, which queries the repository off the main
 * thread. It keeps only entries whose isWarehouse matches the flag, sorts them by description and
 * refreshes the adapter. Tapping a row hides the keyboard, hands the item to the listener and
 * dismisses the dialog.
 */
package np.ua.awis_mobile.mvp.ew_create.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.create_ew.WarehouseData;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WarehousePostOfficeDialogFragment extends BaseEwCreateDialogFragment {
  public static final String TAG = "WarehousePostOfficeDialogFragment";
  private static final String SETTLEMENT = "SETTLEMENT";
  private static final String IS_WAREHOUSE = "IS_WAREHOUSE";
  private String mSettlementRef;
  private List<WarehouseData> mWarehousePostOfficeList = new ArrayList<>();
  private boolean mIsWarehouse;

  /**
   * Arguments must be set before show so that onCreate can read them. The listener is passed
   * through setListener, not the bundle.
   */
  public static void showDialog(BaseEwCreateDialogFragment dialogFragment,FragmentManager fm, OnItemClickListener listener,String mTag, String settlementRef, boolean isWarehouse) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(SETTLEMENT, settlementRef);
    bundle.putBoolean(IS_WAREHOUSE, isWarehouse);
    dialogFragment.setArguments(bundle);
    dialogFragment.setListener(listener);
    dialogFragment.show(fm, mTag);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is null unless the arguments were set, as showDialog does, so reading them
    // here would throw.
    this.mSettlementRef = getArguments().getString(SETTLEMENT);
    mIsWarehouse = getArguments().getBoolean(IS_WAREHOUSE);
  }

  private void loadData(String filter) {
    mProgressBar.setVisibility(View.VISIBLE);
    // The previous search is released before mSearchSubscription is replaced by the new request.
    releaseSearch();
    mSearchSubscription = mCommonRepository.getAllWarehouses(mSettlementRef, filter)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(warehouseDataList -> {
          // The list is rebuilt from scratch on each result. With mIsWarehouse true and results [A
          // (warehouse), B (not warehouse)], it ends as [A]; with the flag false it ends as [B].
          mWarehousePostOfficeList.clear();
          for (WarehouseData data : warehouseDataList) {
            if (mIsWarehouse) {
              if (data.isWarehouse()) {
                mWarehousePostOfficeList.add(data);
              }
            } else {
              if (!data.isWarehouse()) {
                mWarehousePostOfficeList.add(data);
              }
            }
          }

          // An empty filtered list goes to onNothingFound; any non-empty list goes to
          // onSomethingFound.
          if (mWarehousePostOfficeList.size() == 0) {
            onNothingFound();
          } else if (mWarehousePostOfficeList.size() == 1) {
            onSomethingFound();
          } else {
            onSomethingFound();
          }
          // Sorting happens before the notify, so the adapter binds rows in sorted order.
          sortResult();
          mAdapter.notifyDataSetChanged();
        }, throwable -> {
          // On error the list is not cleared, so the previous entries stay in the adapter.
          onNothingFound();
        });
  }

  @Override protected void searchAction(String filter) {
    loadData(filter);
  }

  private void sortResult() {

    Collections.sort(mWarehousePostOfficeList, (data, t1) -> {
      // String.compareTo is case-sensitive and character by character, so "No. 10" sorts before
      // "No. 2" because '1' < '2'.
      return data.getDescription().compareTo(t1.getDescription());
    });
  }

  @Override protected RecyclerView.Adapter getAdapter() {
    return new StreetAdapter();
  }

  @Override protected boolean isNeedToRequestByTextChange() {
    return true;
  }

  @Override protected int getTitleStringRed() {
    return mIsWarehouse ? R.string.warehouse_title : R.string.post_office_title;
  }

  @Override protected int getInputType() {
    return InputType.TYPE_CLASS_TEXT;
  }

  @Override protected int getMinSearchedLength() {
    // With a minimum length of 0, no search text is too short to search.
    return 0;
  }

  @Override protected boolean isNeedToRequestAfterTextChanged() {
    return false;
  }

  private class StreetAdapter extends RecyclerView.Adapter<StreetAdapter.ViewHolder> {
    @Override public WarehousePostOfficeDialogFragment.StreetAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.row_ew_warehouse_post_office, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(WarehousePostOfficeDialogFragment.StreetAdapter.ViewHolder holder, int i) {
      // The row's item is captured at bind time, so the click delivers the entry shown in that
      // row.
      final WarehouseData data = mWarehousePostOfficeList.get(i);
      holder.content.setOnClickListener(v -> {
        ViewUtils.hideKeyboard(mEt, getActivity());
        mListener.onItemClickListener(data);
        dismiss();
      });
      holder.warehousePostOffice.setText(data.getDescription());
    }

    @Override public int getItemCount() {
      return mWarehousePostOfficeList == null ? 0 : mWarehousePostOfficeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      View content;

      TextView warehousePostOffice;

      public ViewHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
        warehousePostOffice = itemView.findViewById(R.id.warehouse_post_office);
      }
    }

  }
}
