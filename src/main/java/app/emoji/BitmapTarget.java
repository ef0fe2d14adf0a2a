/*
 * Glide bitmap target whose start, ready and failed callbacks all have empty bodies, so a load
 * into it runs but its bitmap, placeholder and error drawable are dropped.
 */
package app.emoji;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapTarget extends SimpleTarget<Bitmap> {

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }
}
