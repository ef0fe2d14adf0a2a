/*
 * Opens a date dialog or a 24-hour time dialog, each starting at the shared Calendar's value. On
 * confirm, the listener writes the choice back into that same Calendar and fills the TextView, so
 * the Calendar is the state carried between calls.
 */
package decoration;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time dialogs that start at the calendar's value and write the chosen one into the
 * calendar and the text: "2023年5月1日" and "09:05".
 */
public class DateTimePicker {

    public static void showDatePicker(Activity activity, int theme, TextView text, Calendar calendar) {
        new DatePickerDialog(activity, theme, (view, year, month, day) -> {
            // The dialog's month is zero-based: May arrives as 4 and prints as "5月" after the +1.
            // Hour, minute and second keep their earlier values.
            calendar.set(year, month, day);
            text.setText(year + "年" + (month + 1) + "月" + day + "日");
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void showTimePicker(Activity activity, int theme, TextView text, Calendar calendar) {
        new TimePickerDialog(activity, theme, (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Locale.ROOT keeps the digits ASCII; hour 9 and minute 5 print as "09:05".
            text.setText(String.format(Locale.ROOT, "%02d:%02d", hour, minute));
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }
}
