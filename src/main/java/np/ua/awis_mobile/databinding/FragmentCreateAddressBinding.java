/*
 * Abstract binding for the fragment_create_address layout. It keeps fixed references to five views
 * from that layout and two bindable variables, an Address and a CreateAddressPresenter. The
 * inflate overloads build the layout from resources, and bind wraps a view that is already
 * inflated. Each of them passes R.layout.fragment_create_address to ViewDataBinding and returns
 * the binding the framework creates for that layout id. The variable setters are abstract, so a
 * subclass decides what a change triggers; the getters just return the stored fields.
 */
package np.ua.awis_mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.ui.create_address.CreateAddressPresenter;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

public abstract class FragmentCreateAddressBinding extends ViewDataBinding {
  @NonNull
  public final AutoCompleteTextViewCustom etBuilding;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final AutoCompleteTextViewCustom etStreet;

  @NonNull
  public final LinearLayout llDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * Read by the subclass's binding pass, which takes the note from this address.
   */
  @Bindable
  protected Address mAddress;

  @Bindable
  protected CreateAddressPresenter mPresenter;

  /**
   * _localFieldCount is the number of observable objects the base class tracks for this binding.
   * Each view argument is stored once here and never reassigned.
   */
  protected FragmentCreateAddressBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull AutoCompleteTextViewCustom etBuilding,
      @NonNull EditText etComment, @NonNull AutoCompleteTextViewCustom etStreet,
      @NonNull LinearLayout llDescription, @NonNull TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etBuilding = etBuilding;
    this.etComment = etComment;
    this.etStreet = etStreet;
    this.llDescription = llDescription;
    this.tvTitle = tvTitle;
  }

  /**
   * Abstract: the concrete binding decides whether setting this marks views dirty and schedules a
   * rebind.
   */
  public abstract void setAddress(@Nullable Address address);

  @Nullable
  public Address getAddress() {
    return mAddress;
  }

  /**
   * Abstract like setAddress; the concrete binding may store the value without triggering any view
   * update.
   */
  public abstract void setPresenter(@Nullable CreateAddressPresenter presenter);

  @Nullable
  public CreateAddressPresenter getPresenter() {
    return mPresenter;
  }

  /**
   * Uses whatever default DataBindingComponent has been set through DataBindingUtil, which may be
   * null.
   */
  @NonNull
  public static FragmentCreateAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the new view is not added to
   * it.
   */
  @NonNull
  @Deprecated
  public static FragmentCreateAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCreateAddressBinding>inflateInternal(inflater, R.layout.fragment_create_address, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCreateAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent container and never attaches, so the root view gets no parent layout
   * parameters.
   */
  @NonNull
  @Deprecated
  public static FragmentCreateAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCreateAddressBinding>inflateInternal(inflater, R.layout.fragment_create_address, null, false, component);
  }

  /**
   * Binds a view of this layout that is already inflated, instead of inflating a new one.
   */
  public static FragmentCreateAddressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCreateAddressBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentCreateAddressBinding)bind(component, view, R.layout.fragment_create_address);
  }
}
