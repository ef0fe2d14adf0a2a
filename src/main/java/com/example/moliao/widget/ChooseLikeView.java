/*
 * Builds the card's views in code, a picture over a name line and an info line, and drives them
 * from one listener: setListener and every swipe ask the listener for the next user, show fills
 * the views or hides the card, and a touch that travels more than a quarter of the width counts as
 * a swipe.
 */
package com.example.moliao.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.CaiYouLikeEntity;

import ui.UiHelper;

/**
 * The card of one recommended user: picture, name, age, sign. swipe(true) likes the user shown and
 * swipe(false) passes, as a fling of the card to the right or the left does; then the next user
 * of the listener shows. With no user shown, a swipe only asks for the next one.
 */
public class ChooseLikeView extends LinearLayout {

    public interface ChooseListener<T> {
        /** type 1: like, 0: dislike. */
        void onChoose(String userId, int type);

        /** The next user to show, or null when there is none yet. */
        T getNextItem();
    }

    /**
     * The three views are made in the constructor, so the card needs no layout file.
     */
    private final ImageView imgAvatar;
    private final TextView tvName;
    private final TextView tvInfo;
    /**
     * Required before swipe or touch; setListener sets it and asks for the first user at once.
     */
    private ChooseListener<CaiYouLikeEntity.DataBean> listener;
    /**
     * The user on the card; null when the listener had none, which hides the card.
     */
    private CaiYouLikeEntity.DataBean current;
    /**
     * x of the last touch down, compared with the up to tell which side the swipe went.
     */
    private float downX;

    public ChooseLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imgAvatar = new ImageView(context);
        imgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 with weight 1, so the picture takes the space the two text lines leave.
        addView(imgAvatar, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tvName = new TextView(context);
        tvName.setTextSize(20);
        addView(tvName);
        tvInfo = new TextView(context);
        addView(tvInfo);
    }

    public void setListener(ChooseListener<CaiYouLikeEntity.DataBean> listener) {
        this.listener = listener;
        // The listener must not be null, and it must be able to answer getNextItem as soon as it
        // is set.
        show(listener.getNextItem());
    }

    public void swipe(boolean like) {
        if (current != null) {
            // Reports the id from getUserIds with 1 for like, 0 for pass, before the next user
            // replaces it.
            listener.onChoose(current.getUserIds(), like ? 1 : 0);
        }
        // Runs also when no user was shown, which is how an empty card asks again.
        show(listener.getNextItem());
    }

    private void show(CaiYouLikeEntity.DataBean item) {
        current = item;
        // INVISIBLE, not GONE, so the card keeps its space in the layout.
        setVisibility(item == null ? INVISIBLE : VISIBLE);
        if (item == null) {
            return;
        }
        // An empty or null address shows the no-data picture.
        if (TextUtils.isEmpty(item.getAvatarUrl())) {
            imgAvatar.setImageResource(R.mipmap.img_no_data);
        } else {
            UiHelper.loadImage(getContext(), imgAvatar, item.getAvatarUrl());
        }
        tvName.setText(item.getNickname());
        // Fills the format with age, constellation and signature, a null signature becoming "".
        tvInfo.setText(getContext().getString(R.string.aml_str_format_card_info, item.getAge(),
                item.getConstellation(), item.getSignature() == null ? "" : item.getSignature()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down point is kept for the up that follows.
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 4f) {
            swipe(event.getX() > downX);
        }
        // True only with a user shown; a down that is not taken gets no up after it, so an empty
        // card takes no swipe by touch.
        return current != null;
    }
}
