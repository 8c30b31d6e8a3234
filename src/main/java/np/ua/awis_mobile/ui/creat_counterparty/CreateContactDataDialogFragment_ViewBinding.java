/*
 * Connects the fragment's annotated fields and click methods to the inflated layout. The
 * constructor looks up each required view by ID, checks its type and assigns it straight into the
 * fragment's fields, which therefore cannot be private. It then routes the OK and cancel buttons
 * to createCounterParty and clickCancel. unbind undoes all of this once. ButterKnife.bind in the
 * fragment finds this class by its name and returns it as the Unbinder that onDestroyView calls.
 */
package np.ua.awis_mobile.ui.creat_counterparty;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

public class CreateContactDataDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; the null value is what makes a second
   * unbind fail.
   */
  private CreateContactDataDialogFragment target;

  /**
   * The two button views are kept so unbind can detach their click listeners.
   */
  private View btnOkView;
  private View btnCancelView;

  @UiThread
  public CreateContactDataDialogFragment_ViewBinding(
      final CreateContactDataDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with a message naming the field if the layout lacks the ID or
    // the view has a different type, so layout mismatches fail at bind time.
    target.mRbPrivatPerson =
        Utils.findRequiredViewAsType(
            source, R.id.rb_privat_person, "field 'mRbPrivatPerson'", AppCompatRadioButton.class);
    target.mRbOrganization =
        Utils.findRequiredViewAsType(
            source, R.id.rb_organization, "field 'mRbOrganization'", AppCompatRadioButton.class);
    target.mRgType = Utils.findRequiredViewAsType(source, R.id.rg_type, "field 'mRgType'", RadioGroup.class);
    target.mSpinnerType =
        Utils.findRequiredViewAsType(
            source, R.id.spinner_type, "field 'mSpinnerType'", AppCompatSpinner.class);
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    target.mEtEdrpou = Utils.findRequiredViewAsType(source, R.id.et_edrpou, "field 'mEtEdrpou'", EditText.class);
    target.mEtSecondName =
        Utils.findRequiredViewAsType(source, R.id.et_second_name, "field 'mEtSecondName'", EditText.class);
    target.mEtFirstName =
        Utils.findRequiredViewAsType(
            source, R.id.et_first_name, "field 'mEtFirstName'", AutoCompleteTextViewCustom.class);
    target.mEtMiddleName =
        Utils.findRequiredViewAsType(
            source, R.id.et_middle_name, "field 'mEtMiddleName'", AutoCompleteTextViewCustom.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
    target.mRlCounterpartyData =
        Utils.findRequiredViewAsType(
            source, R.id.rl_counterparty_data, "field 'mRlCounterpartyData'", RelativeLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'createCounterParty'");
    btnOkView = view;
    // The debouncing listener drops further clicks until the main looper next runs, so a quick
    // double tap on OK calls createCounterParty only once.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.createCounterParty();
          }
        });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'clickCancel'");
    btnCancelView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.clickCancel();
          }
        });
  }

  @Override
  @CallSuper
  public void unbind() {
    final CreateContactDataDialogFragment target = this.target;
    // Calling unbind twice is rejected instead of silently nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment outlive its views without holding them; any fragment
    // code touching these fields after unbinding gets null.
    target.mRbPrivatPerson = null;
    target.mRbOrganization = null;
    target.mRgType = null;
    target.mSpinnerType = null;
    target.mEtName = null;
    target.mEtEdrpou = null;
    target.mEtSecondName = null;
    target.mEtFirstName = null;
    target.mEtMiddleName = null;
    target.mEtPhone = null;
    target.mRlCounterpartyData = null;
    target.mTvTitle = null;

    // The anonymous listeners capture the fragment, so detaching them breaks the reference from
    // the views back to it.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
