/*
 * Declares the binding type for the ce_row_warehouse_post_office row. It holds the card view and
 * the warehouse variable, and leaves setWarehouse and the writing into views to a subclass. Every
 * static inflate and bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with this layout's id, and casts the result to this type. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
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
import ua.np.createewmodule.data.dictionary.address.Warehouse;

/**
 * Base type for the ce_row_warehouse_post_office layout. It exposes the views with ids and holds the warehouse variable.
 */
public abstract class CeRowWarehousePostOfficeBinding extends ViewDataBinding {
    /**
     * Taken from the mapped views by the subclass constructor and final, so it stays the same view
     * for the binding's whole life.
     */
    @NonNull
    public final CardView content;
    /**
     * Null until setWarehouse is called. The getter returns it unchanged.
     */
    @Bindable
    protected Warehouse mWarehouse;

    /**
     * The subclass passes 0 for _localFieldCount, as it observes no fields, and the card cast from
     * its array of mapped views.
     */
    protected CeRowWarehousePostOfficeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CardView content
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
    }

    /**
     * The subclass stores the value in mWarehouse and schedules a rebind, so the row text follows
     * on the next binding pass.
     */
    public abstract void setWarehouse(@Nullable Warehouse warehouse);

    @Nullable
    public Warehouse getWarehouse() {
        return mWarehouse;
    }

    @NonNull
    public static CeRowWarehousePostOfficeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false the row is not added to root, which is what a list adapter
        // expects; root still supplies the layout params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowWarehousePostOfficeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CeRowWarehousePostOfficeBinding>inflateInternal(inflater, R.layout.ce_row_warehouse_post_office, root, attachToRoot, component);
    }
    @NonNull
    public static CeRowWarehousePostOfficeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowWarehousePostOfficeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent and attachToRoot false, so the row gets no layout params from a parent.
        return ViewDataBinding.<CeRowWarehousePostOfficeBinding>inflateInternal(inflater, R.layout.ce_row_warehouse_post_office, null, false, component);
    }
    public static CeRowWarehousePostOfficeBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CeRowWarehousePostOfficeBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The view must be the root of this layout, because the layout id is passed for the
        // lookup.
        return (CeRowWarehousePostOfficeBinding)bind(component, view, R.layout.ce_row_warehouse_post_office);
    }
}
