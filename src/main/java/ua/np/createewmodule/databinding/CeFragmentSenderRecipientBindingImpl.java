/*
 * Switches the hint text of eleven TextInputLayout fields in the sender/recipient form between
 * sender and recipient string resources, driven by a single Boolean variable, isSender. The
 * constructor maps the inflated view tree into a 42-slot array, hands the slots to the parent
 * class in its parameter order, and queues a first bind. Both setIsSender and invalidateAll set
 * bits in mDirtyFlags under the object lock and then request a rebind. executeBindings later takes
 * and clears those bits. When either of the two low bits was set, it recomputes and applies every
 * hint in one pass.
 */
package ua.np.createewmodule.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ua.np.createewmodule.BR;
import ua.np.createewmodule.R;

public class CeFragmentSenderRecipientBindingImpl extends CeFragmentSenderRecipientBinding  {

    /**
     * Stays null because the layout includes no nested binding layouts, so mapBindings has no
     * child bindings to create.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slot indices in the bindings array for views found by id alone; the root
     * and the tagged hint layouts fill slots 0 to 11, and these views fill slots 12 to 41.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The edit texts and the Layout and Click views listed here are only located by id; no
        // expression in executeBindings reads or writes them.
        sViewsWithIds.put(R.id.phoneEt, 12);
        sViewsWithIds.put(R.id.phoneClick, 13);
        sViewsWithIds.put(R.id.counterPartyLayout, 14);
        sViewsWithIds.put(R.id.counterPartyEt, 15);
        sViewsWithIds.put(R.id.fioLayout, 16);
        sViewsWithIds.put(R.id.lastNameEt, 17);
        sViewsWithIds.put(R.id.nameLayout, 18);
        sViewsWithIds.put(R.id.nameEt, 19);
        sViewsWithIds.put(R.id.nameClick, 20);
        sViewsWithIds.put(R.id.middleNameLayout, 21);
        sViewsWithIds.put(R.id.middleNameEt, 22);
        sViewsWithIds.put(R.id.middleNameClick, 23);
        sViewsWithIds.put(R.id.addressLayout, 24);
        sViewsWithIds.put(R.id.cityLayout, 25);
        sViewsWithIds.put(R.id.cityEt, 26);
        sViewsWithIds.put(R.id.cityClick, 27);
        sViewsWithIds.put(R.id.addressTypeLayout, 28);
        sViewsWithIds.put(R.id.addressTypeEt, 29);
        sViewsWithIds.put(R.id.addressTypeClick, 30);
        sViewsWithIds.put(R.id.warehousePostOfficeLayout, 31);
        sViewsWithIds.put(R.id.warehousePostOfficeTi, 32);
        sViewsWithIds.put(R.id.warehousePostOfficeEt, 33);
        sViewsWithIds.put(R.id.warehousePostOfficeClick, 34);
        sViewsWithIds.put(R.id.addressInfoLayout, 35);
        sViewsWithIds.put(R.id.addressNoteEt, 36);
        sViewsWithIds.put(R.id.streetLayout, 37);
        sViewsWithIds.put(R.id.streetEt, 38);
        sViewsWithIds.put(R.id.streetClick, 39);
        sViewsWithIds.put(R.id.buildingEt, 40);
        sViewsWithIds.put(R.id.apartmentEt, 41);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    /**
     * The slot count of 42 must be one more than the highest index used, 41, or mapBindings has no
     * room for the id-mapped views.
     */
    public CeFragmentSenderRecipientBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to its widget type and passes them positionally, so the argument order must
     * match the parent constructor's parameters exactly; a wrong index either fails the cast or
     * silently wires a field to the wrong view.
     */
    private CeFragmentSenderRecipientBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding watches, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[35]
            , (androidx.cardview.widget.CardView) bindings[24]
            , (com.google.android.material.textfield.TextInputEditText) bindings[36]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[30]
            , (com.google.android.material.textfield.TextInputEditText) bindings[29]
            , (android.widget.RelativeLayout) bindings[28]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (com.google.android.material.textfield.TextInputEditText) bindings[41]
            , (com.google.android.material.textfield.TextInputLayout) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[40]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[27]
            , (com.google.android.material.textfield.TextInputEditText) bindings[26]
            , (android.widget.RelativeLayout) bindings[25]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[15]
            , (android.widget.RelativeLayout) bindings[14]
            , (com.google.android.material.textfield.TextInputLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[16]
            , (com.google.android.material.textfield.TextInputEditText) bindings[17]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[23]
            , (com.google.android.material.textfield.TextInputEditText) bindings[22]
            , (android.widget.RelativeLayout) bindings[21]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[20]
            , (com.google.android.material.textfield.TextInputEditText) bindings[19]
            , (android.widget.RelativeLayout) bindings[18]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[13]
            , (com.google.android.material.textfield.TextInputEditText) bindings[12]
            , (com.google.android.material.textfield.TextInputLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[39]
            , (com.google.android.material.textfield.TextInputEditText) bindings[38]
            , (android.widget.RelativeLayout) bindings[37]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[34]
            , (com.google.android.material.textfield.TextInputEditText) bindings[33]
            , (android.widget.RelativeLayout) bindings[31]
            , (com.google.android.material.textfield.TextInputLayout) bindings[32]
            );
        // Clears the layout tags that mapBindings used to find the views with bound hints, leaving
        // getTag free for other code.
        this.addressNoteTi.setTag(null);
        this.addressTypeTi.setTag(null);
        this.apartmentTi.setTag(null);
        this.buildingTi.setTag(null);
        this.cityTi.setTag(null);
        this.counterPartyTi.setTag(null);
        this.lastNameTi.setTag(null);
        // The root ScrollView has no field in the parent class, so it is held here only so that
        // its tag can be cleared too.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.middleNameTi.setTag(null);
        this.nameTi.setTag(null);
        this.phoneTi.setTag(null);
        this.streetTi.setTag(null);
        // Stores this binding on the root view so that it can be looked up from the view later.
        setRootTag(root);
        // Queues the first bind; that pass runs with mIsSender still null, which yields the
        // recipient hints.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces all bits with bit 1, the full-rebind flag, rather than OR-ing, because a full
        // pass also covers any pending isSender change.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means executeBindings still has work to do; with no included layouts there
        // are no child bindings to ask.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids this layout doesn't declare, so callers can tell the value was
        // ignored; a non-Boolean value for BR.isSender throws ClassCastException at the cast,
        // while null passes.
        boolean variableSet = true;
        if (BR.isSender == variableId) {
            setIsSender((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsSender(@Nullable java.lang.Boolean IsSender) {
        // Null is accepted and later treated as false, so clearing the variable shows the
        // recipient hints.
        this.mIsSender = IsSender;
        synchronized(this) {
            // Sets bit 0 under the same lock that executeBindings uses to read and reset the
            // flags, so a change made while a bind is running is not lost but triggers another
            // pass.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers registered on this binding that BR.isSender changed; the hints
        // themselves change only when the requested rebind runs.
        notifyPropertyChanged(BR.isSender);
        // Defers executeBindings to a later pass instead of running it now, so several setter
        // calls before that pass collapse into one bind.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, because the constructor passes 0, so there is never
        // a field change to react to and false is returned.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen in one locked step; bits set after this point lead to
            // another pass rather than being cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mIsSender is read once into a local so that every hint in this pass uses the same value.
        java.lang.Boolean isSender = mIsSender;
        java.lang.String isSenderCityTiAndroidStringSenderCityRecipientCity = null;
        java.lang.String isSenderApartmentTiAndroidStringSenderApartmentRecipientApartment = null;
        boolean isSenderBoolean = false;
        java.lang.String isSenderStreetTiAndroidStringSenderStreetRecipientStreet = null;
        java.lang.String isSenderBuildingTiAndroidStringSenderBuildingRecipientBuilding = null;
        java.lang.String isSenderPhoneTiAndroidStringSenderPhoneRecipientPhone = null;
        java.lang.String isSenderCounterPartyTiAndroidStringSenderCounterPartyRecipientCounterParty = null;
        java.lang.String isSenderAddressTypeTiAndroidStringSenderAddressTypeRecipientAddressType = null;
        java.lang.String isSenderLastNameTiAndroidStringSenderSurnameRecipientSurname = null;
        java.lang.String isSenderAddressNoteTiAndroidStringSenderAddressRecipientAddress = null;
        java.lang.String isSenderMiddleNameTiAndroidStringSenderMiddleNameRecipientMiddleName = null;
        java.lang.String isSenderNameTiAndroidStringSenderNameRecipientName = null;

        // The 0x3 mask covers bit 0 (isSender changed) and bit 1 (full invalidate); for example,
        // after invalidateAll the flags are 0x2 and 0x2 & 0x3 = 0x2, so all hints are recomputed
        // even though isSender never changed.
        if ((dirtyFlags & 0x3L) != 0) {



                // Null is left as the default false, so an unset isSender selects every recipient
                // string.
                if (isSender != null) {
                    // read isSender
                    isSenderBoolean = isSender;
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(isSenderBoolean) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x80000L;
                        dirtyFlags |= 0x200000L;
                        dirtyFlags |= 0x800000L;
                } else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x100000L;
                        dirtyFlags |= 0x400000L;
                }
            }


                // read isSender ? @string/sender_city : @string/recipient_city
                isSenderCityTiAndroidStringSenderCityRecipientCity = ((isSenderBoolean) ? (cityTi.getResources().getString(R.string.sender_city)) : (cityTi.getResources().getString(R.string.recipient_city)));
                // read isSender ? @string/sender_apartment : @string/recipient_apartment
                isSenderApartmentTiAndroidStringSenderApartmentRecipientApartment = ((isSenderBoolean) ? (apartmentTi.getResources().getString(R.string.sender_apartment)) : (apartmentTi.getResources().getString(R.string.recipient_apartment)));
                // read isSender ? @string/sender_street : @string/recipient_street
                isSenderStreetTiAndroidStringSenderStreetRecipientStreet = ((isSenderBoolean) ? (streetTi.getResources().getString(R.string.sender_street)) : (streetTi.getResources().getString(R.string.recipient_street)));
                // read isSender ? @string/sender_building : @string/recipient_building
                isSenderBuildingTiAndroidStringSenderBuildingRecipientBuilding = ((isSenderBoolean) ? (buildingTi.getResources().getString(R.string.sender_building)) : (buildingTi.getResources().getString(R.string.recipient_building)));
                // read isSender ? @string/sender_phone : @string/recipient_phone
                isSenderPhoneTiAndroidStringSenderPhoneRecipientPhone = ((isSenderBoolean) ? (phoneTi.getResources().getString(R.string.sender_phone)) : (phoneTi.getResources().getString(R.string.recipient_phone)));
                // read isSender ? @string/sender_counter_party : @string/recipient_counter_party
                isSenderCounterPartyTiAndroidStringSenderCounterPartyRecipientCounterParty = ((isSenderBoolean) ? (counterPartyTi.getResources().getString(R.string.sender_counter_party)) : (counterPartyTi.getResources().getString(R.string.recipient_counter_party)));
                // read isSender ? @string/sender_address_type : @string/recipient_address_type
                isSenderAddressTypeTiAndroidStringSenderAddressTypeRecipientAddressType = ((isSenderBoolean) ? (addressTypeTi.getResources().getString(R.string.sender_address_type)) : (addressTypeTi.getResources().getString(R.string.recipient_address_type)));
                // read isSender ? @string/sender_surname : @string/recipient_surname
                isSenderLastNameTiAndroidStringSenderSurnameRecipientSurname = ((isSenderBoolean) ? (lastNameTi.getResources().getString(R.string.sender_surname)) : (lastNameTi.getResources().getString(R.string.recipient_surname)));
                // read isSender ? @string/sender_address : @string/recipient_address
                isSenderAddressNoteTiAndroidStringSenderAddressRecipientAddress = ((isSenderBoolean) ? (addressNoteTi.getResources().getString(R.string.sender_address)) : (addressNoteTi.getResources().getString(R.string.recipient_address)));
                // read isSender ? @string/sender_middle_name : @string/recipient_middle_name
                isSenderMiddleNameTiAndroidStringSenderMiddleNameRecipientMiddleName = ((isSenderBoolean) ? (middleNameTi.getResources().getString(R.string.sender_middle_name)) : (middleNameTi.getResources().getString(R.string.recipient_middle_name)));
                // read isSender ? @string/sender_name : @string/recipient_name
                isSenderNameTiAndroidStringSenderNameRecipientName = ((isSenderBoolean) ? (nameTi.getResources().getString(R.string.sender_name)) : (nameTi.getResources().getString(R.string.recipient_name)));
        }
        // Uses the same mask as above, so hints are applied only in the passes that computed them,
        // and the views keep their current hints otherwise.
        if ((dirtyFlags & 0x3L) != 0) {

            // Hints go on the TextInputLayout rather than on its edit text, so the floating label
            // changes when isSender flips.
            this.addressNoteTi.setHint(isSenderAddressNoteTiAndroidStringSenderAddressRecipientAddress);
            this.addressTypeTi.setHint(isSenderAddressTypeTiAndroidStringSenderAddressTypeRecipientAddressType);
            this.apartmentTi.setHint(isSenderApartmentTiAndroidStringSenderApartmentRecipientApartment);
            this.buildingTi.setHint(isSenderBuildingTiAndroidStringSenderBuildingRecipientBuilding);
            this.cityTi.setHint(isSenderCityTiAndroidStringSenderCityRecipientCity);
            this.counterPartyTi.setHint(isSenderCounterPartyTiAndroidStringSenderCounterPartyRecipientCounterParty);
            this.lastNameTi.setHint(isSenderLastNameTiAndroidStringSenderSurnameRecipientSurname);
            this.middleNameTi.setHint(isSenderMiddleNameTiAndroidStringSenderMiddleNameRecipientMiddleName);
            this.nameTi.setHint(isSenderNameTiAndroidStringSenderNameRecipientName);
            this.phoneTi.setHint(isSenderPhoneTiAndroidStringSenderPhoneRecipientPhone);
            this.streetTi.setHint(isSenderStreetTiAndroidStringSenderStreetRecipientStreet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isSender
        flag 1 (0x2L): null
    flag mapping end*/
}
