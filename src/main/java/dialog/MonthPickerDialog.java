/*
 * Sets a year wheel and a month wheel to the current month. Tapping sure closes the dialog and
 * passes the chosen pair to the listener.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;

import com.example.moliao.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a month of this year or the two before; the choice reaches the listener as "yyyy-MM".
 */
public class MonthPickerDialog extends Dialog {

    public interface OnMonthSelectListener {
        void onMonthSelect(String month);
    }

    public MonthPickerDialog(Activity activity, final OnMonthSelectListener listener) {
        super(activity);
        setContentView(R.layout.layout_month_picker_dialog);
        Calendar now = Calendar.getInstance();
        final NumberPicker year = findViewById(R.id.npYear);
        final NumberPicker month = findViewById(R.id.npMonth);
        // The year runs from two before the current year up to the current year, so the wheel
        // holds three years.
        year.setMinValue(now.get(Calendar.YEAR) - 2);
        year.setMaxValue(now.get(Calendar.YEAR));
        year.setValue(now.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        // Calendar months run from 0 and the wheel from 1 to 12, hence the +1.
        month.setValue(now.get(Calendar.MONTH) + 1);
        findViewById(R.id.tvSure).setOnClickListener(v -> {
            dismiss();
            // The listener is called without a null check, so one must always be passed; month 3
            // prints as "03" after the year.
            listener.onMonthSelect(String.format(Locale.US, "%d-%02d", year.getValue(), month.getValue()));
        });
    }
}
