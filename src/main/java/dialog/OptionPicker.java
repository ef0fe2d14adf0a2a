/*
 * Builds a wheel whose values are indexes into the given list, labelled with the list's strings.
 * build must run before show, because it sets the layout and wires the sure button.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;

import com.example.moliao.R;

import java.util.List;

/**
 * Picks one of a list of options on a wheel; "sure" hands the option shown to the listener.
 */
public class OptionPicker extends Dialog {

    public interface OnOptionSelectedListener {
        void onOptionSelected(String data);
    }

    private final List<String> options;
    private OnOptionSelectedListener listener;

    public OptionPicker(Activity activity, List<String> options) {
        super(activity);
        this.options = options;
    }

    public OptionPicker setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public OptionPicker build() {
        setContentView(R.layout.layout_option_picker);
        final NumberPicker wheel = findViewById(R.id.npOption);
        // The labels go in before the range is set, so the range never exceeds the label count;
        // value 0 shows options.get(0).
        wheel.setDisplayedValues(options.toArray(new String[0]));
        wheel.setMinValue(0);
        wheel.setMaxValue(options.size() - 1);
        // Without wrapping, scrolling past the last option stops there instead of starting again
        // at the first.
        wheel.setWrapSelectorWheel(false);
        findViewById(R.id.tvSure).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // The wheel's value is the list index, so the listener gets the option that was
                // shown.
                listener.onOptionSelected(options.get(wheel.getValue()));
            }
        });
        return this;
    }
}
