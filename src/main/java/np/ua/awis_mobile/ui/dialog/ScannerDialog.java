/*
 * Shows a full-screen dialog that reads a code from the camera, through a child
 * BarcodeReaderFragment, or from a numeric field typed by hand, and passes the result, with spaces
 * removed, to an IScanData listener. onCreateView builds the whole view tree in code: the camera
 * frame, an optional title, a flash toggle, the entry pad, an optional detail button and a hidden
 * message. MaskedWatcher groups typed digits into blocks of 2, 4, 4 and the rest, and shares the
 * cursor position and the prior text with setText through fields. The first typed character
 * darkens the pad and shows the message, and a later tap on the pad undoes this.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.notbytes.barcode_reader.BarcodeReaderFragment;

import java.util.List;

import np.ua.awis_mobile.R;

public class ScannerDialog extends DialogFragment implements BarcodeReaderFragment.BarcodeReaderListener {
    public static final String TAG = ScannerDialog.class.getName();
    /**
     * Cursor offset that MaskedWatcher reads after each edit; setText moves it forward when a
     * separator lands before the newest digit.
     */
    private int currentCursorPosition;
    /**
     * Text as it stood just before the latest edit; MaskedWatcher compares lengths with it so that
     * only growing text is regrouped and deletions keep the text as typed.
     */
    private String beforeText;
    private EditText etContent;
    /**
     * Kept so setText and MaskedWatcher can detach it while they write regrouped text; otherwise
     * their own setText would re-enter afterTextChanged.
     */
    private TextWatcher maskedTextWatcher;
    /**
     * Pad built by createPad; createDetailButton adds to it, so createPad must run first, and the
     * typing watcher colours it and sets its click listener.
     */
    private LinearLayout layout;
    /**
     * Receiver of every result; it is called without a null check, so it must be set by
     * setOnGetContentListeners or by a host implementing IScanData before any scan or entry
     * completes.
     */
    private IScanData onGetContentListeners;
    private int currentBrightnessLevel = -1;
    private String mTitle;
    /**
     * Read only in onCreateView, so setDetailListener must be called before the view is created
     * for the arrow button to appear.
     */
    private IDetail detailListener;
    /**
     * Hidden message; it is shown when the first character is typed and hidden again by a tap on
     * the pad.
     */
    private TextView txtMsg;

    public ScannerDialog() {
    }

    /**
     * Read only in onCreateView, so the title must be set before the view is built to be shown.
     */
    public void setTitle(String title) {
        mTitle = title;
    }


    public interface IScanData {
        void onGetScanData(String result);
    }

    public interface IDetail {
        void onDetailClick();
    }

    /**
     * onAttach replaces this listener when the host itself implements IScanData.
     */
    public void setOnGetContentListeners(IScanData listeners) {
        this.onGetContentListeners = listeners;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is adopted as listener only when it implements IScanData; otherwise a listener
        // set earlier is kept.
        if (context instanceof ScannerDialog.IScanData) {
            onGetContentListeners = (ScannerDialog.IScanData) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same rule for the Activity overload, so whichever callback the platform sends ends with
        // the same listener.
        if (activity instanceof ScannerDialog.IScanData) {
            onGetContentListeners = (ScannerDialog.IScanData) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
        // The screen's own level (0..255), put back on pause; -1 when it cannot be read.
        currentBrightnessLevel = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reader reports scans back to this dialog through the BarcodeReaderListener methods
        // below.
        BarcodeReaderFragment barcodeReaderFragment = BarcodeReaderFragment.newInstance(true, true);
        barcodeReaderFragment.setListener(this);


        FrameLayout frameLayoutCamera = new FrameLayout(getActivity());
        // The generated id gives the child fragment transaction a container view to place the
        // reader in.
        frameLayoutCamera.setId(View.generateViewId());
        frameLayoutCamera.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout main_frame = new FrameLayout(getActivity());
        main_frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main_frame.addView(frameLayoutCamera);

        getChildFragmentManager().beginTransaction().replace(frameLayoutCamera.getId(), barcodeReaderFragment, "BarcodeReaderFragment").commit();

        if (mTitle != null) {
            TextView txtTitle = new TextView(main_frame.getContext());
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            par.gravity = Gravity.BOTTOM;

            txtTitle.setLayoutParams(par);

            txtTitle.setBackgroundColor(Color.WHITE);
            txtTitle.setText(mTitle);
            main_frame.addView(txtTitle);
        }

        // The button's selected state serves as the on/off flag: each click flips the reader's
        // flash and swaps the bolt icon to match.
        Button flashImageButton = new Button(main_frame.getContext());
        flashImageButton.setGravity(Gravity.START | Gravity.TOP);
        LinearLayout.LayoutParams flashParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flashParams.topMargin = 70;
        flashImageButton.setLayoutParams(flashParams);
        flashImageButton.setBackgroundResource(R.drawable.ic_scanner_lightning_bolt_disable);
        flashImageButton.setOnClickListener(view -> {

            if (flashImageButton.isSelected()) {
                barcodeReaderFragment.setUseFlash(false);
                flashImageButton.setSelected(false);
                flashImageButton.setBackgroundResource(R.drawable.ic_scanner_lightning_bolt_disable);
            } else {
                barcodeReaderFragment.setUseFlash(true);
                flashImageButton.setSelected(true);
                flashImageButton.setBackgroundResource(R.drawable.ic_scanner_lightning_bolt_enable);
            }
        });
        flashImageButton.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        main_frame.addView(flashImageButton);

        // Resize lets the pad move up above the keyboard, and the keyboard is asked to open along
        // with the dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The pad must be added before createDetailButton runs, since that method adds to the
        // layout field that createPad fills in.
        main_frame.addView(createPad());
        if (detailListener != null) {
            createDetailButton();
        }

        // Added last, so it sits above the camera and the pad in the frame.
        main_frame.addView(createTextMessage());

        return main_frame;
    }

    private View createDetailButton() {
        ImageButton imageButton = new ImageButton(getActivity(), null);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        imageButton.setImageResource(R.drawable.ic_arrow);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailListener.onDetailClick();
            }
        });
        layout.addView(imageButton);
        return imageButton;
    }

    public void setDetailListener(IDetail detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Set brightness on screen
     *
     * @param brightness {0... 255}
     */
    private void setBrightness(int brightness) {
        // Does nothing while currentBrightnessLevel is -1, the screen's level being unknown.
        if (currentBrightnessLevel != -1) {
            // Example: 128 gives 128/255, about 0.50, as the window's brightness fraction; only
            // this activity's window is changed.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            float brightness2 = brightness / (float) 255;
            lp.screenBrightness = brightness2;
            getActivity().getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts back the level read in onCreate, undoing a setBrightness(255) from a tap on the
        // pad.
        if (currentBrightnessLevel != -1) {
            setBrightness(currentBrightnessLevel);
        }
    }

    /**
     * Create a pad for manual entering of string
     */
    public LinearLayout createPad() {
        // Density turns the dp sizes below into pixels; at density 2.0 the field is 510 by 72
        // pixels.
        float scale = getActivity().getResources().getDisplayMetrics().density;
        layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.BOTTOM | Gravity.END);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setWeightSum(4);

        LinearLayout linearLayout = new LinearLayout(layout.getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum((float) 1);

        etContent = new EditText(linearLayout.getContext());
        etContent.setSingleLine();
        etContent.requestFocus();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (255 * scale), (int) ((36 * scale) + 0.5f));
        etContent.setLayoutParams(param);
        etContent.setBackgroundResource(android.R.color.white);
        etContent.setPadding(0, 0, 0, 0);
        // Sets only the keyboard type to numbers, so the spaces the mask inserts are still
        // accepted.
        etContent.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        maskedTextWatcher = new MaskedWatcher();
        etContent.addTextChangedListener(maskedTextWatcher);
        etContent.setTextIsSelectable(true);
        etContent.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        InputFilter[] filterArray = new InputFilter[1];
        // Caps the field at 20 characters including inserted spaces; 16 digits grouped as 2, 4, 4
        // and 6 already take 19 characters.
        filterArray[0] = new InputFilter.LengthFilter(20);
        etContent.setFilters(filterArray);

        // On Done the text is sent with spaces and newlines stripped, so "12 3456 78" becomes
        // "12345678"; returning false keeps the platform's default handling.
        etContent.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                String content = etContent.getText().toString().replace(" ", "").replace("\n", "");
                onGetContentListeners.onGetScanData(content);
            }
            return false;
        });

        // A tap opens the soft keyboard again if it was closed.
        etContent.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
            ScannerDialog.this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        });
        linearLayout.addView(etContent);

        ImageButton imageButton = new ImageButton(linearLayout.getContext(), null);
        imageButton.setImageResource(R.drawable.ic_scanner_navigation_close);
        imageButton.setPadding(0, 0, 0, 0);
        // Clearing shrinks the text, so MaskedWatcher leaves it alone, and the second watcher sees
        // length zero and does nothing.
        imageButton.setOnClickListener(view -> etContent.setText(""));
        linearLayout.addView(imageButton);

        // Second watcher, separate from the mask: it sends the entry when a newline ends the text
        // and reacts to the first typed character.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int size = etContent.getText().toString().length();
                if (size > 0) {
                    // A trailing newline ends the entry, and the text is sent stripped of spaces
                    // and newlines, as on Done.
                    if (etContent.getText().toString().substring(size - 1).equals("\n")) {
                        String content = etContent.getText().toString().replace(" ", "").replace("\n", "");
                        onGetContentListeners.onGetScanData(content);
                    } else {
                        // Only the first character triggers this: the saved brightness is
                        // restored, the pad turns black and the message shows; a later tap on the
                        // pad sets full brightness, clears the background, hides the message and
                        // empties the field.
                        if (etContent.getText().toString().length() == 1) {
                            setBrightness(currentBrightnessLevel);
                            layout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                            layout.setOnClickListener(view -> {
                                setBrightness(255);
                                layout.setBackgroundColor(0);
                                layout.setOnClickListener(null);
                                txtMsg.setVisibility(View.GONE);
                                etContent.setText("");
                            });
                            txtMsg.setVisibility(View.VISIBLE);
                        }

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        layout.addView(linearLayout);
        return layout;
    }

    public TextView createTextMessage() {
        // Built after createPad, but the pad's watcher reads txtMsg only once text is typed, so by
        // then it is set.
        txtMsg = new TextView(getActivity());
        // The height of 500 is in pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,500,1.0f);
        txtMsg.setLayoutParams(params);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setText(R.string.msg_enter_number);
        txtMsg.setTextSize(25);
        txtMsg.setTextColor(Color.WHITE);
        txtMsg.setVisibility(View.GONE);
        return txtMsg;
    }


    /**
     * Set a custom mask
     *
     * @param str Content for editText
     */
    private void setText(String str) {
        // Detaching the mask watcher stops this setText from re-entering afterTextChanged; the
        // second watcher still runs.
        etContent.removeTextChangedListener(maskedTextWatcher);
        etContent.setText(str);
        etContent.addTextChangedListener(maskedTextWatcher);

        // Lengths 4, 9 and 14 are the lengths right after a separator is inserted before the
        // newest digit; typing a third digit turns "123" into "12 3", and the cursor moves from 3
        // to 4 so it stays after that digit.
        if (etContent.length() == 4 || etContent.length() == 9 || etContent.length() == 14) {
            currentCursorPosition++;
        }

        etContent.setSelection(currentCursorPosition);
    }

    /**
     * Implementation of masked editText
     */
    private class MaskedWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            beforeText = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The cursor is read before any regrouping, so setText can shift it past an inserted
            // space.
            currentCursorPosition = etContent.getSelectionStart();

            String previousText = etContent.getText().toString();
            // Digits with every space removed; they are regrouped from scratch on each growing
            // edit.
            String textToFormat = etContent.getText().toString().replace(" ", "");

            //if text has grown, reformat it with separators
            if (beforeText.length() < previousText.length()) {
                // Grouping by digit count: 3 to 6 digits give 2 plus the rest, 7 to 10 give 2, 4
                // and the rest, and more give 2, 4, 4 and the rest; "1234567" becomes "12 3456 7".
                if (textToFormat.length() > 2 && textToFormat.length() <= 6) {
                    setText(textToFormat.substring(0, 2) + " " + textToFormat.substring(2, textToFormat.length()));
                } else if (textToFormat.length() > 6 && textToFormat.length() <= 10) {
                    setText(textToFormat.substring(0, 2) + " " + textToFormat.substring(2, 6) + " " + textToFormat.substring(6, textToFormat.length()));
                } else if (textToFormat.length() > 10) {
                    setText(textToFormat.substring(0, 2) + " " + textToFormat.substring(2, 6)
                            + " " + textToFormat.substring(6, 10) + " " + textToFormat.substring(10, textToFormat.length()));
                } else {
                    // Two digits or fewer need no space, so the text is written back unchanged
                    // with the watcher detached.
                    etContent.removeTextChangedListener(maskedTextWatcher);
                    etContent.setText(previousText);
                    etContent.addTextChangedListener(maskedTextWatcher);
                }

                //set cursor on current position
                etContent.setSelection(currentCursorPosition);
            }

        }
    }

    /**
     * Clear content in editText
     */
    public void clearEditText() {
        etContent.setText("");
    }

    @Override
    public void onScanned(Barcode barcode) {
        // Camera results get the same space stripping as typed entries before reaching the
        // listener.
        String content = barcode.rawValue.replace(" ", "");
        onGetContentListeners.onGetScanData(content);
    }

    @Override
    public void onScannedMultiple(List<Barcode> list) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String s) {

    }

    @Override
    public void onCameraPermissionDenied() {

    }

}
