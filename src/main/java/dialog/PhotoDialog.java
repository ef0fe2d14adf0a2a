/*
 * Offers album, camera and cancel. Album and camera close the dialog and then run their listener;
 * cancel only closes it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.example.moliao.R;

/**
 * Asks where a picture comes from: the album or the camera. A choice closes the dialog.
 */
public class PhotoDialog extends Dialog {

    public PhotoDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.layout_photo_dialog);
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
    }

    public void setOnAlbumClickListener(View.OnClickListener listener) {
        choice(R.id.tvAlbum, listener);
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        choice(R.id.tvCamera, listener);
    }

    private void choice(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(v -> {
            dismiss();
            // There is no null check, so a listener must be passed; until its setter runs, that
            // button has no click handler.
            listener.onClick(v);
        });
    }
}
