/*
 * An EditText that is not focusable. A tap opens a dialog with a date picker, a time picker, and
 * OK and Cancel buttons. OK builds a Date from the pickers, stores it through setValue, shows it
 * formatted according to which pickers are visible, and then notifies every registered listener.
 * setIsDateChoose and setIsTimeChoose control both what the dialog offers and which format
 * setValue writes. setEditable decides whether taps open the dialog at all.
 */
package np.ua.awis_mobile.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import np.ua.awis_mobile.R;

public class DateSelector extends EditText {
    private final Dialog dialog;
    private Context mContext;
    /**
     * Captured once at construction; it is not refreshed later.
     */
    private Calendar myCalendar;

    private boolean isEditable = true;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button btnCancel;
    private Button btnOk;
    private Date value;
    private String dateFormat = "dd.MM.yy";
    private String timeFormat = "HH:mm:ss";
    private String dateTimeFormat = "dd.MM.yy HH:mm:ss";

    public interface OnDateSelectListener{
        void onDateSelect(Date date);
    }
    /**
     * Listeners accumulate; nothing removes them.
     */
    List<OnDateSelectListener> onDateSelectListeners = new ArrayList<>();

    /**
     * Appends rather than replaces, so each call adds one more listener that fires on OK.
     */
    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListeners.add(onDateSelectListener);
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    /**
     * Also decides the text format used by setValue.
     */
    public void setIsDateChoose(boolean b){
        datePicker.setVisibility(b?View.VISIBLE:View.GONE);
    }

    public void setIsTimeChoose(boolean b){
        timePicker.setVisibility(b?View.VISIBLE:View.GONE);
    }

    /**
     * Uses the time captured when the view was built, not the moment of this call. It always
     * writes the full date and time format, whatever pickers are visible.
     */
    public void setCurrentDateAndTime(){
        value = myCalendar.getTime();
        setText(new SimpleDateFormat(dateTimeFormat, new Locale("ua", "UK")).format(value));
    }

    /**
     * null is stored but leaves the current text unchanged. Later checks overwrite earlier ones:
     * both pickers visible gives dateTimeFormat, only the date picker gives dateFormat, only the
     * time picker gives timeFormat, and neither visible leaves the text unchanged.
     */
    public void setValue(Date value) {
        this.value = value;
        if(value!=null) {
            if(datePicker.getVisibility() == View.VISIBLE)
                setText(new SimpleDateFormat(dateFormat, new Locale("ua", "UK")).format(value));
            if(timePicker.getVisibility() == View.VISIBLE)
                setText(new SimpleDateFormat(timeFormat, new Locale("ua", "UK")).format(value));
            if(datePicker.getVisibility() == View.VISIBLE && timePicker.getVisibility() == View.VISIBLE)
                setText(new SimpleDateFormat(dateTimeFormat, new Locale("ua", "UK")).format(value));
        }
    }

    public Date getValue() {
        return value;
    }

    public DateSelector(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        myCalendar = Calendar.getInstance();

        // Not focusable, so no keyboard opens. The setOnClickListener call below makes the view
        // clickable again, so taps still reach it.
        setFocusable(false);
        setClickable(false);
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_date_time_picker);
        dialog.setTitle(R.string.date_selector_dialog_title);
        btnOk = (Button) dialog.findViewById(R.id.dialog_date_btn_ok);
        btnCancel = (Button) dialog.findViewById(R.id.dialog_date_btn_cancel);
        datePicker = (DatePicker) dialog.findViewById(R.id.dialog_date_picker);
        timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time_picker);
        timePicker.setIs24HourView(true);
        // The picker opens on the current hour; the minute is left at the picker's own default.
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When editing is turned off, taps do nothing.
                if(isEditable) dialog.show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the value, the text and the pickers' positions as they are.
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year =  datePicker.getYear();
                int hour = timePicker.getCurrentHour();
                int minute =timePicker.getCurrentMinute();

                Calendar calendar = Calendar.getInstance();
                // The month from DatePicker is zero-based, the same as Calendar, so it is passed
                // straight through. Seconds are set to 0, but milliseconds keep the value from
                // Calendar.getInstance().
                calendar.set(year, month, day, hour, minute, 0);
                Date d = calendar.getTime();

                // The value is stored before the listeners run, so getValue() returns the new date
                // inside them.
                setValue(d);
                for(OnDateSelectListener onDateSelectListener: onDateSelectListeners){
                    onDateSelectListener.onDateSelect(getValue());
                }
                dialog.dismiss();
            }
        });
    }
}
