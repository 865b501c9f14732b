package com.jm.gzb.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a time (mode TIME), a date (DATE) or both (DATE_TIME), starting from the default value,
 * which is read and written in the given SimpleDateFormat pattern. The last confirmed value is
 * kept for getPickDate().
 */
public class DateTimePickerDialog extends Dialog {

    public static final int TIME = 1;
    public static final int DATE = 2;
    public static final int DATE_TIME = 4;

    private static String sPickDate = "";

    private final SimpleDateFormat mFormat;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final Button mBackButton;
    private final Button mConfirmButton;

    public DateTimePickerDialog(Context context, int mode, String format, String defaultDate) {
        super(context);
        mFormat = new SimpleDateFormat(TextUtils.isEmpty(format) ? defaultFormat(mode) : format, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(defaultDate)) {
            try {
                calendar.setTime(mFormat.parse(defaultDate));
            } catch (ParseException ignored) {
            }
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(context);
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        if (mode != TIME) {
            layout.addView(mDatePicker);
        }
        if (mode != DATE) {
            layout.addView(mTimePicker);
        }
        LinearLayout buttons = new LinearLayout(context);
        mBackButton = new Button(context);
        mConfirmButton = new Button(context);
        buttons.addView(mBackButton);
        buttons.addView(mConfirmButton);
        layout.addView(buttons);
        setContentView(layout);
    }

    private static String defaultFormat(int mode) {
        return mode == TIME ? "HH:mm" : mode == DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
    }

    public static String getPickDate() {
        return sPickDate;
    }

    public void setBackButton(String text, final DialogInterface.OnClickListener listener) {
        mBackButton.setText(text);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(DateTimePickerDialog.this, BUTTON_NEGATIVE);
                }
            }
        });
    }

    public void setConfirmButton(String text, final DialogInterface.OnClickListener listener) {
        mConfirmButton.setText(text);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                        mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
                sPickDate = mFormat.format(calendar.getTime());
                dismiss();
                if (listener != null) {
                    listener.onClick(DateTimePickerDialog.this, BUTTON_POSITIVE);
                }
            }
        });
    }
}
