/*
 * Abstract binding for a row that shows one name: it holds the card found by id and a String
 * value, and the subclass writes the value into the view. The inflate methods build the row from
 * R.layout.ce_row_name, and the bind methods wrap an existing view of that layout. Overloads
 * without a component pass DataBindingUtil's default component.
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

/**
 * Base type for the ce_row_name layout. It exposes the views with ids and holds the value variable.
 */
public abstract class CeRowNameBinding extends ViewDataBinding {
    /**
     * Card found by R.id.content; assigned once in the constructor and never replaced.
     */
    @NonNull
    public final CardView content;
    /**
     * Null until setValue is called. The getter returns it unchanged.
     */
    @Bindable
    protected String mValue;

    /**
     * The shown implementation passes 0 local fields, because the row observes nothing.
     */
    protected CeRowNameBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CardView content
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
    }

    /**
     * The shown implementation defers the view update to the next binding pass; a null value
     * yields an empty text view.
     */
    public abstract void setValue(@Nullable String value);

    @Nullable
    public String getValue() {
        return mValue;
    }

    /**
     * attachToRoot decides whether the row is added to root or only takes its layout params.
     */
    @NonNull
    public static CeRowNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The runtime inflates R.layout.ce_row_name and returns the binding class that matches it.
        return ViewDataBinding.<CeRowNameBinding>inflateInternal(inflater, R.layout.ce_row_name, root, attachToRoot, component);
    }
    @NonNull
    public static CeRowNameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Without a parent the root view gets no container layout params and stays detached.
        return ViewDataBinding.<CeRowNameBinding>inflateInternal(inflater, R.layout.ce_row_name, null, false, component);
    }
    /**
     * The view must be a ce_row_name root, or the cast in the overload below fails.
     */
    public static CeRowNameBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CeRowNameBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        return (CeRowNameBinding)bind(component, view, R.layout.ce_row_name);
    }
}
