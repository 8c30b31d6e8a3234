/*
 * Shows the details of one express waybill passed in through the launching Intent, and lets the
 * user print marking labels for its barcodes on a Zebra printer. onCreate reads the waybill, fills
 * the toolbar and text fields, and wires the print button to loadMarking. loadMarking either
 * starts printer discovery or gathers the chosen barcodes and opens LoadMarkingActivity. A result
 * that comes back to onActivityResult with request code 14 carries file paths, which are handed to
 * the shared ZebraHelper for printing. onZebraError reports printer failures in a dialog.
 */
package np.ua.awis_mobile.mvp.simple_ew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.hannesdorfmann.mosby.mvp.MvpActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.external_devices.zebra.OnZebraListener;
import np.ua.awis_mobile.external_devices.zebra.ZebraHelper;
import np.ua.awis_mobile.mvp.marking.LoadMarkingActivity;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.barcodes.Barcode;

public class SimpleEwActivity extends MvpActivity<SimpleEwView, SimpleEwPresenter> implements SimpleEwView, OnZebraListener {
    /**
     * Extra key under which startActivity stores the waybill and onCreate reads it back, so both
     * sides must use the same key.
     */
    private static final String EW = "EW";

    /**
     * Created in onCreate and used for printer discovery, the saved-printer check and image
     * printing; it calls back into this activity as its listener.
     */
    private ZebraHelper mZebraHelper;
    private ExpressWaybillModel mExpressWaybill;

    /**
     * Only entry point shown for opening this screen. The model goes into the Intent as a
     * Parcelable extra, and onCreate calls methods on it without a null check, so it must not be
     * null.
     */
    public static void startActivity(Activity activity, ExpressWaybillModel model) {
        Intent intent = new Intent(activity, SimpleEwActivity.class);
        intent.putExtra(EW, model);

        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_ew);

        Application application = (Application) getApplication();
        mZebraHelper = new ZebraHelper(this, application.getSp(), this);

        mExpressWaybill = getIntent().getParcelableExtra(EW);

        String number = mExpressWaybill.getNumber();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(number);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The nested getters below are called without null checks. If one throws, the stack trace
        // is printed and the fields after it keep their layout defaults, while the print button
        // setup after this block still runs.
        try {
            TextView tvWeightSeats = findViewById(R.id.tv_weight_seats);
            TextView tvNote = findViewById(R.id.tv_note);

            // Weight shows at most two decimals and drops trailing zeros, e.g. 2.5 becomes "2.5"
            // and 3.0 becomes "3". The seat count is the number of barcodes, e.g. 4 barcodes give
            // "4".
            DecimalFormat fWeight = new DecimalFormat("#.##");
            DecimalFormat fSeats = new DecimalFormat("#");

            tvWeightSeats.setText(getResources().getString(R.string.weight_and_seats
                    , fWeight.format(mExpressWaybill.getCargoInformation().getWeight().getTotal())
                    , fSeats.format(mExpressWaybill.getBarcodes().size())));

            TextView tvPaymentType = findViewById(R.id.tv_payment_type);
            TextView tvPayerType = findViewById(R.id.tv_payer_type);

            tvPaymentType.setText(getString(R.string.payment_pattern,
                    mExpressWaybill.getPaymentDetails().
                            getPaymentMethod().getName()));
            tvPayerType.setText(getString(R.string.payer_pattern,
                    mExpressWaybill.getPaymentDetails().
                            getPayerType().getName()));

            // An empty or null note hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(mExpressWaybill.getNote())) {
                tvNote.setVisibility(View.GONE);
            } else {
                tvNote.setText(mExpressWaybill.getNote());
            }

            TextView tvAddressSender = findViewById(R.id.tv_address_sender);
            TextView tvCounterPartySender = findViewById(R.id.tv_counter_party_sender);
            TextView tvContactPersonSender = findViewById(R.id.tv_contact_person_sender);
            TextView tvPhoneSender = findViewById(R.id.tv_phone_sender);

            tvAddressSender.setText(mExpressWaybill.getSender().getAddress().getName());
            tvCounterPartySender.setText(mExpressWaybill.getSender().getCounterparty().getName());
            tvContactPersonSender.setText(mExpressWaybill.getSender().getName());
            tvPhoneSender.setText(mExpressWaybill.getSender().getPhone());

            TextView tvAddressRecipient = findViewById(R.id.tv_address_recipient);
            TextView tvCounterPartyRecipient = findViewById(R.id.tv_counter_party_recipient);
            TextView tvContactPersonRecipient = findViewById(R.id.tv_contact_person_recipient);
            TextView tvPhoneRecipient = findViewById(R.id.tv_phone_recipient);

