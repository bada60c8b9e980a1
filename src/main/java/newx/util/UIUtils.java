/*
 * Opens date and time picker dialogs that take their starting value from a TextView and write the
 * chosen value back to it. It also gives screen-size and cursor-position helpers. The date picker
 * parses and formats with one SimpleDateFormat built from the caller's pattern, so the field text
 * keeps that pattern. The time picker reads and writes 24-hour hours:minutes text by hand. Screen
 * width and height both come from getScreenSize.
 */
package newx.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * UI工具类
 * 
 */
public class UIUtils {
    /**
     * 日期选择器
     * 
     * @param context
     * @param textView
     * @param pattern
     *            输出格式
     */
    public static void chooseDate(Context context, final TextView textView,
            String pattern) {
        // The same format object parses the current text here and formats the chosen date in the
        // listener, so the field keeps the caller's pattern on both sides.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Calendar curr = Calendar.getInstance();
        String sTime = textView.getText().toString();
        // Empty or whitespace text, or text that fails to parse, leaves the dialog on today's
        // date; a parse error is only printed.
        if (!Utils.isEmpty(sTime)) {
            try {
                curr.setTime(dateFormat.parse(sTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                    int day) {
                Calendar selected = Calendar.getInstance();
                // month arrives zero-based from DatePicker, as Calendar.set expects. The hour and
                // minute stay those of the moment of selection, which shows only if the pattern
                // includes them.
                selected.set(year, month, day);
                textView.setText(dateFormat.format(selected.getTime()));
            }
        };
        final DatePickerDialog dialog = new DatePickerDialog(context, listener,
                curr.get(Calendar.YEAR), curr.get(Calendar.MONTH),
                curr.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 时间选择器
     * 
     * @param context
     * @param textView
     *            sTime hh:mm
     */
    public static void chooseTime(Context context, final TextView textView) {
        // The text must have the form hours:minutes, and empty text starts the dialog at 00:00.
        // For "9:05" the hour is 9 and the minute 5. Text without a colon, or with non-numeric
        // parts, makes substring or parseInt throw.
        String time = textView.getText().toString();
        if (Utils.isEmpty(time)) {
            time = "00:00";
        }
        int hourOfDay = Integer.parseInt(time.substring(0, time.indexOf(":")));
        int minute = Integer.parseInt(time.substring(time.indexOf(":") + 1));
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                StringBuilder sb = new StringBuilder();
                // Pads each field to two digits, so 7 and 5 become "07:05", the form the parser
                // above reads back.
                sb.append(hourOfDay < 10 ? "0" : "").append(hourOfDay)
                        .append(":").append(minuteOfHour < 10 ? "0" : "")
                        .append(minuteOfHour);
                textView.setText(sb.toString());
            }
        };

        // The final true selects 24-hour mode, which matches the 0–23 hour written back to the
        // field.
        TimePickerDialog dialog = new TimePickerDialog(context, listener,
                hourOfDay, minute, true);
        dialog.show();
    }

    /**
     * 获取屏幕宽
     * 
     * @param context
     * @return
     */
    public static int getScreenW(Context context) {
        DisplayMetrics dm = getScreenSize(context);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高
     * 
     * @param context
     * @return
     */
    public static int getScreenH(Context context) {
        DisplayMetrics dm = getScreenSize(context);
        return dm.heightPixels;
    }

    /**
     * Fills a new DisplayMetrics from the default display of the window service; getScreenW and
     * getScreenH read widthPixels and heightPixels from a fresh copy on each call.
     */
    public static DisplayMetrics getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * 设置输入框光标在最后
     * 
     * @param editText
     */
    public static void setCursorEnd(EditText editText) {
        // Places the cursor at the end by setting a zero-length selection at the text length; this
        // happens only when the text is Spannable.
        Editable etable = editText.getText();
        if (etable instanceof Spannable) {
            Selection.setSelection((Spannable) etable, etable.length());
        }
    }

}
