/*
 * Abstract binding for the partial_counter_party layout. It exposes two EditTexts, two
 * LinearLayouts, two AppCompatRadioButtons, a RadioGroup and a spinner. It holds a Counterparty
 * and a CreateCounterPartyPresenter as bindable variables, and the counterparty fragment binding
 * pushes both in through the abstract setters. The concrete subclass decides how the views react
 * to them. The static inflate and bind methods all pass R.layout.partial_counter_party to
 * ViewDataBinding, so the object returned is the framework's binding for that layout.
 */
package np.ua.awis_mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter;

public abstract class PartialCounterPartyBinding extends ViewDataBinding {
  @NonNull
  public final EditText etEdrpou;

  @NonNull
  public final EditText etName;

  @NonNull
  public final LinearLayout llDescription;

  @NonNull
  public final LinearLayout llOwnership;

  @NonNull
  public final AppCompatRadioButton rbOrganization;

  @NonNull
  public final AppCompatRadioButton rbPrivatPerson;

  @NonNull
  public final RadioGroup rgType;

  @NonNull
  public final AppCompatSpinner spinnerType;

  /**
   * The parent counterparty binding sets this whenever its own counterparty bit or full-refresh
   * bit is dirty.
   */
  @Bindable
  protected Counterparty mCounterParty;

  /**
   * Receives the parent's presenter on a presenter change or a full refresh; incFio does not
   * receive one.
   */
  @Bindable
  protected CreateCounterPartyPresenter mPresenter;

  /**
   * Every view reference is required to be non-null and is fixed at construction; only the two
   * variables change afterwards.
   */
  protected PartialCounterPartyBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull EditText etEdrpou, @NonNull EditText etName,
      @NonNull LinearLayout llDescription, @NonNull LinearLayout llOwnership,
      @NonNull AppCompatRadioButton rbOrganization, @NonNull AppCompatRadioButton rbPrivatPerson,
      @NonNull RadioGroup rgType, @NonNull AppCompatSpinner spinnerType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etEdrpou = etEdrpou;
    this.etName = etName;
    this.llDescription = llDescription;
    this.llOwnership = llOwnership;
    this.rbOrganization = rbOrganization;
    this.rbPrivatPerson = rbPrivatPerson;
    this.rgType = rgType;
    this.spinnerType = spinnerType;
  }

  /**
   * Abstract: the concrete binding decides whether setting this marks views dirty.
   */
  public abstract void setCounterParty(@Nullable Counterparty counterParty);

  @Nullable
  public Counterparty getCounterParty() {
    return mCounterParty;
  }

  /**
   * Called by the parent binding's executeBindings; whether views update depends on the concrete
   * setter.
   */
  public abstract void setPresenter(@Nullable CreateCounterPartyPresenter presenter);

  @Nullable
  public CreateCounterPartyPresenter getPresenter() {
    return mPresenter;
  }

  /**
   * Uses whatever default DataBindingComponent has been set through DataBindingUtil.
   */
  @NonNull
  public static PartialCounterPartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters.
   */
  @NonNull
  @Deprecated
  public static PartialCounterPartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PartialCounterPartyBinding>inflateInternal(inflater, R.layout.partial_counter_party, root, attachToRoot, component);
  }

  @NonNull
  public static PartialCounterPartyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PartialCounterPartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PartialCounterPartyBinding>inflateInternal(inflater, R.layout.partial_counter_party, null, false, component);
  }

  /**
   * Wraps a view of this layout that is already inflated, instead of inflating a new one.
   */
  public static PartialCounterPartyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PartialCounterPartyBinding bind(@NonNull View view, @Nullable Object component) {
    return (PartialCounterPartyBinding)bind(component, view, R.layout.partial_counter_party);
  }
}
