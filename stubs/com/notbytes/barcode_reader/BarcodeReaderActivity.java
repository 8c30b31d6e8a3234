/*
 * Stand-in for the barcode-reader library (com.notbytes.barcode_reader), written from its caller
 * RouteActivity: a screen holding a BarcodeReaderFragment that returns the scanned Barcode
 * (extra KEY_CAPTURED_BARCODE) as its result. The camera is a device and is not rebuilt (see
 * BarcodeReaderFragment).
 */
package com.notbytes.barcode_reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReaderActivity extends FragmentActivity implements BarcodeReaderFragment.BarcodeReaderListener {
    public static final String KEY_CAPTURED_BARCODE = "key_captured_barcode";
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    private static final String KEY_USE_FLASH = "key_use_flash";

    public static Intent getLaunchIntent(Context context, boolean autoFocus, boolean useFlash) {
        Intent intent = new Intent(context, BarcodeReaderActivity.class);
        intent.putExtra(KEY_AUTO_FOCUS, autoFocus);
        intent.putExtra(KEY_USE_FLASH, useFlash);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        BarcodeReaderFragment fragment = BarcodeReaderFragment.newInstance(
                getIntent().getBooleanExtra(KEY_AUTO_FOCUS, true), getIntent().getBooleanExtra(KEY_USE_FLASH, false));
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }

    @Override
    public void onScanned(Barcode barcode) {
        setResult(RESULT_OK, new Intent().putExtra(KEY_CAPTURED_BARCODE, barcode));
        finish();
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
    }

    @Override
    public void onScanError(String errorMessage) {
        finish();
    }

    @Override
    public void onCameraPermissionDenied() {
        finish();
    }
}
