/*
 * Stand-in for the barcode-reader library (com.notbytes.barcode_reader), written from its callers
 * (ScanActivity, SimpleScanActivity, ScannerDialog, AwisWebActivity). The camera is a device and is
 * not rebuilt: the fragment shows a blank preview area, and a host or test feeds what the camera
 * reads through onBarcodeRead(String); the value goes to the listener as a Play services Barcode.
 */
package com.notbytes.barcode_reader;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReaderFragment extends Fragment {
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    private static final String KEY_USE_FLASH = "key_use_flash";

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener mListener;
    private boolean mUseFlash;

    public static BarcodeReaderFragment newInstance(boolean autoFocus, boolean useFlash) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_AUTO_FOCUS, autoFocus);
        args.putBoolean(KEY_USE_FLASH, useFlash);
        BarcodeReaderFragment fragment = new BarcodeReaderFragment();
        fragment.setArguments(args);
        fragment.mUseFlash = useFlash;
        return fragment;
    }

    public void setListener(BarcodeReaderListener listener) {
        mListener = listener;
    }

    public void setUseFlash(boolean useFlash) {
        mUseFlash = useFlash;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    /** The camera has read a barcode with this value. */
    public void onBarcodeRead(String value) {
        Barcode barcode = new Barcode();
        barcode.format = Barcode.CODE_128;
        barcode.valueFormat = Barcode.TEXT;
        barcode.rawValue = value;
        barcode.displayValue = value;
        if (mListener != null) mListener.onScanned(barcode);
    }
}
