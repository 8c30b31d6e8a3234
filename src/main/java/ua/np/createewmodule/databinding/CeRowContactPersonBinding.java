/*
 * Abstract binding for the contact-person row. It holds the card found by id and the ContactPerson
 * variable, while the subclass implements setData and pushes values into the views. The static
 * inflate methods build the row from R.layout.ce_row_contact_person, optionally under a parent.
 * The bind methods wrap a view that is already inflated. Overloads without a component pass
 * DataBindingUtil's default component.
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
import ua.np.createewmodule.data.dictionary.ContactPerson;

/**
 * Base type for the ce_row_contact_person layout. It exposes the views with ids and holds the data variable.
 */
public abstract class CeRowContactPersonBinding extends ViewDataBinding {
    /**
     * Card found by R.id.content; final and assigned once in the constructor.
     */
    @NonNull
    public final CardView content;
    /**
     * Null until setData is called. The getter returns it unchanged.
     */
    @Bindable
    protected ContactPerson mData;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks; the shown
     * implementation passes 0.
     */
    protected CeRowContactPersonBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CardView content
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
    }

    /**
     * The shown implementation stores the value, marks it dirty and requests a rebind, so the
     * views change on the next binding pass rather than inside this call.
     */
    public abstract void setData(@Nullable ContactPerson data);

    @Nullable
    public ContactPerson getData() {
        return mData;
    }

    /**
     * With attachToRoot false, root only supplies layout params, which suits rows that a list
     * attaches itself.
     */
    @NonNull
    public static CeRowContactPersonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowContactPersonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The data-binding runtime inflates the layout and returns the implementation that matches
        // it.
        return ViewDataBinding.<CeRowContactPersonBinding>inflateInternal(inflater, R.layout.ce_row_contact_person, root, attachToRoot, component);
    }
    @NonNull
    public static CeRowContactPersonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowContactPersonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the row root gets no container layout params and is not attached
        // anywhere.
        return ViewDataBinding.<CeRowContactPersonBinding>inflateInternal(inflater, R.layout.ce_row_contact_person, null, false, component);
    }
    /**
     * The view must be the root of a ce_row_contact_person layout, or the cast in the overload
     * below fails.
     */
    public static CeRowContactPersonBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CeRowContactPersonBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        return (CeRowContactPersonBinding)bind(component, view, R.layout.ce_row_contact_person);
    }
}
