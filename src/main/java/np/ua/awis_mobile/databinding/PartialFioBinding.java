/*
 * Declares the typed binding for the partial_fio layout. It holds the five views the layout
 * exposes plus the presenter and counterparty variables, and leaves the setters to a subclass that
 * refreshes the views. The static inflate and bind methods create or attach an instance through
 * ViewDataBinding, using either the default component or a given one.
 */
package np.ua.awis_mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

public abstract class PartialFioBinding extends ViewDataBinding {
  @NonNull
  public final AutoCompleteTextViewCustom etFirstName;

  @NonNull
  public final AutoCompleteTextViewCustom etMiddleName;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etSecondName;

  @NonNull
  public final TextView lblPhone;

  /**
   * Held here so getPresenter can return it; only the subclass's setter writes it.
   */
  @Bindable
  protected CreateCounterPartyPresenter mPresenter;

  @Bindable
  protected Counterparty mCounterParty;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; the view references
   * are set once here and, being final, never reassigned.
   */
  protected PartialFioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AutoCompleteTextViewCustom etFirstName, AutoCompleteTextViewCustom etMiddleName,
      EditText etPhone, EditText etSecondName, TextView lblPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etFirstName = etFirstName;
    this.etMiddleName = etMiddleName;
    this.etPhone = etPhone;
    this.etSecondName = etSecondName;
    this.lblPhone = lblPhone;
  }

  public abstract void setPresenter(@Nullable CreateCounterPartyPresenter presenter);

  @Nullable
  public CreateCounterPartyPresenter getPresenter() {
    return mPresenter;
  }

  public abstract void setCounterParty(@Nullable Counterparty counterParty);

  @Nullable
  public Counterparty getCounterParty() {
    return mCounterParty;
  }

  @NonNull
  public static PartialFioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; the deprecated four-argument overload it
    // calls still performs the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PartialFioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PartialFioBinding>inflateInternal(inflater, R.layout.partial_fio, root, attachToRoot, component);
  }

  @NonNull
  public static PartialFioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PartialFioBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return ViewDataBinding.<PartialFioBinding>inflateInternal(inflater, R.layout.partial_fio, null, false, component);
  }

  public static PartialFioBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PartialFioBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to an already inflated view; the cast assumes the view was inflated from
    // partial_fio.
    return (PartialFioBinding)bind(component, view, R.layout.partial_fio);
  }
}
