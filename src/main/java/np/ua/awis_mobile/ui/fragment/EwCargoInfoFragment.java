/*
 * Edits the cargo section of an express waybill: cargo type, description, package count, the three
 * weights, declared value, valuable-papers sum and seal numbers, and a note. In onAttach the
 * fragment takes the waybill model and an operation code from the host activity. onViewCreated
 * wires the listeners, and fillFields renders the model on every resume and after every button,
 * dialog or clear action. Typed text flows the other way: GenericTextWatcher writes the focused
 * field into the model, and the manualSet flag keeps fillFields' own setText calls from being
 * written back. fillFields unlocks fields up to the first empty one, then refreshCargoTypeSelector
 * applies the type-specific locks last.
 */
package np.ua.awis_mobile.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.custom.compound_edittext.CompoundEditText;
import np.ua.awis_mobile.mvp.ew.ExpressWaybillActivity;
import np.ua.awis_mobile.mvp.ew.OnMenuPositionChangedListener;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.catalog.cargodescription.CargoDescription;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.ui.dialog.CargoDescriptionDialog;
import np.ua.awis_mobile.ui.dialog.ScannerDialog;
import np.ua.awis_mobile.util.SolutionUtils;
import np.ua.awis_mobile.util.ViewUtils;

/**
 * Use the {@link EwCargoInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 * */
public class EwCargoInfoFragment extends Fragment {

    /**
     * Fully qualified class name. It is passed to CargoDescriptionDialog as the parent tag and
     * compared again when a dialog that already exists is re-bound in onViewCreated.
     */
    public static final String TAG = EwCargoInfoFragment.class.getName();

    /**
     * The host activity, cast to this interface in onAttach. The last field of the DONE chain
     * calls it to hand control back to the activity.
     */
    OnMenuPositionChangedListener mCallbackMenuPosition;

    /**
     * Wrappers looked up in onViewCreated. The numeric fields and the note each get a
     * GenericTextWatcher, and most fields also get a GenericClearListener that switches on the
     * view id.
     */
    private CompoundEditText ctCargoType,
            ctCargoDescription,
            ctQuantity,
            ctWeight,
            ctObWeight,
            ctFactWeight,
            ctValue,
            ctSumCp,
            ctNumberPackageCp,
            ctNote;

    /**
     * Shown and hidden together with ctSumCp by refreshCargoTypeSelector.
     */
    private TextView ctSumCpLabel;

    /**
     * Type selector buttons. refreshCargoTypeSelector tints all five and clears the tint on the
     * one that matches the model's type; only the cargo, documents and cash buttons get click
     * handlers here.
     */
    private ImageButton btnCargoCargo;
    private ImageButton btnCargoDocuments;
    private ImageButton btnCargoCash;
    private ImageButton btnCargoBus;
    private ImageButton btnCargoPallets;
    /**
     * Package-count label, rendered bold while the cargo type is valuable papers.
     */
    private TextView lblNumberPackage;

    /**
     * Waybill model obtained from the host activity, and the object every edit here is written
     * into. It stays null when the host is not an ExpressWaybillActivity; fillFields and
     * setDefaultCaroType then do nothing.
     */
    private ExpressWaybillModel mExpressWaybillObject;
    /**
     * Operation code from the host. fillFields disables the whole view when it is 0 or 2.
     */
    private int mCurrentOperation;

    /**
     * False only while fillFields runs. The watchers therefore ignore the text fillFields puts
     * into the fields, and they never call fillFields again from inside it.
     */
    private boolean manualSet = true;

    /**
     * Creates the fragment with no arguments; all of its state comes from the host activity in
     * onAttach.
     */
    public static EwCargoInfoFragment newInstance() {
        return new EwCargoInfoFragment();
    }

