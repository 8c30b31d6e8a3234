/*
 * Screen for entering a waybill's places, each with a description, declared cost, real weight and
 * three dimensions, plus one cargo type held by the presenter. mDescriptionPlaceList is the one
 * shared model. The adapter reads it when binding rows. Each row's text watchers write edits back
 * into it at the holder's stored position, and getDescriptionPlaceList hands out the same list.
 * The presenter is taken from the hosting EwCreateActivity. When the presenter has no recipient
 * data, the cargo type dialog opens at once, and picking a type creates the first place if the
 * list is empty.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.ew_create.EwCreateActivity;
import np.ua.awis_mobile.mvp.ew_create.EwCreatePresenter;
import np.ua.awis_mobile.network.model.create_ew.create_request.DescriptionPlace;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.util.ViewUtils;

public class EwCreateDescriptionFragment extends Fragment {
  @BindView(R.id.places_count) TextView mPlacesCount;
  @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
  @BindView(R.id.package_type_value) TextView mPackageTypeValue;
  /**
   * Lives on the fragment, not the view, so places added earlier are still there when the view is
   * rebuilt.
   */
  private final List<DescriptionPlace> mDescriptionPlaceList = new ArrayList<>();
  private DescriptionAdapter mAdapter;
  private EwCreatePresenter mEwCreatePresenter;
  /**
   * Index of a just-added place whose row should take focus when bound. -1 means none. After one
   * focus it becomes -99, which matches no position, so later rebinds do not steal focus.
   */
  private int mNewPosition = -1;

  public static EwCreateDescriptionFragment createFragment() {
    EwCreateDescriptionFragment fragment = new EwCreateDescriptionFragment();
    return fragment;
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ew_description, container, false);
    ButterKnife.bind(this, view);
    // The cast fails if the fragment is hosted by any activity other than EwCreateActivity.
    mEwCreatePresenter = ((EwCreateActivity) getActivity()).getEwPresenter();
    mAdapter = new DescriptionAdapter();
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setAdapter(mAdapter);
    mPlacesCount.setText(getString(R.string.places_count, mDescriptionPlaceList.size()));
    return view;
  }

  /**
   * Only the first place gets the value. With an empty list, get(0) throws
   * IndexOutOfBoundsException.
   */
  public void updateAdapterValues(double value) {
    mDescriptionPlaceList.get(0).setDescribedCost(value);
    mAdapter.notifyDataSetChanged();
  }

  @OnClick(R.id.btn_add)
  void addPlaceOnClick() {
    addNewDescriptionPlace();
  }

  private void addNewDescriptionPlace() {
    mDescriptionPlaceList.add(new DescriptionPlace());
    mPlacesCount.setText(getString(R.string.places_count, mDescriptionPlaceList.size()));
    mAdapter.notifyDataSetChanged();
    // The position is set after the notify because RecyclerView rebinds on its next layout pass.
    // By then mNewPosition already points at the new last index, for example 2 after the third
    // place is added.
    mNewPosition = mDescriptionPlaceList.size() - 1;
  }

  private void removeNewDescriptionPlace(DescriptionPlace descriptionPlace) {
    // List.remove(Object) drops the first element equal to the argument, so removal does not
    // depend on a row index that may have shifted.
    mDescriptionPlaceList.remove(descriptionPlace);
    mPlacesCount.setText(getString(R.string.places_count, mDescriptionPlaceList.size()));
    mAdapter.notifyDataSetChanged();
    ViewUtils.hideKeyboardFromActivity(getActivity());
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (mEwCreatePresenter.getRecipientData() == null) {
      onPackageTypeLayoutClick();
    } else {
      final RfTExpressWaybill rfTExpressWaybill = mEwCreatePresenter.getRecipientData();
      // Assumes the stored waybill has a non-null cargo type. The presenter's cargo type is
      // restored from its id.
      mPackageTypeValue.setText(rfTExpressWaybill.getCargoType().getName());
      mEwCreatePresenter.setCargoType(rfTExpressWaybill.getCargoType().getId());
      rfTExpressWaybill.getCost();
    }
  }

  @OnClick(R.id.package_type_layout)
  void onPackageTypeLayoutClick() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    final View view = getLayoutInflater().inflate(R.layout.dialog_cargo_type, null);
    builder.setTitle(R.string.ewc_cargo_type).setView(view).setNegativeButton(R.string.cancel, null);
    // show() returns the dialog, which the option listeners below need in order to dismiss it.
    final AlertDialog dialog = builder.show();
    view.findViewById(R.id.cargo).setOnClickListener(view1 -> {
      boolean isEmpty = TextUtils.isEmpty(mEwCreatePresenter.getCargoType());
      // A place is added only when none exist, so choosing a type again does not add extra places.
      if (mDescriptionPlaceList.size() == 0) {
        addNewDescriptionPlace();
      }
      mPackageTypeValue.setText(R.string.ewc_cargo_type_cargo);
      // The presenter receives a fixed code ("Cargo", "Documents" or "Parcel"), while the screen
      // shows the localized label.
      mEwCreatePresenter.setCargoType("Cargo");
      dialog.dismiss();
    });
    view.findViewById(R.id.documents).setOnClickListener(view1 -> {
      boolean isEmpty = TextUtils.isEmpty(mEwCreatePresenter.getCargoType());
      if (mDescriptionPlaceList.size() == 0) {
        addNewDescriptionPlace();
      }
      mPackageTypeValue.setText(R.string.ewc_cargo_type_documents);
      mEwCreatePresenter.setCargoType("Documents");
      dialog.dismiss();
    });
    view.findViewById(R.id.parcel).setOnClickListener(view1 -> {
      boolean isEmpty = TextUtils.isEmpty(mEwCreatePresenter.getCargoType());
      if (mDescriptionPlaceList.size() == 0) {
        addNewDescriptionPlace();
      }
      mPackageTypeValue.setText(R.string.ewc_cargo_type_parcel);
      mEwCreatePresenter.setCargoType("Parcel");
      dialog.dismiss();
    });
  }

  class DescriptionAdapter extends RecyclerView.Adapter<DescriptionAdapter.DescriptionVh> {
    @Override public DescriptionVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new DescriptionVh(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ew_description, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull DescriptionVh holder, int position) {
      // The position must be set first. Each setText below fires this holder's watchers, which
      // write into mDescriptionPlaceList.get(mPosition). A stale position would copy this row's
      // values into another place.
      holder.setPosition(position);
      final DescriptionPlace descriptionPlace = mDescriptionPlaceList.get(position);
      holder.mNumber.setText(getString(R.string.places_number, position + 1));
      // The handler captures the place object, not the position, so it removes the right place
      // even after other rows shift.
      holder.mRemoveBtn.setOnClickListener(view -> {
        removeNewDescriptionPlace(descriptionPlace);
      });
      holder.mCopyBtn.setVisibility(View.GONE);
      holder.mWeightVolumetric.setText(
          getString(R.string.ewc_weight_volumetric, descriptionPlace.getWeightVolumetricString()));
      holder.mEtPackageDescription.setText(descriptionPlace.getPackageDescription());
      // Zero or negative values show as a blank field, not "0". The watcher stores a blank field
      // as 0.
      if (descriptionPlace.getDescribedCost() > 0D) {
        holder.mEtDescribedCost.setText(descriptionPlace.getDescribedCostString());
      } else {
        holder.mEtDescribedCost.setText("");
      }
      if (descriptionPlace.getWeightReal() > 0D) {
        holder.mEtWeightReal.setText(descriptionPlace.getWeightRealString());
      } else {
        holder.mEtWeightReal.setText("");
      }
      if (descriptionPlace.getWidth() > 0D) {
        holder.mEtVolumetricWidth.setText(descriptionPlace.getWidthString());
      } else {
        holder.mEtVolumetricWidth.setText("");
      }
      if (descriptionPlace.getLength() > 0D) {
        holder.mEtVolumetricLength.setText(descriptionPlace.getLengthString());
      } else {
        holder.mEtVolumetricLength.setText("");
      }
      if (descriptionPlace.getHeight() > 0D) {
        holder.mEtVolumetricHeight.setText(descriptionPlace.getHeightString());
      } else {
        holder.mEtVolumetricHeight.setText("");
      }
      // This runs only for the row of a just-added place, which gets focus and the keyboard once.
      if (mNewPosition == position) {
        holder.mEtPackageDescription.requestFocus();
        mNewPosition = -99;
        ViewUtils.showKeyBoard(getActivity());
      }
    }

    @Override public int getItemCount() {
      return mDescriptionPlaceList.size();
    }

    class DescriptionVh extends RecyclerView.ViewHolder {
      @BindView(R.id.number) TextView mNumber;
      @BindView(R.id.weight_volumetric) TextView mWeightVolumetric;
      @BindView(R.id.btn_copy) View mCopyBtn;
      @BindView(R.id.btn_remove) View mRemoveBtn;
      @BindView(R.id.et_package_description) EditText mEtPackageDescription;
      @BindView(R.id.et_described_cost) EditText mEtDescribedCost;
      @BindView(R.id.et_weight_real) EditText mEtWeightReal;
      @BindView(R.id.et_volumetric_width) EditText mEtVolumetricWidth;
      @BindView(R.id.et_volumetric_length) EditText mEtVolumetricLength;
      @BindView(R.id.et_volumetric_height) EditText mEtVolumetricHeight;

      /**
       * Index in mDescriptionPlaceList that every watcher of this holder writes to. It is updated
       * on each bind as RecyclerView reuses the holder for other rows.
       */
      private int mPosition;

      DescriptionVh(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mEtPackageDescription.addTextChangedListener(new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This reads the field itself rather than s. Both hold the same text inside
            // onTextChanged.
            mDescriptionPlaceList.get(mPosition).setPackageDescription(mEtPackageDescription.getText().toString());
          }

          @Override public void afterTextChanged(Editable s) {
          }
        });
        mEtDescribedCost.addTextChangedListener(new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A cleared field stores 0. Text that does not parse, such as "-" or "1,5", leaves
            // the stored cost unchanged.
            try {
              final double value = mEtDescribedCost.length() == 0 ? 0D : Double.parseDouble(mEtDescribedCost.getText().toString());
              mDescriptionPlaceList.get(mPosition).setDescribedCost(value);
            } catch (Exception e) {
            }
          }

          @Override public void afterTextChanged(Editable s) {
          }
        });
        mEtWeightReal.addTextChangedListener(new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
              // This follows the same rules as the cost field: "2.5" stores 2.5, an empty field
              // stores 0, and "." throws inside the try, so the stored weight stays as it was.
              final double value = mEtWeightReal.length() == 0 ? 0D : Double.parseDouble(mEtWeightReal.getText().toString());
              mDescriptionPlaceList.get(mPosition).setWeightReal(value);
            } catch (Exception e) {
            }
          }

          @Override public void afterTextChanged(Editable s) {
          }
        });
        mEtVolumetricWidth.addTextChangedListener(new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
              final double value = mEtVolumetricWidth.length() == 0 ? 0D : Double.parseDouble(mEtVolumetricWidth.getText().toString());
              mDescriptionPlaceList.get(mPosition).setWidth(value);
              // The volumetric weight label is refreshed after each dimension edit. If parsing
              // fails, neither the dimension nor the label changes.
              mWeightVolumetric.setText(
                  getString(R.string.ewc_weight_volumetric, mDescriptionPlaceList.get(mPosition).getWeightVolumetricString()));
            } catch (Exception e) {
            }
          }

          @Override public void afterTextChanged(Editable s) {
          }
        });
        mEtVolumetricLength.addTextChangedListener(new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
              final double value = mEtVolumetricLength.length() == 0 ? 0D : Double.parseDouble(mEtVolumetricLength.getText().toString());
              mDescriptionPlaceList.get(mPosition).setLength(value);
              mWeightVolumetric.setText(
                  getString(R.string.ewc_weight_volumetric, mDescriptionPlaceList.get(mPosition).getWeightVolumetricString()));
            } catch (Exception e) {
            }
          }

          @Override public void afterTextChanged(Editable s) {
          }
        });
        mEtVolumetricHeight.addTextChangedListener(new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
              // For example, clearing the height field stores 0 and rebuilds the label from the
              // place's new values.
              final double value = mEtVolumetricHeight.length() == 0 ? 0D : Double.parseDouble(mEtVolumetricHeight.getText().toString());
              mDescriptionPlaceList.get(mPosition).setHeight(value);
              mWeightVolumetric.setText(
                  getString(R.string.ewc_weight_volumetric, mDescriptionPlaceList.get(mPosition).getWeightVolumetricString()));
            } catch (Exception e) {
            }
          }

          @Override public void afterTextChanged(Editable s) {
          }
        });
      }

      public void setPosition(int position) {
        // Called from onBindViewHolder before any field text is set.
        this.mPosition = position;
      }
    }
  }

  public List<DescriptionPlace> getDescriptionPlaceList() {
    // This returns the live list, not a copy. Callers see later edits, and any changes they make
    // reach the adapter without a notify.
    return mDescriptionPlaceList;
  }
}
