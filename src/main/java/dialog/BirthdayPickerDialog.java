/*
 * Shows a date picker that stops at the current moment. The sure button closes the dialog and, if
 * a listener is set, hands it the picked day as text.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;

import com.example.moliao.R;

import java.util.Locale;

/**
 * Picks a day up to today; "sure" hands it to the listener as "yyyy-MM-dd".
 */
public class BirthdayPickerDialog extends Dialog {

    public interface OnDatePickedListener {
        void onDatePicked(String datetime);
    }

    /**
     * The listener is read at click time, so it may be set after construction; while it is null,
     * the sure button only closes the dialog.
     */
    private OnDatePickedListener listener;

    public BirthdayPickerDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.layout_birthday_picker);
        final DatePicker picker = findViewById(R.id.dpBirth);
        picker.setMaxDate(System.currentTimeMillis());
        findViewById(R.id.tvSure).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // getMonth is zero-based: month index 2 and day 7 of year Y print as "Y-03-07",
                // and the year is zero-padded to four digits.
                listener.onDatePicked(String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(),
                        picker.getMonth() + 1, picker.getDayOfMonth()));
            }
        });
    }

    public BirthdayPickerDialog setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
        return this;
    }
}
