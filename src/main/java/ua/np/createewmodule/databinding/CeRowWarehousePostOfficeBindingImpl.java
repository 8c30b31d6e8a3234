/*
 * Writes the warehouse's description into the row's text view, using dirty bits guarded by a lock
 * on this object. setWarehouse sets bit 0x1 and invalidateAll sets bit 0x2, and both ask for a
 * rebind. executeBindings takes and clears the bits, and if either is set it reads
 * getDescription() (null for a null warehouse) into the text view. The card view is only looked up
 * by id and passed to the base class; nothing is bound into it.
 */
package ua.np.createewmodule.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ua.np.createewmodule.BR;
import ua.np.createewmodule.R;
import ua.np.createewmodule.data.dictionary.address.Warehouse;

/**
 * Shows a Warehouse's description in a text view inside a card.
 */
public class CeRowWarehousePostOfficeBindingImpl extends CeRowWarehousePostOfficeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the card has an id, and it takes slot 2 of the bindings array, after the root (0)
        // and the text view (1) that the private constructor reads.
        sViewsWithIds.put(R.id.content, 2);
    }

    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public CeRowWarehousePostOfficeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into an array of 3 views, which the private constructor
        // unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private CeRowWarehousePostOfficeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[2]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // Ties this binding to the root view so it can be looked up again from that view.
        setRootTag(root);
        // Starts with bit 0x2 set, so the first pass sets the text even if no warehouse is ever
        // given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending 0x1 is dropped; that is harmless because 0x2
            // alone passes the 0x3 test in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the warehouse id is taken, and any other id returns false. A value that is not a
        // Warehouse fails the cast with ClassCastException.
        if (BR.warehouse == variableId) {
            setWarehouse((Warehouse) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setWarehouse(@Nullable Warehouse Warehouse) {
        this.mWarehouse = Warehouse;
        synchronized (this) {
            // The field is written before the bit is set, so the pass that sees the bit also sees
            // the new value.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.warehouse);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no field change is ever reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the bits under the lock means a set that lands during the pass
            // raises its bit again for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Warehouse warehouse = mWarehouse;
        java.lang.String warehouseDescription = null;

        // 0x3 covers both bits. For example, after invalidateAll alone the flags are 0x2, and 0x2
        // & 0x3 = 0x2, so the text is still refreshed.
        if ((dirtyFlags & 0x3L) != 0) {


            // With a null warehouse the description stays null, and the text view is given null.
            if (warehouse != null) {
                // read warehouse.description
                warehouseDescription = warehouse.getDescription();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, warehouseDescription);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): warehouse
        flag 1 (0x2L): null
    flag mapping end*/
}
