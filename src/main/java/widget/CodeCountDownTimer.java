/*
 * Drives a TextView through a countdown. Each tick disables it and shows the seconds left through
 * a format string; the end re-enables it and restores the text it had when the timer was built.
 * Nothing changes until start() is called.
 */
package widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.example.moliao.R;

/**
 * The "get code" button while a code is on its way: disabled, showing the seconds left, then back
 * to its text.
 */
public class CodeCountDownTimer extends CountDownTimer {

    private final TextView view;
    private final CharSequence text;

    public CodeCountDownTimer(TextView view, int millisInFuture, int countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Seconds are cut down, not rounded, so 59999 ms left shows 59.
        view.setText(view.getContext().getString(R.string.aml_str_format_resend, (int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(text);
    }
}
