/*
 * Keeps a Counterparty's surname, name, middlename and phone in sync with four text inputs in both
 * directions. setCounterParty marks bit 0x1 and requests a rebind. executeBindings then copies the
 * four getters into the inputs, and on the first full pass it attaches text watchers whose
 * listeners write user edits back through the matching setters. The presenter is stored, but no
 * binding reads it.
 */
package np.ua.awis_mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import np.ua.awis_mobile.R;

public class PartialFioBindingImpl extends PartialFioBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // lbl_phone has no binding expression, so it is looked up by id into slot 5; slots 0 to 4
        // are the root and the four inputs.
        sViewsWithIds.put(R.id.lbl_phone, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // Inverse Binding Event Handlers

    private InverseBindingListener etFirstNameandroidTextAttrChanged = new InverseBindingListener() {
        // Reads etFirstName's current text and stores it as the counterparty name; when no
        // counterparty is set, the edit is not saved.
        @Override
        public void onChange() {
            // Inverse of mCounterParty.name
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etFirstName);
            // localize variables for thread safety
            // mCounterParty
            np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty mCounterParty = PartialFioBindingImpl.this.mCounterParty;
            // mCounterParty != null
            boolean mCounterPartyJavaLangObjectNull = false;



            mCounterPartyJavaLangObjectNull = (mCounterParty) != (null);
            if (mCounterPartyJavaLangObjectNull) {




                mCounterParty.setName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Writes etMiddleName's text to middlename, with the same null guard.
     */
    private InverseBindingListener etMiddleNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mCounterParty.middlename
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etMiddleName);
            // localize variables for thread safety
            // mCounterParty != null
            boolean mCounterPartyJavaLangObjectNull = false;
            // mCounterParty
            np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty mCounterParty = PartialFioBindingImpl.this.mCounterParty;



            mCounterPartyJavaLangObjectNull = (mCounterParty) != (null);
            if (mCounterPartyJavaLangObjectNull) {




                mCounterParty.setMiddlename(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Writes etPhone's text to phone as a plain string; nothing here parses or checks it.
     */
    private InverseBindingListener etPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mCounterParty.phone
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etPhone);
            // localize variables for thread safety
            // mCounterParty
            np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty mCounterParty = PartialFioBindingImpl.this.mCounterParty;
            // mCounterParty != null
            boolean mCounterPartyJavaLangObjectNull = false;



            mCounterPartyJavaLangObjectNull = (mCounterParty) != (null);
            if (mCounterPartyJavaLangObjectNull) {




                mCounterParty.setPhone(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * etSecondName maps to surname, not to name; etFirstName is the input that feeds name.
     */
    private InverseBindingListener etSecondNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mCounterParty.surname
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etSecondName);
            // localize variables for thread safety
            // mCounterParty
            np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty mCounterParty = PartialFioBindingImpl.this.mCounterParty;
            // mCounterParty != null
            boolean mCounterPartyJavaLangObjectNull = false;



            mCounterPartyJavaLangObjectNull = (mCounterParty) != (null);
            if (mCounterPartyJavaLangObjectNull) {




                mCounterParty.setSurname(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Bit 0x1 means the counterparty changed and 0x4 means a full rebind; no bit is used for the
     * presenter. The value -1 sets all bits until invalidateAll in the constructor reduces it to
     * 0x4.
     */
    private long mDirtyFlags = -1L;

    public PartialFioBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root LinearLayout, four inputs and the phone label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private PartialFioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order: bindings[2] is the first name, [3] the middle
        // name, [4] the phone, [1] the second name and [5] the label.
        super(bindingComponent, root, 0
                , (np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom) bindings[2]
                , (np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom) bindings[3]
                , (android.widget.EditText) bindings[4]
                , (android.widget.EditText) bindings[1]
                , (android.widget.TextView) bindings[5]
        );
        this.etFirstName.setTag(null);
        this.etMiddleName.setTag(null);
        this.etPhone.setTag(null);
        this.etSecondName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first pass with 0x4, which fills the inputs and attaches the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x4 instead of ORing, since both blocks in executeBindings test masks that
            // contain 0x4 (0x5 and 0x4).
            mDirtyFlags = 0x4L;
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
        // Id 3 selects the counterparty and id 6 the presenter; any other id returns false and
        // changes nothing.
        if (3 == variableId) {
            setCounterParty((np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty) variable);
        } else if (6 == variableId) {
            setPresenter((np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setCounterParty(@Nullable np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty CounterParty) {
        this.mCounterParty = CounterParty;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property 3 observers, then requests a rebind that will pick up bit 0x1.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setPresenter(@Nullable np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter Presenter) {
        // Only stores the reference: no bit is set and no rebind is requested, since no view here
        // depends on the presenter.
        this.mPresenter = Presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Snapshots and clears the bits under the lock, so a setter that runs during the pass
            // sets new bits for the next one.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // mCounterParty.surname
        java.lang.String mCounterPartySurname = null;
        // mCounterParty.name
        java.lang.String mCounterPartyName = null;
        // mCounterParty
        np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty mCounterParty = this.mCounterParty;
        // mCounterParty.middlename
        java.lang.String mCounterPartyMiddlename = null;
        // mCounterParty.phone
        java.lang.String mCounterPartyPhone = null;

        // Runs on a counterparty change or a full rebind. A null counterparty leaves all four
        // strings null, and they are still written into the inputs.
        if ((dirtyFlags & 0x5L) != 0) {


            if (mCounterParty != null) {
                // read mCounterParty.middlename
                mCounterPartyMiddlename = mCounterParty.getMiddlename();
                // read mCounterParty.surname
                mCounterPartySurname = mCounterParty.getSurname();
                // read mCounterParty.phone
                mCounterPartyPhone = mCounterParty.getPhone();
                // read mCounterParty.name
                mCounterPartyName = mCounterParty.getName();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.etFirstName, mCounterPartyName);
            TextViewBindingAdapter.setText(this.etMiddleName, mCounterPartyMiddlename);
            TextViewBindingAdapter.setText(this.etPhone, mCounterPartyPhone);
            TextViewBindingAdapter.setText(this.etSecondName, mCounterPartySurname);
        }
        // For example, a setCounterParty after the first pass leaves flags 0x1: 0x1 & 0x5 = 1 runs
        // the text block, while 0x1 & 0x4 = 0 skips this one. The watchers therefore register
        // once, with the three plain callbacks null and only the inverse listener set.
        if ((dirtyFlags & 0x4L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.etFirstName, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etFirstNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etMiddleName, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etMiddleNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etPhone, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etPhoneandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etSecondName, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etSecondNameandroidTextAttrChanged);
        }
    }
}
