/*
 * Binds the fragment's fields to views in the given layout by id and wires the OK and cancel
 * buttons to createAddress and clickCancel; unbind reverses all of it. The button views are kept
 * in fields so that their listeners can be removed later.
 */
package np.ua.awis_mobile.ui.create_address;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

public class CreateAddressDialogFragment_ViewBinding implements Unbinder {
  private CreateAddressDialogFragment target;

  /**
   * Holds the OK button so that unbind can remove its click listener.
   */
  private View view2131296446;

  /**
   * Holds the cancel button for the same reason.
   */
  private View view2131296423;

  public CreateAddressDialogFragment_ViewBinding(final CreateAddressDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the id is missing from the layout or the
    // view has a different type.
    target.mEtStreet = Utils.findRequiredViewAsType(source, R.id.et_street, "field 'mEtStreet'", AutoCompleteTextViewCustom.class);
    target.mEtBuilding = Utils.findRequiredViewAsType(source, R.id.et_building, "field 'mEtBuilding'", AutoCompleteTextViewCustom.class);
    target.mEtComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'mEtComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mBtnOk' and method 'createAddress'");
    target.mBtnOk = Utils.castView(view, R.id.btn_ok, "field 'mBtnOk'", Button.class);
    view2131296446 = view;
    // A debouncing listener drops clicks that follow each other too quickly, so a double tap does
    // not call createAddress twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'clickCancel'");
    view2131296423 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
  }

  @Override
  public void unbind() {
    CreateAddressDialogFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtStreet = null;
    target.mEtBuilding = null;
    target.mEtComment = null;
    target.mBtnOk = null;

    // Removing the listeners drops their references to the fragment.
    view2131296446.setOnClickListener(null);
    view2131296446 = null;
    view2131296423.setOnClickListener(null);
    view2131296423 = null;
  }
}
