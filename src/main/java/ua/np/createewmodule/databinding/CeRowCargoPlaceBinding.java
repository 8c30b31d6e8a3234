/*
 * Declares the view fields and the bindable cargoPlace variable for the cargo-place row layout,
 * plus static factories that inflate or attach that layout. Each public inflate and bind overload
 * fills in the default DataBindingComponent and delegates to its deprecated counterpart. That
 * counterpart calls into ViewDataBinding with R.layout.ce_row_cargo_place. A subclass supplies
 * setCargoPlace and the code that writes values into the views.
 */
package ua.np.createewmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ua.np.createewmodule.R;
import ua.np.createewmodule.data.dictionary.cargo.CargoPlace;

/**
 * Abstract so that only a subclass that knows the layout's slot mapping can build it; the
 * factories below return instances typed as this class.
 */
public abstract class CeRowCargoPlaceBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnCopy;
    @NonNull
    public final ImageView btnRemove;
    @NonNull
    public final TextInputEditText describedCostEt;
    @NonNull
    public final TextInputLayout describedCostTi;
    @NonNull
    public final TextView number;
    @NonNull
    public final TextInputEditText packageDescriptionEt;
    @NonNull
    public final TextInputLayout packageDescriptionTi;
    @NonNull
    public final TextInputEditText volumetricHeightEt;
    @NonNull
    public final TextInputLayout volumetricHeightTi;
    @NonNull
    public final TextInputEditText volumetricLengthEt;
    @NonNull
    public final TextInputLayout volumetricLengthTi;
    @NonNull
    public final TextInputEditText volumetricWidthEt;
    @NonNull
    public final TextInputLayout volumetricWidthTi;
    @NonNull
    public final TextInputEditText weightRealEt;
    @NonNull
    public final TextInputLayout weightRealTi;
    @NonNull
    public final TextView weightVolumetric;
    @Bindable
    protected CargoPlace mCargoPlace;

    /**
     * Receives views that have already been located, in a fixed order, and stores them as final
     * fields; _localFieldCount tells the base class how many observable fields will be tracked.
     */
    protected CeRowCargoPlaceBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView btnCopy, ImageView btnRemove, TextInputEditText describedCostEt
        , TextInputLayout describedCostTi, TextView number, TextInputEditText packageDescriptionEt
        , TextInputLayout packageDescriptionTi, TextInputEditText volumetricHeightEt
        , TextInputLayout volumetricHeightTi, TextInputEditText volumetricLengthEt
        , TextInputLayout volumetricLengthTi, TextInputEditText volumetricWidthEt
        , TextInputLayout volumetricWidthTi, TextInputEditText weightRealEt
        , TextInputLayout weightRealTi, TextView weightVolumetric
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCopy = btnCopy;
        this.btnRemove = btnRemove;
        this.describedCostEt = describedCostEt;
        this.describedCostTi = describedCostTi;
        this.number = number;
        this.packageDescriptionEt = packageDescriptionEt;
        this.packageDescriptionTi = packageDescriptionTi;
        this.volumetricHeightEt = volumetricHeightEt;
        this.volumetricHeightTi = volumetricHeightTi;
        this.volumetricLengthEt = volumetricLengthEt;
        this.volumetricLengthTi = volumetricLengthTi;
        this.volumetricWidthEt = volumetricWidthEt;
        this.volumetricWidthTi = volumetricWidthTi;
        this.weightRealEt = weightRealEt;
        this.weightRealTi = weightRealTi;
        this.weightVolumetric = weightVolumetric;
    }

    /**
     * Implementations must store the value in mCargoPlace so that getCargoPlace returns the
     * current value; null is allowed by the annotation.
     */
    public abstract void setCargoPlace(@Nullable CargoPlace cargoPlace);

    @Nullable
    public CargoPlace getCargoPlace() {
        return mCargoPlace;
    }

    @NonNull
    public static CeRowCargoPlaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowCargoPlaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CeRowCargoPlaceBinding>inflateInternal(inflater, R.layout.ce_row_cargo_place, root, attachToRoot, component);
    }
    @NonNull
    public static CeRowCargoPlaceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowCargoPlaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<CeRowCargoPlaceBinding>inflateInternal(inflater, R.layout.ce_row_cargo_place, null, false, component);
    }
    public static CeRowCargoPlaceBinding bind(@NonNull android.view.View view) {
        // Wraps a view that was already inflated from ce_row_cargo_place instead of inflating a
        // new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CeRowCargoPlaceBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Passes the layout id so the library can check the view against this layout before
        // returning a binding.
        return (CeRowCargoPlaceBinding)bind(component, view, R.layout.ce_row_cargo_place);
    }
}
