/*
 * Shows the payment step of express waybill creation as two pairs of radio buttons: payer (sender
 * or recipient) and payment method (cash or non-cash). onCreateView binds the buttons and takes
 * the presenter from the host activity. onViewCreated then preselects buttons from the presenter's
 * recipient data. The four is-methods let callers read the current choice and work only once the
 * buttons are bound.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.ew_create.EwCreateActivity;
import np.ua.awis_mobile.mvp.ew_create.EwCreatePresenter;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;

public class EwCreatePaymentFragment extends Fragment {

  @BindView(R.id.payer_radio_sender)
  RadioButton mRadioSender;
  @BindView(R.id.payer_radio_recipient)
  RadioButton mRadioRecipient;
  @BindView(R.id.payer_type_radio_cash)
  RadioButton mRadioTypeCash;
  @BindView(R.id.payer_type_radio_non_cash)
  RadioButton mRadioTypeNonCash;

  private EwCreatePresenter mEwCreatePresenter;

  public static EwCreatePaymentFragment createFragment() {
    return new EwCreatePaymentFragment();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final View view = inflater.inflate(R.layout.fragment_ew_payment, container, false);
    ButterKnife.bind(this, view);
    // The cast requires the host to be EwCreateActivity; any other host throws ClassCastException.
    // The presenter must be set here because onViewCreated reads it.
    mEwCreatePresenter = ((EwCreateActivity) getActivity()).getEwPresenter();
    return view;
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // When there is no recipient data, no button is touched and the layout's own checked state
    // stays.
    final RfTExpressWaybill recipientData = mEwCreatePresenter.getRecipientData();
    if (recipientData != null) {
      final String payerType;
      final String paymentMethod;
      // A missing payer type becomes an empty string, so the emptiness check below skips
      // preselection.
      if (recipientData.getPayerType() != null) {
        payerType = recipientData.getPayerType().getId();
      } else {
        payerType = "";
      }
      if (!TextUtils.isEmpty(payerType)) {
        // Only the exact, case-sensitive ids "Recipient" and "Sender" check a button; for example
        // "sender" or "Other" changes nothing.
        if (payerType.equals("Recipient")) {
          mRadioRecipient.setChecked(true);
        } else if (payerType.equals("Sender")) {
          mRadioSender.setChecked(true);
        }
      }
      if (recipientData.getPaymentMethod() != null) {
        paymentMethod = recipientData.getPaymentMethod().getId();
      } else {
        paymentMethod = "";
      }
      if (!TextUtils.isEmpty(paymentMethod)) {
        // Matching follows the same rule as the payer: only "Cash" or "NonCash" checks a button.
        if (paymentMethod.equals("Cash")) {
          mRadioTypeCash.setChecked(true);
        } else if (paymentMethod.equals("NonCash")) {
          mRadioTypeNonCash.setChecked(true);
        }
      }
    }
  }

  /**
   * Each reader queries its bound button directly, so it reflects what the user currently has
   * checked, not the stored waybill data.
   */
  public boolean isPayerSender() {
    return mRadioSender.isChecked();
  }
  public boolean isPayerRecipient() {
    return mRadioRecipient.isChecked();
  }
  public boolean isPaymentTypeCash() {
    return mRadioTypeCash.isChecked();
  }
  public boolean isPaymentTypeNonCash() {
    return mRadioTypeNonCash.isChecked();
  }
}
