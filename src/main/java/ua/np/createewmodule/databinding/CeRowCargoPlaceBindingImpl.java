/*
 * Fills the cargo-place row's edit texts from a CargoPlace. setCargoPlace records the object and
 * sets a dirty bit. executeBindings later reads six string getters and writes the results into the
 * matching TextInputEditText views. The constructor maps a 17-slot view array, passes the slots to
 * the parent in its parameter order and queues a first bind. Data flows one way only: nothing here
 * copies edited text back into the CargoPlace.
 */
package ua.np.createewmodule.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ua.np.createewmodule.BR;
import ua.np.createewmodule.R;
import ua.np.createewmodule.data.dictionary.cargo.CargoPlace;

public class CeRowCargoPlaceBindingImpl extends CeRowCargoPlaceBinding {

    /**
     * Null because the row includes no nested binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 7 to 16 hold views located by id alone; slot 0 is the root and slots 1 to 6 are the
     * edit texts that carry bound text.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.number, 7);
        sViewsWithIds.put(R.id.btnRemove, 8);
        sViewsWithIds.put(R.id.btnCopy, 9);
        sViewsWithIds.put(R.id.packageDescriptionTi, 10);
        sViewsWithIds.put(R.id.describedCostTi, 11);
        sViewsWithIds.put(R.id.weightRealTi, 12);
        sViewsWithIds.put(R.id.weightVolumetric, 13);
        sViewsWithIds.put(R.id.volumetricWidthTi, 14);
        sViewsWithIds.put(R.id.volumetricLengthTi, 15);
        sViewsWithIds.put(R.id.volumetricHeightTi, 16);
    }

    // views
    @NonNull
    private final LinearLayout mboundView0;

    public CeRowCargoPlaceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count of 17 must cover the highest index used, 16, so that mapBindings can
        // place every id-mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private CeRowCargoPlaceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the parent constructor: for example, bindings[9] is the copy
        // button and bindings[2] is the described-cost edit text, so any change to the slots needs
        // a matching change here.
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[9], (android.widget.ImageView) bindings[8], (com.google.android.material.textfield.TextInputEditText) bindings[2], (com.google.android.material.textfield.TextInputLayout) bindings[11], (android.widget.TextView) bindings[7], (com.google.android.material.textfield.TextInputEditText) bindings[1], (com.google.android.material.textfield.TextInputLayout) bindings[10], (com.google.android.material.textfield.TextInputEditText) bindings[6], (com.google.android.material.textfield.TextInputLayout) bindings[16], (com.google.android.material.textfield.TextInputEditText) bindings[5], (com.google.android.material.textfield.TextInputLayout) bindings[15], (com.google.android.material.textfield.TextInputEditText) bindings[4], (com.google.android.material.textfield.TextInputLayout) bindings[14], (com.google.android.material.textfield.TextInputEditText) bindings[3], (com.google.android.material.textfield.TextInputLayout) bindings[12], (android.widget.TextView) bindings[13]);
        // Clears the layout tags on the bound edit texts and the root, which mapBindings used to
        // locate them.
        this.describedCostEt.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.packageDescriptionEt.setTag(null);
        this.volumetricHeightEt.setTag(null);
        this.volumetricLengthEt.setTag(null);
        this.volumetricWidthEt.setTag(null);
        this.weightRealEt.setTag(null);
        setRootTag(root);
        // Runs the first bind with mCargoPlace still null, which gives every edit text null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 1, the full-rebind flag, replacing any pending bits because one full
            // pass covers them.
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
        // Any other id returns false; a value of the wrong type for BR.cargoPlace fails at the
        // cast.
        if (BR.cargoPlace == variableId) {
            setCargoPlace((CargoPlace) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCargoPlace(@Nullable CargoPlace CargoPlace) {
        // Stores the reference itself, so edits made to the object later reach the views only
        // after another setCargoPlace call or rebind.
        this.mCargoPlace = CargoPlace;
        synchronized (this) {
            // Bit 0 marks that cargoPlace changed; it is set under the lock that executeBindings
            // uses to read and clear the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.cargoPlace);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields there is nothing to handle, and false is always returned.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear happen in one locked step, so a setCargoPlace call arriving
            // mid-bind gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CargoPlace cargoPlace = mCargoPlace;
        java.lang.String cargoPlaceLength = null;
        java.lang.String cargoPlaceWeightReal = null;
        java.lang.String cargoPlaceDescribedCost = null;
        java.lang.String cargoPlaceWidth = null;
        java.lang.String cargoPlaceDescription = null;
        java.lang.String cargoPlaceHeight = null;

        // Either bit 0 (a new cargoPlace) or bit 1 (a full invalidate) triggers the reads; for
        // example, flags of 0x1 give 0x1 & 0x3 = 1, which is nonzero.
        if ((dirtyFlags & 0x3L) != 0) {


            // A null cargoPlace leaves all six strings null, which clears the fields below rather
            // than keeping old text.
            if (cargoPlace != null) {
                // read cargoPlace.length
                cargoPlaceLength = cargoPlace.getLength();
                // read cargoPlace.weightReal
                cargoPlaceWeightReal = cargoPlace.getWeightReal();
                // read cargoPlace.describedCost
                cargoPlaceDescribedCost = cargoPlace.getDescribedCost();
                // read cargoPlace.width
                cargoPlaceWidth = cargoPlace.getWidth();
                // read cargoPlace.description
                cargoPlaceDescription = cargoPlace.getDescription();
                // read cargoPlace.height
                cargoPlaceHeight = cargoPlace.getHeight();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText skips the write when the content is unchanged, so a
            // rebind with equal values doesn't reset the cursor in a field the user is editing.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.describedCostEt, cargoPlaceDescribedCost);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.packageDescriptionEt, cargoPlaceDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.volumetricHeightEt, cargoPlaceHeight);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.volumetricLengthEt, cargoPlaceLength);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.volumetricWidthEt, cargoPlaceWidth);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.weightRealEt, cargoPlaceWeightReal);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cargoPlace
        flag 1 (0x2L): null
    flag mapping end*/
}