            tvAddressRecipient.setText(mExpressWaybill.getRecipient().getAddress().getName());
            tvCounterPartyRecipient.setText(mExpressWaybill.getRecipient().getCounterparty().getName());
            tvContactPersonRecipient.setText(mExpressWaybill.getRecipient().getName());
            tvPhoneRecipient.setText(mExpressWaybill.getRecipient().getPhone());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no barcodes there is nothing to print, so the button is hidden and never gets a
        // listener.
        View vLoadMarking = findViewById(R.id.btnPrint);
        if (mExpressWaybill.getBarcodes().size() == 0) {
            vLoadMarking.setVisibility(View.GONE);
        } else {
            vLoadMarking.setOnClickListener(view -> {
                loadMarking();
            });
        }
    }

    /**
     * If no printer is saved, this only starts discovery and prints nothing, so the user has to
     * tap again afterwards. With several barcodes the user picks which seats to print in a dialog;
     * with one barcode it is sent straight away. Either way LoadMarkingActivity receives a map
     * from the waybill number to the chosen barcode strings.
     */
    private void loadMarking() {
        if (!isPrinterSaved()) {
            startZebraDiscovery();
        } else {
            final HashMap<String, List<String>> EWAndBarcodes = new HashMap<>();
            final List<String> barcodes = new ArrayList<>();
            if (mExpressWaybill.getBarcodes().size() > 1) {
                View seatsPickerLayout = this.getLayoutInflater().inflate(R.layout.row_marking_content_layout, null);

                // Holds one check box per barcode, in barcode order. Each box's text is the
                // barcode itself, and that text is read back when OK is pressed.
                final List<CheckBox> seats = new ArrayList<>();

                CheckBox allMarking = seatsPickerLayout.findViewById(R.id.all_marking);
                LinearLayout containerLayout = seatsPickerLayout.findViewById(R.id.content_layout);

                for (Barcode barcode : mExpressWaybill.getBarcodes()) {
                    final CheckBox barcodeCheckBox = new CheckBox(this);
                    barcodeCheckBox.setText(barcode.getBarcode());
                    containerLayout.addView(barcodeCheckBox);
                    seats.add(barcodeCheckBox);
                }

                // Toggling the all box sets every seat box to the same state, overriding any
                // single choices made before.
                allMarking.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    for (CheckBox barcode : seats) {
                        barcode.setChecked(isChecked);
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.pick_marking_to_print)
                        .setView(seatsPickerLayout)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // Collects the text of each checked box. If none are checked, the
                            // dialog just closes and no activity starts.
                            for (CheckBox seat : seats) {
                                if (seat.isChecked()) {
                                    barcodes.add(seat.getText().toString());
                                }
                            }
                            if (barcodes.size() > 0) {
                                EWAndBarcodes.put(mExpressWaybill.getNumber(), barcodes);
                                LoadMarkingActivity.startActivity(this, EWAndBarcodes);
                            }
                        });
                builder.show();
            } else {
                // Reached only with exactly one barcode, since zero barcodes hide the button and
                // more than one take the dialog path.
                barcodes.add(mExpressWaybill.getBarcodes().get(0).getBarcode());
                EWAndBarcodes.put(mExpressWaybill.getNumber(), barcodes);
                LoadMarkingActivity.startActivity(this, EWAndBarcodes);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 14 is handled. Its extra holds the paths of
        // marking files, and a missing or empty list prints nothing.
        if (resultCode == RESULT_OK && requestCode == 14) {
            if (data != null) {
                ArrayList<String> markingFilesPath = (ArrayList<String>) data.getSerializableExtra("MARKING_FILES_PATH");
                if (markingFilesPath != null && markingFilesPath.size() > 0) {
                    mZebraHelper.startPrintingImage(markingFilesPath, null);
                }
            }
        }
    }

    @Override
    public void onZebraError() {
        // Shown whenever ZebraHelper reports a printer error; the dialog has only an OK button,
        // which closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_zebra_printer)
                .setPositiveButton(R.string.title_ok, null);
        builder.show();
    }

    /**
     * Left empty: this screen takes no action when a printer is being selected or registered.
     */
    @Override
    public void onPrinterSelecting() {

    }

    @Override
    public void onRegisterPrinter(Application application) {

    }

    private boolean isPrinterSaved() {
        return mZebraHelper.isPrinterSaved();
    }

    private void startZebraDiscovery() {
        mZebraHelper.startDiscovery();
    }

    /**
     * The presenter carries no logic; the activity does all the work itself.
     */
    @Override
    public SimpleEwPresenter createPresenter() {
        return new SimpleEwPresenter();
    }
}