    public EwCargoInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Only defers to the superclass; nothing is read from the saved bundle here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pulls the listener, model and operation code from the host before any view exists, so they
     * are ready for onViewCreated and onResume.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof ExpressWaybillActivity) {
                // This cast throws if the activity does not implement the listener interface. The
                // catch below rethrows with a message naming the context.
                mCallbackMenuPosition = (OnMenuPositionChangedListener) context;
                mExpressWaybillObject = ((ExpressWaybillActivity) getActivity()).getExpressWaybillObject();
                mCurrentOperation = ((ExpressWaybillActivity) getActivity()).getCurrentOperation();
            }
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMenuPositionChangedListener");
        }
    }

    /**
     * Inflates the layout whose views onViewCreated finds by id. attachToRoot is false because the
     * fragment manager adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ew_old_cargo_info, container, false);
    }

    /**
     * Looks up the views, installs every listener and sets a default cargo type. The first render
     * happens later in onResume, once all listeners are in place.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scanner button is kept only as a local, since nothing after this method touches it.
        ImageButton btnScan = (ImageButton) view.findViewById(R.id.scanButton);
        ctCargoType = (CompoundEditText) view.findViewById(R.id.ct_cargo_type);
        ctCargoDescription = (CompoundEditText) view.findViewById(R.id.ct_cargo_description);
        ctQuantity = (CompoundEditText) view.findViewById(R.id.ct_quantity);
        ctWeight = (CompoundEditText) view.findViewById(R.id.ct_weight);
        ctObWeight = (CompoundEditText) view.findViewById(R.id.ct_ob_weight);
        ctFactWeight = (CompoundEditText) view.findViewById(R.id.ct_fact_weight);
        ctValue = (CompoundEditText) view.findViewById(R.id.ct_value);
        ctSumCp = (CompoundEditText) view.findViewById(R.id.ct_sum_cp);
        ctSumCpLabel = (TextView) view.findViewById(R.id.ew_sum_cp_label);
        ctNumberPackageCp = (CompoundEditText) view.findViewById(R.id.ct_number_package_cp);
        ctNote = (CompoundEditText) view.findViewById(R.id.ct_note);
        if (ctNote != null) ctNote.setMultiLine(3);
        lblNumberPackage = (TextView) view.findViewById(R.id.lblNumberPackage);
        btnCargoCargo = (ImageButton) view.findViewById(R.id.ic_cargo_cargo);
        btnCargoDocuments = (ImageButton) view.findViewById(R.id.ic_cargo_documents);
        btnCargoCash = (ImageButton) view.findViewById(R.id.ic_cargo_cash);
        btnCargoBus = (ImageButton) view.findViewById(R.id.ic_cargo_bus);
        btnCargoPallets = (ImageButton) view.findViewById(R.id.ic_cargo_pallets);

        if (ctWeight != null) ctWeight.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        if (ctCargoType != null) ctCargoType.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

        // Choosing cargo sets the type and clears the description, so a description has to be
        // picked again. Package count, weights and values are kept.
        btnCargoCargo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpressWaybillObject.getCargoInformation().setType(PredefinedValues.CargoType.CARGO.getRef());
                mExpressWaybillObject.getCargoInformation().setDescription(null);
                fillFields();
            }
        });

        // Documents presets the type, one package, a total weight of 0.1 and a description taken
        // from the DOCUMENTS constant's text, then re-renders. The re-render locks the volumetric
        // and factual weight fields through refreshCargoTypeSelector.
        btnCargoDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpressWaybillObject.getCargoInformation().setType(PredefinedValues.CargoType.DOCUMENTS.getRef());
                mExpressWaybillObject.getCargoInformation().setNumberOfPackages(1);
                mExpressWaybillObject.getCargoInformation().getWeight().setTotal(0.1f);
                mExpressWaybillObject.getCargoInformation().setDescription(PredefinedValues.CargoType.DOCUMENTS.toString());
                fillFields();
            }
        });

        // Valuable papers presets the type, a total weight of 0.1 and a description from the
        // CargoDescription enum; the package count is left as it was. The re-render reveals the
        // sum row and locks the description.
        btnCargoCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpressWaybillObject.getCargoInformation().setType(PredefinedValues.CargoType.VALUABLEPAPERS.getRef());
                mExpressWaybillObject.getCargoInformation().getWeight().setTotal(0.1f);
                mExpressWaybillObject.getCargoInformation().setDescription(PredefinedValues.CargoDescription.VALUABLEPAPERS.toString());
                fillFields();
            }
        });

        // Every watcher gets 0 as its minimum length. Each change, including one that empties a
        // field, therefore reaches the switch that updates the model.
        ctQuantity.addTextChangedListener(new GenericTextWatcher(ctQuantity, 0));
        ctWeight.addTextChangedListener(new GenericTextWatcher(ctWeight, 0));
        ctObWeight.addTextChangedListener(new GenericTextWatcher(ctObWeight, 0));
        ctFactWeight.addTextChangedListener(new GenericTextWatcher(ctFactWeight, 0));
        ctValue.addTextChangedListener(new GenericTextWatcher(ctValue, 0));
        ctSumCp.addTextChangedListener(new GenericTextWatcher(ctSumCp, 0));
        ctNumberPackageCp.addTextChangedListener(new GenericTextWatcher(ctNumberPackageCp, 0));
        ctNote.addTextChangedListener(new GenericTextWatcher(ctNote, 0));

        // Stepper buttons that change the package count in the model directly, rather than through
        // ctQuantity's text.
        ImageButton btnActionMinus = (ImageButton) view.findViewById(R.id.ic_action_minus);
        ImageButton btnActionPlus = (ImageButton) view.findViewById(R.id.ic_action_plus);

        // Decrements the count but never below 1: 3 becomes 2, and 1 stays 1. The fields are
        // re-rendered in both cases.
        btnActionMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curCtNumberPackage = mExpressWaybillObject.getCargoInformation().getNumberOfPackages();
                if (curCtNumberPackage > 1) mExpressWaybillObject.getCargoInformation().setNumberOfPackages(curCtNumberPackage - 1);
                fillFields();
            }
        });

        // Increments with no upper bound, then re-renders so ctQuantity shows the new count.
        btnActionPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curCtNumberPackage = mExpressWaybillObject.getCargoInformation().getNumberOfPackages();
                mExpressWaybillObject.getCargoInformation().setNumberOfPackages(curCtNumberPackage + 1);
                fillFields();
            }
        });

        // Captured by the description field's click listener below to show the dialog.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Initial prompt. setHint replaces it whenever fillFields finds an empty field.
        ctCargoType.setHint(getString(R.string.ew_title_select_cargo_type));

        // One listener instance serves both a newly opened dialog and a dialog re-bound below. It
        // copies the returned entry's description text into the model and re-renders.
        final CargoDescriptionDialog.OnDialogDoneListener cargoDescriptionDlgListener = new CargoDescriptionDialog.OnDialogDoneListener() {
            @Override
            public void onDialogDone(boolean succeeded, CargoDescription cargoDescription) {
                mExpressWaybillObject.getCargoInformation().setDescription(cargoDescription.description);
                fillFields();
            }
        };

        // The description field works as a picker: a tap opens the catalog dialog with TAG as the
        // parent, so a later lookup can tell which screen opened it.
        ctCargoDescription.setOnEditTextClickListener(new CompoundEditText.EditTextClickListener() {
            @Override
            public void onEditTextClickListener() {
                CargoDescriptionDialog.newinstance(cargoDescriptionDlgListener, TAG)
                        .show(fragmentManager, CargoDescriptionDialog.TAG);
            }
        });
        // Clearing the description also wipes the count, weight, value, sum and seal data in the
        // model (see GenericClearListener).
        ctCargoDescription.setOnClearListener(new GenericClearListener(ctCargoDescription));

        // A dialog the fragment manager already holds under its tag is given this view's listener.
        // This happens only when its parent tag equals TAG, so a dialog opened by another screen
        // is left alone.
        CargoDescriptionDialog cargoDescriptionDialog = (CargoDescriptionDialog) fragmentManager.findFragmentByTag(CargoDescriptionDialog.TAG);
        if (cargoDescriptionDialog != null) {
            String parentTag = cargoDescriptionDialog.getParentTag();
            if (parentTag.equals(TAG)) {
                cargoDescriptionDialog.setOnDialogDoneListener(cargoDescriptionDlgListener, TAG);
            }
        }

        // Quantity accepts whole numbers only, which matches the integer parse its watcher uses.
        ctQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        ctQuantity.setOnClearListener(new GenericClearListener(ctQuantity));
        // DONE unlocks the next field in the chain quantity, weight, volumetric, factual, value,
        // sum, seal numbers. Returning false leaves the event unconsumed, so the IME's own DONE
        // handling still runs.
        ctQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setEditable(ctWeight);
                }

                return false;
            }
        });

        // The weight, value and sum fields accept decimals; their watchers read them with
        // parseToFloat.
        ctWeight.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
        ctWeight.setOnClearListener(new GenericClearListener(ctWeight));
        // DONE on total weight moves the chain on to volumetric weight.
        ctWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setEditable(ctObWeight);
                }

                return false;
            }
        });

        ctObWeight.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
        ctObWeight.setOnClearListener(new GenericClearListener(ctObWeight));
        // DONE on volumetric weight moves the chain on to factual weight.
        ctObWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setEditable(ctFactWeight);
                }

                return false;
            }
        });

        ctFactWeight.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
        ctFactWeight.setOnClearListener(new GenericClearListener(ctFactWeight));
        // DONE on factual weight moves the chain on to declared value.
        ctFactWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setEditable(ctValue);
                }

                return false;
            }
        });

        ctValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
        ctValue.setOnClearListener(new GenericClearListener(ctValue));
        // DONE on declared value moves the chain on to the valuable-papers sum, even while that
        // row is hidden for other cargo types.
        ctValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setEditable(ctSumCp);
                }

                return false;
            }
        });

        ctSumCp.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
        ctSumCp.setOnClearListener(new GenericClearListener(ctSumCp));
        // DONE on the sum moves the chain on to the seal numbers.
        ctSumCp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setEditable(ctNumberPackageCp);
                }

                return false;
            }
        });

        // Seal numbers use a numeric keyboard, but the watcher stores the raw string rather than a
        // parsed number.
        ctNumberPackageCp.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
        ctNumberPackageCp.setOnClearListener(new GenericClearListener(ctNumberPackageCp));
        // Last step of the DONE chain. Instead of unlocking another field, it calls the host's
        // menu listener with 4 and true.
        ctNumberPackageCp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mCallbackMenuPosition.onMenuChangedListener(4, true);
                }

                return false;
            }
        });

        // Each tap creates and shows a new ScannerDialog in the activity's fragment manager.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ScannerDialog scannerDialog = new ScannerDialog();
                scannerDialog.show(getActivity().getSupportFragmentManager(), ScannerDialog.TAG);
            }
        });

        // Runs before the first onResume, so the first fillFields already has a type to render.
        setDefaultCaroType();
    }

    /**
     * Sets the cargo type only when the model has none and clears the description in that case; an
     * existing type is left as it is. Does nothing when there is no model.
     */
    public void setDefaultCaroType() {
        if(mExpressWaybillObject != null && mExpressWaybillObject.getCargoInformation().getType() == null) {
                        mExpressWaybillObject.getCargoInformation().setType(PredefinedValues.CargoType.CARGO.getRef());
                        mExpressWaybillObject.getCargoInformation().setDescription(null);
                    }
    }

    /**
     * Re-renders on every resume, so the fields reflect any change made to the model while the
     * fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        fillFields();
    }

    /**
     * Copies the model into the views in a fixed order and records the first field whose rendered
     * text is empty. That field receives the prompt through setHint and decides how far editing is
     * unlocked through setEditable. The type rules in refreshCargoTypeSelector run last, so their
     * locks override the broader enabling done before them.
     */
    private void fillFields() {
        // Must come before every setText below. Otherwise each call would fire its watcher and
        // parse the displayed text back into the model.
        manualSet = false;

        // First empty field in the order type, description, quantity, weight, volumetric, factual,
        // value, sum, seal numbers, note; it stays null when every field shows text.
        CompoundEditText ctInEmpty = null;
        if (mExpressWaybillObject != null) {
            ctCargoType.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getCargoInformation().getType()));
            if (lblNumberPackage != null) {
                // Calling equals on the constant means a null type does not throw; it simply gets
                // the regular typeface.
                if (PredefinedValues.CargoType.VALUABLEPAPERS.getRef().equals(mExpressWaybillObject.getCargoInformation().getType())) {
                    lblNumberPackage.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    lblNumberPackage.setTypeface(Typeface.DEFAULT);
                }
            }
            if (ctCargoType.getText().length() == 0) ctInEmpty = ctCargoType;

            ctCargoDescription.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getCargoInformation().getDescription()));
            // The ctInEmpty == null check keeps the earliest empty field, so later empty fields
            // never replace it.
            if (ctCargoDescription.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctCargoDescription;

            ctQuantity.setText(SolutionUtils.getPresentation(Integer.valueOf(mExpressWaybillObject.getCargoInformation().getNumberOfPackages()), true));
            // Quantity is tested before the fallback below writes "1". An empty quantity can
            // therefore still be the field that gets the prompt.
            if (ctQuantity.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctQuantity;

            // An empty quantity is replaced by 1 both on screen and in the model. Because
            // manualSet is false, the watcher does not also write it.
            if (ctQuantity.getText().length() == 0) {
                ctQuantity.setText("1");
                mExpressWaybillObject.getCargoInformation().setNumberOfPackages(1);
            }

            // Total weight always uses the one-argument form, unlike volumetric and factual weight
            // below.
            ctWeight.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getWeight().getTotal())));
            if (ctWeight.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctWeight;

            // Subtracting the int-truncated value isolates the fraction, which picks the
            // getPresentation form. Volumetric 2.5 leaves 0.5 > 0 and uses the one-argument call;
            // 3.0 leaves 0 and uses the two-argument call. A negative value such as -2.5 leaves
            // -0.5 and also takes the two-argument branch.
            if ((mExpressWaybillObject.getCargoInformation().getWeight().getVolumetric() - (int) mExpressWaybillObject.getCargoInformation().getWeight().getVolumetric()) > 0f) {
                ctObWeight.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getWeight().getVolumetric())));
            } else {
                ctObWeight.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getWeight().getVolumetric()), true));
            }

            if (ctObWeight.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctObWeight;

            // Same fractional test as above, applied to factual weight.
            if ((mExpressWaybillObject.getCargoInformation().getWeight().getFactual() - (int) mExpressWaybillObject.getCargoInformation().getWeight().getFactual()) > 0f) {
                ctFactWeight.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getWeight().getFactual())));
            } else {
                ctFactWeight.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getWeight().getFactual()), true));
            }

            if (ctFactWeight.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctFactWeight;

            // Declared value and sum are rendered the same way, and each is rewritten again
            // whenever the other is edited for valuable papers.
            ctValue.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getDeclaredValue())));
            if (ctValue.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctValue;

            ctSumCp.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getValuablePapersCost())));
            if (ctSumCp.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctSumCp;

            ctNumberPackageCp.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getCargoInformation().getValuablePapersSeals()));
            if (ctNumberPackageCp.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctNumberPackageCp;

            // The note belongs to the waybill itself, not to its cargo information.
            ctNote.setText(SolutionUtils.getPresentation(mExpressWaybillObject.getNote()));
            if (ctNote.getText().length() == 0 && ctInEmpty == null) ctInEmpty = ctNote;

            // When nothing is empty, hints and editability keep whatever earlier calls set.
            if (ctInEmpty != null) {
                setHint(ctInEmpty);
                setEditable(ctInEmpty);
            }

            // lock all fields for operations 0 and 2
            if (mCurrentOperation == 0 || mCurrentOperation == 2)
                ViewUtils.disableAllElementsByType(getView(), View.class);

            // Runs after setEditable and after the operation lock, so the type rules are applied
            // on top of both.
            refreshCargoTypeSelector();
        }

        // Restored at the end so that user typing reaches the model again.
        manualSet = true;
    }

    /**
     * Sets prompts according to the first empty field. When the type or the description is empty,
     * only that picker gets a prompt, quantity shows 1 and the others are blanked. When a numeric
     * field is empty, prompts go to quantity, volumetric and factual weight, value, sum, seal
     * numbers and note. An id with no case, such as ct_note, changes nothing.
     */
    private void setHint(View view) {
        switch (view.getId()) {
            case R.id.ct_cargo_type:
                ctCargoType.setHint(getString(R.string.ew_title_select_cargo_type));
                ctCargoDescription.setHint("");
                ctQuantity.setHint("1");
                ctWeight.setHint("");
                ctObWeight.setHint("");
                ctFactWeight.setHint("");
                ctValue.setHint("");
                ctSumCp.setHint("");
                ctNumberPackageCp.setHint("");
                break;
            case R.id.ct_cargo_description:
                ctCargoType.setHint("");
                ctCargoDescription.setHint(getString(R.string.ew_title_select_cargo_description));
                ctQuantity.setHint("1");
                ctWeight.setHint("");
                ctObWeight.setHint("");
                ctFactWeight.setHint("");
                ctValue.setHint("");
                ctSumCp.setHint("");
                ctNumberPackageCp.setHint("");
                break;
            // All numeric cases are identical, so which numeric field is empty does not affect the
            // hints.
            case R.id.ct_quantity:
                ctCargoType.setHint("");
                ctCargoDescription.setHint("");
                ctQuantity.setHint(getString(R.string.ew_title_select_cargo_quantity));
                ctObWeight.setHint(getString(R.string.ew_title_select_cargo_ob_weight));
                ctFactWeight.setHint(getString(R.string.ew_title_select_cargo_fact_weight));
                ctValue.setHint(getString(R.string.ew_title_select_cargo_value));
                ctSumCp.setHint(getString(R.string.ew_title_select_cargo_sum_cp));
                ctNumberPackageCp.setHint(getString(R.string.ew_title_select_cargo_number_package));
                ctNote.setHint(getString(R.string.ew_title_select_cargo_note));
                break;
            case R.id.ct_weight:
                ctCargoType.setHint("");
                ctCargoDescription.setHint("");
                ctQuantity.setHint(getString(R.string.ew_title_select_cargo_quantity));
                ctObWeight.setHint(getString(R.string.ew_title_select_cargo_ob_weight));
                ctFactWeight.setHint(getString(R.string.ew_title_select_cargo_fact_weight));
                ctValue.setHint(getString(R.string.ew_title_select_cargo_value));
                ctSumCp.setHint(getString(R.string.ew_title_select_cargo_sum_cp));
                ctNumberPackageCp.setHint(getString(R.string.ew_title_select_cargo_number_package));
                ctNote.setHint(getString(R.string.ew_title_select_cargo_note));
                break;
            case R.id.ct_ob_weight:
                ctCargoType.setHint("");
                ctCargoDescription.setHint("");
                ctQuantity.setHint(getString(R.string.ew_title_select_cargo_quantity));
                ctObWeight.setHint(getString(R.string.ew_title_select_cargo_ob_weight));
                ctFactWeight.setHint(getString(R.string.ew_title_select_cargo_fact_weight));
                ctValue.setHint(getString(R.string.ew_title_select_cargo_value));
                ctSumCp.setHint(getString(R.string.ew_title_select_cargo_sum_cp));
                ctNumberPackageCp.setHint(getString(R.string.ew_title_select_cargo_number_package));
                ctNote.setHint(getString(R.string.ew_title_select_cargo_note));
                break;
            case R.id.ct_fact_weight:
                ctCargoType.setHint("");
                ctCargoDescription.setHint("");
                ctQuantity.setHint(getString(R.string.ew_title_select_cargo_quantity));
                ctObWeight.setHint(getString(R.string.ew_title_select_cargo_ob_weight));
                ctFactWeight.setHint(getString(R.string.ew_title_select_cargo_fact_weight));
                ctValue.setHint(getString(R.string.ew_title_select_cargo_value));
                ctSumCp.setHint(getString(R.string.ew_title_select_cargo_sum_cp));
                ctNumberPackageCp.setHint(getString(R.string.ew_title_select_cargo_number_package));
                ctNote.setHint(getString(R.string.ew_title_select_cargo_note));
                break;
            case R.id.ct_value:
                ctCargoType.setHint("");
                ctCargoDescription.setHint("");
                ctQuantity.setHint(getString(R.string.ew_title_select_cargo_quantity));
                ctObWeight.setHint(getString(R.string.ew_title_select_cargo_ob_weight));
                ctFactWeight.setHint(getString(R.string.ew_title_select_cargo_fact_weight));
                ctValue.setHint(getString(R.string.ew_title_select_cargo_value));
                ctSumCp.setHint(getString(R.string.ew_title_select_cargo_sum_cp));
                ctNumberPackageCp.setHint(getString(R.string.ew_title_select_cargo_number_package));
                ctNote.setHint(getString(R.string.ew_title_select_cargo_note));
                break;
            case R.id.ct_sum_cp:
                ctCargoType.setHint("");
                ctCargoDescription.setHint("");
                ctQuantity.setHint(getString(R.string.ew_title_select_cargo_quantity));
                ctObWeight.setHint(getString(R.string.ew_title_select_cargo_ob_weight));
                ctFactWeight.setHint(getString(R.string.ew_title_select_cargo_fact_weight));
                ctValue.setHint(getString(R.string.ew_title_select_cargo_value));
                ctSumCp.setHint(getString(R.string.ew_title_select_cargo_sum_cp));
                ctNumberPackageCp.setHint(getString(R.string.ew_title_select_cargo_number_package));
                ctNote.setHint(getString(R.string.ew_title_select_cargo_note));
                break;
            case R.id.ct_number_package_cp:
                ctCargoType.setHint("");
                ctCargoDescription.setHint("");
                ctQuantity.setHint(getString(R.string.ew_title_select_cargo_quantity));
                ctObWeight.setHint(getString(R.string.ew_title_select_cargo_ob_weight));
                ctFactWeight.setHint(getString(R.string.ew_title_select_cargo_fact_weight));
                ctValue.setHint(getString(R.string.ew_title_select_cargo_value));
                ctSumCp.setHint(getString(R.string.ew_title_select_cargo_sum_cp));
                ctNumberPackageCp.setHint(getString(R.string.ew_title_select_cargo_number_package));
                ctNote.setHint(getString(R.string.ew_title_select_cargo_note));
                break;
        }
    }

    /**
     * Unlocks editing step by step from a given field. An empty type enables only the type field;
     * an empty description adds the description. Any numeric id enables the type, description,
     * quantity, volumetric, factual, value, sum, seal-number and note fields, and makes those from
     * quantity on focusable. The DONE chain also calls it to open the next field. An id with no
     * case changes nothing.
     */
    private void setEditable(View view) {
        switch (view.getId()) {
            // The later fields are explicitly turned off here, so returning to an empty type locks
            // what an earlier call had opened.
            case R.id.ct_cargo_type:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(false);
                ctQuantity.setEnabledEditText(false);
                ctObWeight.setEnabledEditText(false);
                ctFactWeight.setEnabledEditText(false);
                ctValue.setEnabledEditText(false);
                ctSumCp.setEnabledEditText(false);
                ctNumberPackageCp.setEnabledEditText(false);
                ctNote.setEnabledEditText(false);
                break;
            case R.id.ct_cargo_description:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(true);
                ctQuantity.setEnabledEditText(false);
                ctObWeight.setEnabledEditText(false);
                ctFactWeight.setEnabledEditText(false);
                ctValue.setEnabledEditText(false);
                ctSumCp.setEnabledEditText(false);
                ctNumberPackageCp.setEnabledEditText(false);
                ctNote.setEnabledEditText(false);
                break;
            // The numeric cases all behave the same; they are listed separately only to match the
            // id switch.
            case R.id.ct_quantity:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(true);
                ctQuantity.setEnabledEditText(true);
                ctObWeight.setEnabledEditText(true);
                ctFactWeight.setEnabledEditText(true);
                ctValue.setEnabledEditText(true);
                ctSumCp.setEnabledEditText(true);
                ctNumberPackageCp.setEnabledEditText(true);
                ctNote.setEnabledEditText(true);

                ctQuantity.setFocusableEditText(true);
                ctObWeight.setFocusableEditText(true);
                ctFactWeight.setFocusableEditText(true);
                ctValue.setFocusableEditText(true);
                ctSumCp.setFocusableEditText(true);
                ctNumberPackageCp.setFocusableEditText(true);
                ctNote.setFocusableEditText(true);
                break;
            case R.id.ct_weight:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(true);
                ctQuantity.setEnabledEditText(true);
                ctObWeight.setEnabledEditText(true);
                ctFactWeight.setEnabledEditText(true);
                ctValue.setEnabledEditText(true);
                ctSumCp.setEnabledEditText(true);
                ctNumberPackageCp.setEnabledEditText(true);
                ctNote.setEnabledEditText(true);

                ctQuantity.setFocusableEditText(true);
                ctObWeight.setFocusableEditText(true);
                ctFactWeight.setFocusableEditText(true);
                ctValue.setFocusableEditText(true);
                ctSumCp.setFocusableEditText(true);
                ctNumberPackageCp.setFocusableEditText(true);
                ctNote.setFocusableEditText(true);
                break;
            case R.id.ct_ob_weight:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(true);
                ctQuantity.setEnabledEditText(true);
                ctObWeight.setEnabledEditText(true);
                ctFactWeight.setEnabledEditText(true);
                ctValue.setEnabledEditText(true);
                ctSumCp.setEnabledEditText(true);
                ctNumberPackageCp.setEnabledEditText(true);
                ctNote.setEnabledEditText(true);

                ctQuantity.setFocusableEditText(true);
                ctObWeight.setFocusableEditText(true);
                ctFactWeight.setFocusableEditText(true);
                ctValue.setFocusableEditText(true);
                ctSumCp.setFocusableEditText(true);
                ctNumberPackageCp.setFocusableEditText(true);
                ctNote.setFocusableEditText(true);
                break;
            case R.id.ct_fact_weight:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(true);
                ctQuantity.setEnabledEditText(true);
                ctObWeight.setEnabledEditText(true);
                ctFactWeight.setEnabledEditText(true);
                ctValue.setEnabledEditText(true);
                ctSumCp.setEnabledEditText(true);
                ctNumberPackageCp.setEnabledEditText(true);
                ctNote.setEnabledEditText(true);

                ctQuantity.setFocusableEditText(true);
                ctObWeight.setFocusableEditText(true);
                ctFactWeight.setFocusableEditText(true);
                ctValue.setFocusableEditText(true);
                ctSumCp.setFocusableEditText(true);
                ctNumberPackageCp.setFocusableEditText(true);
                ctNote.setFocusableEditText(true);
                break;
            case R.id.ct_value:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(true);
                ctQuantity.setEnabledEditText(true);
                ctObWeight.setEnabledEditText(true);
                ctFactWeight.setEnabledEditText(true);
                ctValue.setEnabledEditText(true);
                ctSumCp.setEnabledEditText(true);
                ctNumberPackageCp.setEnabledEditText(true);
                ctNote.setEnabledEditText(true);

                ctQuantity.setFocusableEditText(true);
                ctObWeight.setFocusableEditText(true);
                ctFactWeight.setFocusableEditText(true);
                ctValue.setFocusableEditText(true);
                ctSumCp.setFocusableEditText(true);
                ctNumberPackageCp.setFocusableEditText(true);
                ctNote.setFocusableEditText(true);
                break;
            case R.id.ct_sum_cp:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(true);
                ctQuantity.setEnabledEditText(true);
                ctObWeight.setEnabledEditText(true);
                ctFactWeight.setEnabledEditText(true);
                ctValue.setEnabledEditText(true);
                ctSumCp.setEnabledEditText(true);
                ctNumberPackageCp.setEnabledEditText(true);
                ctNote.setEnabledEditText(true);

                ctQuantity.setFocusableEditText(true);
                ctObWeight.setFocusableEditText(true);
                ctFactWeight.setFocusableEditText(true);
                ctValue.setFocusableEditText(true);
                ctSumCp.setFocusableEditText(true);
                ctNumberPackageCp.setFocusableEditText(true);
                ctNote.setFocusableEditText(true);
                break;
            case R.id.ct_number_package_cp:
                ctCargoType.setEnabledEditText(true);
                ctCargoDescription.setEnabledEditText(true);
                ctQuantity.setEnabledEditText(true);
                ctObWeight.setEnabledEditText(true);
                ctFactWeight.setEnabledEditText(true);
                ctValue.setEnabledEditText(true);
                ctSumCp.setEnabledEditText(true);
                ctNumberPackageCp.setEnabledEditText(true);
                ctNote.setEnabledEditText(true);

                ctQuantity.setFocusableEditText(true);
                ctObWeight.setFocusableEditText(true);
                ctFactWeight.setFocusableEditText(true);
                ctValue.setFocusableEditText(true);
                ctSumCp.setFocusableEditText(true);
                ctNumberPackageCp.setFocusableEditText(true);
                ctNote.setFocusableEditText(true);
                break;
        }
    }

    /**
     * Resets every selector tint and hides the sum row, then undoes those defaults for the model's
     * current type. A type matching none of the three constants leaves every button tinted and
     * only the reset applied.
     */
    private void refreshCargoTypeSelector()
    {
        // refresh all
        btnCargoCargo.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
        btnCargoDocuments.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
        btnCargoCash.setColorFilter(ContextCompat.getColor(getActivity(), R.color.secondary_text), PorterDuff.Mode.SRC_IN);
        // Bus and pallets always get the lighter tint; no branch below clears it.
        btnCargoBus.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray_light), PorterDuff.Mode.SRC_IN);
        btnCargoPallets.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray_light), PorterDuff.Mode.SRC_IN);

        // The sum row is hidden first so that switching away from valuable papers hides it again.
        ctSumCp.setVisibility(View.GONE);
        ctSumCpLabel.setVisibility(View.GONE);

        if (PredefinedValues.CargoType.CARGO.getRef().equals(mExpressWaybillObject.getCargoInformation().getType())) {
            btnCargoCargo.clearColorFilter();
        } else if (PredefinedValues.CargoType.DOCUMENTS.getRef().equals(mExpressWaybillObject.getCargoInformation().getType())) {
            // Documents: volumetric and factual weight get blank hints and become read-only; the
            // fixed 0.1 weight comes from the documents button.
            ctFactWeight.setHint("");
            ctObWeight.setHint("");
            btnCargoDocuments.clearColorFilter();

            ctFactWeight.setEnabledEditText(false);
            ctFactWeight.setFocusableEditText(false);
            ctObWeight.setFocusableEditText(false);
            ctObWeight.setEnabledEditText(false);
        } else if (PredefinedValues.CargoType.VALUABLEPAPERS.getRef().equals(mExpressWaybillObject.getCargoInformation().getType())) {
            // Valuable papers: the description and both weight fields become read-only, focus
            // moves to declared value, and the sum row appears. From then on the value and sum
            // watchers keep the two amounts equal.
            btnCargoCash.clearColorFilter();
            ctFactWeight.setHint("");
            ctObWeight.setHint("");

            ctCargoDescription.setFocusableEditText(false);
            ctCargoDescription.setEnabledEditText(false);
            ctFactWeight.setEnabledEditText(false);
            ctObWeight.setEnabledEditText(false);
            ctValue.requestFocus();

            ctSumCp.setVisibility(View.VISIBLE);
            ctSumCpLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the focused field's text into the model. Two guards decide whether a change counts:
     * manualSet is false while fillFields renders, and hasFocus rejects text set on a field the
     * user is not in, such as ctValue being rewritten from ctSumCp's handler.
     */
    private class GenericTextWatcher implements TextWatcher {
        private CompoundEditText view;
        /**
         * Minimum text length before a change is applied; every caller passes 0.
         */
        private int symbolsForStart;

        /**
         * The view is kept so afterTextChanged can read its text and switch on its id.
         */
        private GenericTextWatcher(CompoundEditText view, int symbolsForStart) {
            this.view = view;
            this.symbolsForStart = symbolsForStart;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (manualSet && view.hasFocus()) {
                String str = view.getText().toString();
                if (str.length() >= symbolsForStart) {
                    // Both parses run up front and each case uses the one it needs. Seal numbers
                    // and the note use the raw string instead.
                    int intValue = SolutionUtils.parseToInteger(str);
                    float floatValue = SolutionUtils.parseToFloat(str);

                    switch (view.getId()) {
                        // For valuable papers the sum and declared value are mirrored. Typing 250
                        // in the sum sets both to 250 and rewrites ctValue, whose own watcher
                        // ignores that text because ctValue lacks focus.
                        case R.id.ct_sum_cp:
                            mExpressWaybillObject.getCargoInformation().setValuablePapersCost(floatValue);
                            if(mExpressWaybillObject.getCargoInformation().getType().equals(PredefinedValues.CargoType.VALUABLEPAPERS.getRef())){
                                mExpressWaybillObject.getCargoInformation().setDeclaredValue(floatValue);
                                ctValue.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getDeclaredValue())));
                            }
                            break;
                        case R.id.ct_quantity:
                            mExpressWaybillObject.getCargoInformation().setNumberOfPackages(intValue);
                            break;
                        case R.id.ct_weight:
                            mExpressWaybillObject.getCargoInformation().getWeight().setTotal(floatValue);
                            break;
                        // Total weight follows the larger of volumetric and factual weight. Typing
                        // 12 here while the factual field shows 8.5 makes the total 12; with
                        // factual at 15 the total is 15. Factual weight is read from the field's
                        // text, not from the model.
                        case R.id.ct_ob_weight:
                            mExpressWaybillObject.getCargoInformation().getWeight().setVolumetric(floatValue);
                            mExpressWaybillObject.getCargoInformation().getWeight().setTotal(Math.max(floatValue, SolutionUtils.parseToFloat(ctFactWeight.getText().toString())));
                            // The re-render is skipped while the text ends in a decimal separator.
                            // This lets the user finish a fraction such as 12.5 without fillFields
                            // rewriting the field from the stored float right after "12." is
                            // typed.
                            if (!editable.toString().endsWith(".") && !editable.toString().endsWith(",")) fillFields();
                            break;
                        // Same max rule from the factual side: factual 20 with volumetric showing
                        // 7 gives a total of 20.
                        case R.id.ct_fact_weight:
                            mExpressWaybillObject.getCargoInformation().getWeight().setFactual(floatValue);
                            mExpressWaybillObject.getCargoInformation().getWeight().setTotal(Math.max(floatValue, SolutionUtils.parseToFloat(ctObWeight.getText().toString())));
                            if (!editable.toString().endsWith(".") && !editable.toString().endsWith(",")) fillFields();
                            break;
                        // Mirror of the sum case: for valuable papers the declared value is copied
                        // into the sum and ctSumCp is rewritten.
                        case R.id.ct_value: // Declared Value
                            mExpressWaybillObject.getCargoInformation().setDeclaredValue(floatValue);
                            if(mExpressWaybillObject.getCargoInformation().getType().equals(PredefinedValues.CargoType.VALUABLEPAPERS.getRef())){
                                mExpressWaybillObject.getCargoInformation().setValuablePapersCost(floatValue);
                                ctSumCp.setText(SolutionUtils.getPresentation(Float.valueOf(mExpressWaybillObject.getCargoInformation().getValuablePapersCost())));
                            }
                            break;
                        // Seal numbers are kept as text, so the string is stored exactly as typed.
                        case R.id.ct_number_package_cp:
                            mExpressWaybillObject.getCargoInformation().setValuablePapersSeals(str);
                            break;
                        case R.id.ct_note:
                            mExpressWaybillObject.setNote(str);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps a clear action on a field to clearing the matching model value, then re-renders so the
     * field and hints reflect the cleared state. A field with no case only gets the re-render.
     */
    private class GenericClearListener implements CompoundEditText.ClearListener {
        private CompoundEditText view;

        private GenericClearListener(CompoundEditText view) {
            this.view = view;
        }

        @Override
        public void onClear() {
            switch (view.getId()) {
                // Clearing the description resets everything listed below: package count, all
                // three weights, declared value, sum and seals. The type and note are kept. When
                // the description then renders empty, it becomes the first empty field and
                // setEditable locks the numeric fields again.
                case R.id.ct_cargo_description:
                    mExpressWaybillObject.getCargoInformation().setDescription(null);
                    mExpressWaybillObject.getCargoInformation().clearNumberOfPackages();
                    mExpressWaybillObject.getCargoInformation().getWeight().clearTotal();
                    mExpressWaybillObject.getCargoInformation().getWeight().clearVolumetric();
                    mExpressWaybillObject.getCargoInformation().getWeight().clearFactual();
                    mExpressWaybillObject.getCargoInformation().clearDeclaredValue();
                    mExpressWaybillObject.getCargoInformation().clearValuablePapersCost();
                    mExpressWaybillObject.getCargoInformation().clearValuablePapersSeals();
                    break;
                case R.id.ct_ob_weight:
                    mExpressWaybillObject.getCargoInformation().getWeight().clearVolumetric();
                    break;
                case R.id.ct_fact_weight:
                    mExpressWaybillObject.getCargoInformation().getWeight().clearFactual();
                    break;
                case R.id.ct_weight:
                    mExpressWaybillObject.getCargoInformation().getWeight().clearTotal();
                    break;
                case R.id.ct_quantity:
                    mExpressWaybillObject.getCargoInformation().clearNumberOfPackages();
                    break;
                case R.id.ct_value:
                    mExpressWaybillObject.getCargoInformation().clearDeclaredValue();
                    break;
                case R.id.ct_sum_cp:
                    mExpressWaybillObject.getCargoInformation().clearValuablePapersCost();
                    break;
                case R.id.ct_number_package_cp:
                    mExpressWaybillObject.getCargoInformation().clearValuablePapersSeals();
                    break;
            }
            // Re-render after the model change. manualSet is false during it, so the emptied text
            // is not parsed back into the model.
            fillFields();
        }
    }
}
