/*
 * Holds typed references to the views of the sender and recipient form layout, plus a bindable
 * isSender flag, and provides the factory methods that inflate or bind that layout. The
 * constructor receives the views from a concrete subclass and stores them in public final fields.
 * The inflate and bind overloads without a component pass the default component to the deprecated
 * overloads, which hand the layout id to ViewDataBinding. Setting isSender is left to the
 * subclass.
 */
package ua.np.createewmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CeFragmentSenderRecipientBinding extends ViewDataBinding {
  /**
   * Fields come in groups per form entry: an Et edit text, a Ti text input layout and, for several
   * entries, Click and Layout relative layouts.
   */
  public final LinearLayout addressInfoLayout;

  public final CardView addressLayout;

  public final TextInputEditText addressNoteEt;

  public final TextInputLayout addressNoteTi;

  public final RelativeLayout addressTypeClick;

  public final TextInputEditText addressTypeEt;

  public final RelativeLayout addressTypeLayout;

  public final TextInputLayout addressTypeTi;

  public final TextInputEditText apartmentEt;

  public final TextInputLayout apartmentTi;

  public final TextInputEditText buildingEt;

  public final TextInputLayout buildingTi;

  public final RelativeLayout cityClick;

  public final TextInputEditText cityEt;

  public final RelativeLayout cityLayout;

  public final TextInputLayout cityTi;

  public final TextInputEditText counterPartyEt;

  public final RelativeLayout counterPartyLayout;

  public final TextInputLayout counterPartyTi;

  public final LinearLayout fioLayout;

  public final TextInputEditText lastNameEt;

  public final TextInputLayout lastNameTi;

  public final RelativeLayout middleNameClick;

  public final TextInputEditText middleNameEt;

  public final RelativeLayout middleNameLayout;

  public final TextInputLayout middleNameTi;

  public final RelativeLayout nameClick;

  public final TextInputEditText nameEt;

  public final RelativeLayout nameLayout;

  public final TextInputLayout nameTi;

  public final RelativeLayout phoneClick;

  public final TextInputEditText phoneEt;

  public final TextInputLayout phoneTi;

  public final RelativeLayout streetClick;

  public final TextInputEditText streetEt;

  public final RelativeLayout streetLayout;

  public final TextInputLayout streetTi;

  public final RelativeLayout warehousePostOfficeClick;

  public final TextInputEditText warehousePostOfficeEt;

  public final RelativeLayout warehousePostOfficeLayout;

  public final TextInputLayout warehousePostOfficeTi;

  @Bindable
  protected Boolean mIsSender;

  /**
   * Parameters arrive in alphabetical order of field name, so a new view must be added in that
   * same position here and in the subclass's super call.
   */
  protected CeFragmentSenderRecipientBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout addressInfoLayout, CardView addressLayout, TextInputEditText addressNoteEt,
      TextInputLayout addressNoteTi, RelativeLayout addressTypeClick, TextInputEditText addressTypeEt,
      RelativeLayout addressTypeLayout, TextInputLayout addressTypeTi, TextInputEditText apartmentEt,
      TextInputLayout apartmentTi, TextInputEditText buildingEt, TextInputLayout buildingTi,
      RelativeLayout cityClick, TextInputEditText cityEt, RelativeLayout cityLayout, TextInputLayout cityTi,
      TextInputEditText counterPartyEt, RelativeLayout counterPartyLayout, TextInputLayout counterPartyTi,
      LinearLayout fioLayout, TextInputEditText lastNameEt, TextInputLayout lastNameTi,
      RelativeLayout middleNameClick, TextInputEditText middleNameEt, RelativeLayout middleNameLayout,
      TextInputLayout middleNameTi, RelativeLayout nameClick, TextInputEditText nameEt, RelativeLayout nameLayout,
      TextInputLayout nameTi, RelativeLayout phoneClick, TextInputEditText phoneEt, TextInputLayout phoneTi,
      RelativeLayout streetClick, TextInputEditText streetEt, RelativeLayout streetLayout, TextInputLayout streetTi,
      RelativeLayout warehousePostOfficeClick, TextInputEditText warehousePostOfficeEt,
      RelativeLayout warehousePostOfficeLayout, TextInputLayout warehousePostOfficeTi) {
    // The base class gets the binding component, root view and count of observed local fields
    // before the views are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.addressInfoLayout = addressInfoLayout;
    this.addressLayout = addressLayout;
    this.addressNoteEt = addressNoteEt;
    this.addressNoteTi = addressNoteTi;
    this.addressTypeClick = addressTypeClick;
    this.addressTypeEt = addressTypeEt;
    this.addressTypeLayout = addressTypeLayout;
    this.addressTypeTi = addressTypeTi;
    this.apartmentEt = apartmentEt;
    this.apartmentTi = apartmentTi;
    this.buildingEt = buildingEt;
    this.buildingTi = buildingTi;
    this.cityClick = cityClick;
    this.cityEt = cityEt;
    this.cityLayout = cityLayout;
    this.cityTi = cityTi;
    this.counterPartyEt = counterPartyEt;
    this.counterPartyLayout = counterPartyLayout;
    this.counterPartyTi = counterPartyTi;
    this.fioLayout = fioLayout;
    this.lastNameEt = lastNameEt;
    this.lastNameTi = lastNameTi;
    this.middleNameClick = middleNameClick;
    this.middleNameEt = middleNameEt;
    this.middleNameLayout = middleNameLayout;
    this.middleNameTi = middleNameTi;
    this.nameClick = nameClick;
    this.nameEt = nameEt;
    this.nameLayout = nameLayout;
    this.nameTi = nameTi;
    this.phoneClick = phoneClick;
    this.phoneEt = phoneEt;
    this.phoneTi = phoneTi;
    this.streetClick = streetClick;
    this.streetEt = streetEt;
    this.streetLayout = streetLayout;
    this.streetTi = streetTi;
    this.warehousePostOfficeClick = warehousePostOfficeClick;
    this.warehousePostOfficeEt = warehousePostOfficeEt;
    this.warehousePostOfficeLayout = warehousePostOfficeLayout;
    this.warehousePostOfficeTi = warehousePostOfficeTi;
  }

  /**
   * Left to the subclass; getIsSender only reads mIsSender, so the subclass setter must write that
   * field for the getter to see the new value.
   */
  public abstract void setIsSender(Boolean isSender);

  public Boolean getIsSender() {
    return mIsSender;
  }

  /**
   * Uses the default component set through DataBindingUtil; with attachToRoot false the root only
   * supplies layout parameters.
   */
  public static CeFragmentSenderRecipientBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CeFragmentSenderRecipientBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // Inflates R.layout.ce_fragment_sender_recipient through ViewDataBinding, which then builds
    // the binding for the inflated view.
    return ViewDataBinding.<CeFragmentSenderRecipientBinding>inflateInternal(inflater, ua.np.createewmodule.R.layout.ce_fragment_sender_recipient, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, for callers that attach the view themselves.
   */
  public static CeFragmentSenderRecipientBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CeFragmentSenderRecipientBinding inflate(LayoutInflater inflater,
      Object component) {
    // A null root with attachToRoot false leaves the view detached and without parent layout
    // parameters.
    return ViewDataBinding.<CeFragmentSenderRecipientBinding>inflateInternal(inflater, ua.np.createewmodule.R.layout.ce_fragment_sender_recipient, null, false, component);
  }

  /**
   * Binds an already inflated view of this layout using the default component.
   */
  public static CeFragmentSenderRecipientBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CeFragmentSenderRecipientBinding bind(View view, Object component) {
    // Passes the layout id so the data-binding mapper can check the view's tag, as
    // DataBinderMapperImpl does, and build the concrete binding; the cast assumes the result is of
    // this type.
    return (CeFragmentSenderRecipientBinding)bind(component, view, ua.np.createewmodule.R.layout.ce_fragment_sender_recipient);
  }
}
