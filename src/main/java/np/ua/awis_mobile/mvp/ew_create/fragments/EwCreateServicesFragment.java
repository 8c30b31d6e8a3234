/*
 * Lets the user pick extra services for the document being created, shows the picked ones in a
 * list, and stores each row's entered value and payer choice back into its service object.
 * `createFragment` puts the offered services into the arguments. `onCreateView` reads them back,
 * takes the presenter from the host activity, sets up the list, and starts loading time intervals
 * in the background. The add button opens a dialog of services not picked yet, and tapping one
 * appends it to `mSelectedServicesList`. The adapter and its holders read from that same list and
 * write edits into its objects, and `getSelectedServicesList` exposes it to callers.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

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
import np.ua.awis_mobile.network.model.create_ew.AvailableServices;
import np.ua.awis_mobile.network.model.create_ew.TimeInterval;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EwCreateServicesFragment extends Fragment {

  private static final String SERVICES = "SERVICES";

  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;

  private ServiceAdapter mServiceAdapter;
  private List<AvailableServices> mAvailableServicesList;
  /**
   * Shared by the adapter, the row listeners and the callers of `getSelectedServicesList`.
   * Positions in the list view are indexes into this list.
   */
  private final List<AvailableServices> mSelectedServicesList = new ArrayList<>();

  private List<TimeInterval> mTimeIntervalList;

  private EwCreatePresenter mEwCreatePresenter;

  private String mTimeInterval;

  public static EwCreateServicesFragment createFragment(ArrayList<AvailableServices> servicesList) {
    EwCreateServicesFragment fragment = new EwCreateServicesFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable(SERVICES, servicesList);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_ew_services, container, false);
    ButterKnife.bind(this, rootView);
    // Requires the host to be an `EwCreateActivity`; any other activity fails this cast.
    mEwCreatePresenter = ((EwCreateActivity) getActivity()).getEwPresenter();
    // Requires that the fragment was built with `createFragment`; otherwise the arguments or the
    // `SERVICES` entry would be missing.
    mAvailableServicesList = (List<AvailableServices>) getArguments().getSerializable(SERVICES);
    //disable default payer
    for (AvailableServices services : mAvailableServicesList) {
      if (services.isPayerVisible()) {
        services.disableDefaultPayer();
      }
    }
    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(linearLayoutManager);
    mServiceAdapter = new ServiceAdapter();
    mRecyclerView.setAdapter(mServiceAdapter);

    loadTimeIntervals();
    return rootView;
  }

  @OnClick(R.id.add_service)
  void addPlaceOnClick() {
    addNewService();
  }

  /**
   * Services are matched by `getRef`, not by identity. For example, with A, B and C offered and B
   * already picked, the dialog lists A and C. When every service is picked, the list is empty and
   * no dialog opens.
   */
  private void addNewService() {
    List<AvailableServices> notSelectedService = new ArrayList<>();
    for (AvailableServices service : mAvailableServicesList) {
      boolean isNotSelected = true;
      for (AvailableServices selectedService : mSelectedServicesList) {
        if (service.getRef().equals(selectedService.getRef())) {
          isNotSelected = false;
          break;
        }
      }
      if (isNotSelected) {
        notSelectedService.add(service);
      }
    }

    if (notSelectedService.size() > 0) {
      View dialogView = getLayoutInflater().inflate(R.layout.row_service_dialog, null);
      LinearLayout linearLayout = dialogView.findViewById(R.id.content_layout);
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
      alertDialogBuilder.setTitle(R.string.ewc_chose_service)
          .setView(dialogView)
          .setNegativeButton(R.string.cancel, null);

      // The dialog is shown before its rows are built, because each row's click handler has to
      // dismiss this exact dialog instance.
      final AlertDialog alertDialog = alertDialogBuilder.show();

      for (final AvailableServices service : notSelectedService) {
        View serviceView = getLayoutInflater().inflate(R.layout.row_service_item, null);
        serviceView.setOnClickListener(v -> {
          // The object from `mAvailableServicesList` itself is added, so later edits in the row
          // change that same object.
          mSelectedServicesList.add(service);
          mServiceAdapter.notifyDataSetChanged();
          alertDialog.dismiss();
        });
        TextView textView = serviceView.findViewById(R.id.service_title);
        textView.setText(service.getDescription());
        linearLayout.addView(serviceView);
      }
    }
  }

  private void selectTimeInterval() {
    final LayoutInflater layoutInflater = getLayoutInflater();
    // Does nothing until `loadTimeIntervals` has delivered a non-empty list.
    if (mTimeIntervalList != null && mTimeIntervalList.size() > 0) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
      alertDialogBuilder.setMessage(R.string.ewc_time_intervals);

      LinearLayout linearLayout = new LinearLayout(getActivity());
      linearLayout.setOrientation(LinearLayout.VERTICAL);

      for (final TimeInterval interval : mTimeIntervalList) {
        TextView textView = (TextView) layoutInflater.inflate(R.layout.row_ew_time_interval, null);
        textView.setText(interval.getValue());
        linearLayout.addView(textView);
      }

      alertDialogBuilder.show();
    }
  }

  private void loadTimeIntervals() {
    // Fetches on the IO scheduler and assigns on the main thread. On error the list keeps its
    // previous value, which is null before any success.
    mEwCreatePresenter.getTimeIntervalObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(timeIntervalResponse -> mTimeIntervalList = timeIntervalResponse,
            error -> {
              //do nothing
            });
  }

  /**
   * Returns the live list, so the caller sees later additions, removals and edits.
   */
  public List<AvailableServices> getSelectedServicesList() {
    return mSelectedServicesList;
  }

  public String getTimeInterval() {
    return mTimeInterval;
  }

  class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceVh> {

    @Override
    public EwCreateServicesFragment.ServiceAdapter.ServiceVh onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_service, parent, false);
      return new ServiceVh(view);
    }

    @Override
    public void onBindViewHolder(ServiceVh holder, final int position) {
      // The position must be set before the `setText` and `setChecked` calls below. Those calls
      // fire the holder's listeners, which write into whichever service `mPosition` points at, so
      // a recycled holder would otherwise write into its previous row.
      holder.setPosition(position);
      final AvailableServices service = mSelectedServicesList.get(position);

      holder.mTitle.setText(service.getDescription());
      holder.mPayerTitle.setText(R.string.ewc_service_payer);
      // Removes by object and then rebinds every row, so every remaining holder gets its new
      // index.
      holder.mBtnRemove.setOnClickListener(v -> {
        mSelectedServicesList.remove(service);
        mServiceAdapter.notifyDataSetChanged();
      });

      holder.mValueEt.setText(service.getValue());

      // The two radio buttons always show opposite states, taken from the single `isPayerSender`
      // flag.
      holder.mPayerRecipientRb.setChecked(!service.isPayerSender());
      holder.mPayerSenderRb.setChecked(service.isPayerSender());

      // Hides the value and payer controls for services whose payer is not visible.
      int visible = service.isPayerVisible() ? View.VISIBLE : View.GONE;
      holder.mContentLayout.setVisibility(visible);
    }

    @Override
    public int getItemCount() {
      return mSelectedServicesList.size();
    }

    class ServiceVh extends RecyclerView.ViewHolder {

      @BindView(R.id.title)
      TextView mTitle;
      @BindView(R.id.payer_title)
      TextView mPayerTitle;
      @BindView(R.id.btn_remove)
      View mBtnRemove;
      @BindView(R.id.service_content_layout)
      View mContentLayout;
      @BindView(R.id.service_value)
      EditText mValueEt;
      @BindView(R.id.service_payer_recipient)
      RadioButton mPayerRecipientRb;
      @BindView(R.id.service_payer_sender)
      RadioButton mPayerSenderRb;

      /**
       * Index into `mSelectedServicesList`, refreshed on every bind. All three listeners look up
       * their service through it.
       */
      private int mPosition;

      ServiceVh(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mValueEt.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //no need
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change stores the whole current text as the service value.
            AvailableServices availableService = mSelectedServicesList.get(mPosition);
            availableService.setValue(mValueEt.getText().toString());
          }

          @Override
          public void afterTextChanged(Editable s) {
            //no need
          }
        });
        // Only the button that becomes checked writes to the service. The matching uncheck event
        // is ignored, so each switch sets the flag once.
        mPayerRecipientRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
          if (isChecked) {
            AvailableServices availableService = mSelectedServicesList.get(mPosition);
            availableService.setPayerSender(false);
          }
        });
        mPayerSenderRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
          if (isChecked) {
            AvailableServices availableService = mSelectedServicesList.get(mPosition);
            availableService.setPayerSender(true);
          }
        });
      }

      public void setPosition(int position) {
        this.mPosition = position;
      }
    }
  }
}
