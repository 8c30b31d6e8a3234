/*
 * Declares the city row binding: a CardView field, a bindable Settlement variable with its getter,
 * and static factories that inflate or attach R.layout.ce_row_city. Public overloads pass the
 * default DataBindingComponent to their deprecated counterparts, which delegate to
 * ViewDataBinding. A subclass implements setSettlement and the view updates.
 */
package ua.np.createewmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.np.createewmodule.R;
import ua.np.createewmodule.data.dictionary.address.Settlement;

public abstract class CeRowCityBinding extends ViewDataBinding {
    @NonNull
    public final CardView content;
    @Bindable
    protected Settlement mSettlement;

    protected CeRowCityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CardView content
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
    }

    public abstract void setSettlement(@Nullable Settlement settlement);

    @Nullable
    public Settlement getSettlement() {
        return mSettlement;
    }

    @NonNull
    public static CeRowCityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowCityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CeRowCityBinding>inflateInternal(inflater, R.layout.ce_row_city, root, attachToRoot, component);
    }
    @NonNull
    public static CeRowCityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowCityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so layout parameters declared on the row's XML root are not
        // applied at inflation.
        return ViewDataBinding.<CeRowCityBinding>inflateInternal(inflater, R.layout.ce_row_city, null, false, component);
    }
    public static CeRowCityBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CeRowCityBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The layout id lets the library check the view against ce_row_city before returning the
        // binding.
        return (CeRowCityBinding)bind(component, view, R.layout.ce_row_city);
    }
}
