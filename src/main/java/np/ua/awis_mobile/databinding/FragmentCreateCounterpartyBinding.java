/*
 * Abstract binding for the fragment_create_counterparty layout. It exposes a title TextView and
 * two nested bindings, one for each included sub-layout, and holds a Counterparty and a
 * CreateCounterPartyPresenter as bindable variables. The inflate overloads build the layout from
 * resources, and bind wraps a view that is already inflated. Each of them passes
 * R.layout.fragment_create_counterparty to ViewDataBinding, which returns the binding for that
 * layout. Setting a variable is left to the subclass, which forwards the values into the nested
 * bindings; the getters return the stored fields.
 */
package np.ua.awis_mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter;

public abstract class FragmentCreateCounterpartyBinding extends ViewDataBinding {
  /**
   * A binding for an included layout rather than a plain view; its own variables are set through
   * its setters.
   */
  @NonNull
  public final PartialFioBinding incFio;

  @NonNull
  public final PartialCounterPartyBinding rlCounterpartyData;

  @NonNull
  public final TextView tvTitle;

  /**
   * The concrete subclass passes this value into both nested bindings.
   */
  @Bindable
  protected Counterparty mCounterParty;

  @Bindable
  protected CreateCounterPartyPresenter mPresenter;

  /**
   * _localFieldCount is the number of observable objects the base class tracks; the concrete
   * subclass passes 2, one for each nested binding.
   */
  protected FragmentCreateCounterpartyBinding(@Nullable Object _bindingComponent,
      @NonNull View _root, int _localFieldCount, @NonNull PartialFioBinding incFio,
      @NonNull PartialCounterPartyBinding rlCounterpartyData, @NonNull TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.incFio = incFio;
    this.rlCounterpartyData = rlCounterpartyData;
    this.tvTitle = tvTitle;
  }

  public abstract void setCounterParty(@Nullable Counterparty counterParty);

  @Nullable
  public Counterparty getCounterParty() {
    return mCounterParty;
  }

  public abstract void setPresenter(@Nullable CreateCounterPartyPresenter presenter);

  @Nullable
  public CreateCounterPartyPresenter getPresenter() {
    return mPresenter;
  }

  /**
   * Uses whatever default DataBindingComponent has been set through DataBindingUtil.
   */
  @NonNull
  public static FragmentCreateCounterpartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters.
   */
  @NonNull
  @Deprecated
  public static FragmentCreateCounterpartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCreateCounterpartyBinding>inflateInternal(inflater, R.layout.fragment_create_counterparty, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCreateCounterpartyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateCounterpartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCreateCounterpartyBinding>inflateInternal(inflater, R.layout.fragment_create_counterparty, null, false, component);
  }

  /**
   * Wraps a view of this layout that is already inflated, instead of inflating a new one.
   */
  public static FragmentCreateCounterpartyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCreateCounterpartyBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentCreateCounterpartyBinding)bind(component, view, R.layout.fragment_create_counterparty);
  }
}
