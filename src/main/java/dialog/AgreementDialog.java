/*
 * Shows the terms in a dialog without a title. Back presses and outside taps cannot close it, so
 * the user must press a button. Each setter wires one button and returns the dialog for chaining.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.moliao.R;

/**
 * The consent to the user agreement and privacy policy: the terms, an agree and a refuse button.
 * Either button closes the dialog before its listener runs.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Activity activity) {
        super(activity);
        // This must run before setContentView; the platform rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
    }

    public AgreementDialog setOnAgreeListener(View.OnClickListener listener) {
        onButton(R.id.tvDialogAgree, listener);
        return this;
    }

    public AgreementDialog setCancelButton(String text, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.tvDialogCancel)).setText(text);
        onButton(R.id.tvDialogCancel, listener);
        return this;
    }

    private void onButton(int id, final View.OnClickListener listener) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so the listener runs after it is gone; with a null
                // listener the button only closes it.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
