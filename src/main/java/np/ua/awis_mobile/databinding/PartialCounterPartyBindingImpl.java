/*
 * Binds a counterparty form layout to a Counterparty model and a CreateCounterPartyPresenter,
 * which are supplied through the setters or setVariable. Setters and view listeners OR bits into
 * mDirtyFlags under a lock and request a rebind. executeBindings then takes and clears those bits
 * and refreshes only the views whose bits are set. Text edits in etEdrpou and etName flow back
 * into the model through inverse listeners, toggling rbOrganization re-enables or disables the
 * form fields, and checking rbPrivatPerson forwards the checked state to the presenter's setType.
 */
package np.ua.awis_mobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import np.ua.awis_mobile.R;

/**
 * Receives the checked-change callback created with source id 1 and routes it to
 * _internalCallbackOnCheckedChanged.
 */
public class PartialCounterPartyBindingImpl extends PartialCounterPartyBinding implements np.ua.awis_mobile.generated.callback.OnCheckedChangeListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps the layout view ids that have no binding expression to slots 8 to 11 of the
        // bindings array; slots 0 to 7 hold the views that do take data.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rg_type, 8);
        sViewsWithIds.put(R.id.rb_organization, 9);
        sViewsWithIds.put(R.id.ll_ownership, 10);
        sViewsWithIds.put(R.id.ll_description, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView6;
    // Inverse Binding Event Handlers

    private InverseBindingListener etEdrpouandroidTextAttrChanged = new InverseBindingListener() {
        // Copies the current etEdrpou text into the model's edrpou; when no counterparty is set,
        // the edit is simply not stored anywhere.
        @Override
        public void onChange() {
            // Inverse of mCounterParty.edrpou
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etEdrpou);
            // localize variables for thread safety
            // mCounterParty
            np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty mCounterParty = PartialCounterPartyBindingImpl.this.mCounterParty;
            // mCounterParty != null
            boolean mCounterPartyJavaLangObjectNull = false;



            mCounterPartyJavaLangObjectNull = (mCounterParty) != (null);
            if (mCounterPartyJavaLangObjectNull) {




                mCounterParty.setEdrpou(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same inverse flow as the edrpou listener, but it writes etName's text into the counterparty
     * description.
     */
    private InverseBindingListener etNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mCounterParty.description
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etName);
            // localize variables for thread safety
            // mCounterParty
            np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty mCounterParty = PartialCounterPartyBindingImpl.this.mCounterParty;
            // mCounterParty != null
            boolean mCounterPartyJavaLangObjectNull = false;



            mCounterPartyJavaLangObjectNull = (mCounterParty) != (null);
            if (mCounterPartyJavaLangObjectNull) {




                mCounterParty.setDescription(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Leaves the model alone and only marks bit 0x4, so the next executeBindings rereads
     * rbOrganization.isChecked() and updates the enabled state of the form fields.
     */
    private InverseBindingListener rbOrganizationandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // the checked state of rbOrganization changed: rebind the fields that depend on it
            synchronized (PartialCounterPartyBindingImpl.this) {
                mDirtyFlags |= 0x4L;
            }
            PartialCounterPartyBindingImpl.this.requestRebind();
        }
    };
    // callback impls
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback1;
    /**
     * Pending-change bits are 0x1 presenter, 0x2 counterparty, 0x4 rbOrganization checked state
     * and 0x8 full rebind. Starting at -1 sets every bit until the constructor's invalidateAll
     * replaces the value with 0x8.
     */
    private long mDirtyFlags = -1L;

    public PartialCounterPartyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects 12 views into an array indexed by the layout's binding slots, using
        // sViewsWithIds for the views without expressions.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private PartialCounterPartyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 because no observable fields are tracked, which matches onFieldChange returning
        // false.
        super(bindingComponent, root, 0
                , (android.widget.EditText) bindings[7]
                , (android.widget.EditText) bindings[5]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[10]
                , (androidx.appcompat.widget.AppCompatRadioButton) bindings[9]
                , (androidx.appcompat.widget.AppCompatRadioButton) bindings[1]
                , (android.widget.RadioGroup) bindings[8]
                , (androidx.appcompat.widget.AppCompatSpinner) bindings[3]
        );
        // Clears each bound view's tag now that mapBindings has read it.
        this.etEdrpou.setTag(null);
        this.etName.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.rbPrivatPerson.setTag(null);
        this.spinnerType.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new np.ua.awis_mobile.generated.callback.OnCheckedChangeListener(this, 1);
        // Schedules the first pass with bit 0x8, which also attaches the text and checked
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x8 alone is enough, because every block in executeBindings
            // tests a mask that includes 0x8 (0xc, 0xa and 0x8).
            mDirtyFlags = 0x8L;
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
        // Ids 6 and 3 route to the two setters; any other id changes nothing and is reported with
        // false.
        if (6 == variableId) {
            setPresenter((np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter) variable);
        } else if (3 == variableId) {
            setCounterParty((np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(@Nullable np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property 6 observers before requesting a rebind. Bit 0x1 matches no mask in
        // executeBindings, so the presenter is only read when the rbPrivatPerson callback fires.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public void setCounterParty(@Nullable np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty CounterParty) {
        this.mCounterParty = CounterParty;
        synchronized (this) {
            // Bit 0x2 makes the next pass reread edrpou and description and push them into the two
            // EditTexts.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the bits under the lock, so a change arriving while views are being
            // updated sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // mCounterParty.description
        java.lang.String mCounterPartyDescription = null;
        // mCounterParty.edrpou
        java.lang.String mCounterPartyEdrpou = null;
        // mCounterParty
        np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty mCounterParty = this.mCounterParty;
        // rbOrganization.checked
        boolean rbOrganizationChecked = false;

        // Runs on bit 0x4 or 0x8. For example, flags 0x2 from setCounterParty give 0x2 & 0xc = 0,
        // so the enabled states are left as they are.
        if ((dirtyFlags & 0xcL) != 0) {


            // read rbOrganization.checked
            rbOrganizationChecked = rbOrganization.isChecked();
            if ((dirtyFlags & 0xcL) != 0) {
                if (rbOrganizationChecked) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {


            // With no counterparty, both strings stay null and are still passed to the EditTexts
            // below.
            if (mCounterParty != null) {
                // read mCounterParty.description
                mCounterPartyDescription = mCounterParty.getDescription();
                // read mCounterParty.edrpou
                mCounterPartyEdrpou = mCounterParty.getEdrpou();
            }
        }
        // A checked rbOrganization enables the edrpou and name inputs, the three bound TextViews
        // and the type spinner; an unchecked one disables all six.
        if ((dirtyFlags & 0xcL) != 0) {

            this.etEdrpou.setEnabled(rbOrganizationChecked);
            this.etName.setEnabled(rbOrganizationChecked);
            this.mboundView2.setEnabled(rbOrganizationChecked);
            this.mboundView4.setEnabled(rbOrganizationChecked);
            this.mboundView6.setEnabled(rbOrganizationChecked);
            this.spinnerType.setEnabled(rbOrganizationChecked);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.etEdrpou, mCounterPartyEdrpou);
            TextViewBindingAdapter.setText(this.etName, mCounterPartyDescription);
        }
        // Listeners are attached only on a full rebind (0x8), so later partial passes do not
        // register them again.
        if ((dirtyFlags & 0x8L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.etEdrpou, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etEdrpouandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etName, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etNameandroidTextAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.rbOrganization, (CompoundButton.OnCheckedChangeListener) null, rbOrganizationandroidCheckedAttrChanged);
            // rbPrivatPerson gets mCallback1 as its change listener and no inverse listener, so
            // its state reaches the presenter but never marks bits here.
            CompoundButtonBindingAdapter.setListeners(this.rbPrivatPerson, mCallback1, (InverseBindingListener) null);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId, android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter viewModel = mPresenter;



        // sourceId is not checked, because the only callback created here uses id 1. Without a
        // presenter the checked state is dropped; otherwise it is passed as-is to setType.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.setType(callbackArg_1);
        }
    }
}
