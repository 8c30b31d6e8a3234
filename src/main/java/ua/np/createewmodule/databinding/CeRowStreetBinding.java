/*
 * Abstract binding for a street row: it holds the card found by id and the Street variable, and
 * the subclass writes the street's text into the row. The inflate methods build the row from
 * R.layout.ce_row_street, and the bind methods wrap an existing view of that layout. Overloads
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
import ua.np.createewmodule.data.dictionary.address.Street;

/**
 * Base type for the ce_row_street layout. It exposes the views with ids and holds the street variable.
 */
public abstract class CeRowStreetBinding extends ViewDataBinding {
    /**
     * Card found by R.id.content; assigned once in the constructor.
     */
    @NonNull
    public final CardView content;
    /**
     * Null until setStreet is called. The getter returns it unchanged.
     */
    @Bindable
    protected Street mStreet;

    /**
     * The shown implementation passes 0 local fields, because the row observes nothing.
     */
    protected CeRowStreetBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CardView content
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
    }

    /**
     * The shown implementation defers the view update to the next binding pass; a null street
     * blanks the text.
     */
    public abstract void setStreet(@Nullable Street street);

    @Nullable
    public Street getStreet() {
        return mStreet;
    }

    /**
     * With attachToRoot false, root only lends layout params.
     */
    @NonNull
    public static CeRowStreetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowStreetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The runtime inflates R.layout.ce_row_street and returns its matching binding class.
        return ViewDataBinding.<CeRowStreetBinding>inflateInternal(inflater, R.layout.ce_row_street, root, attachToRoot, component);
    }
    @NonNull
    public static CeRowStreetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowStreetBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Without a parent, the root gets no container layout params and stays detached.
        return ViewDataBinding.<CeRowStreetBinding>inflateInternal(inflater, R.layout.ce_row_street, null, false, component);
    }
    /**
     * The view must be a ce_row_street root, or the cast below fails.
     */
    public static CeRowStreetBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CeRowStreetBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        return (CeRowStreetBinding)bind(component, view, R.layout.ce_row_street);
    }
}
