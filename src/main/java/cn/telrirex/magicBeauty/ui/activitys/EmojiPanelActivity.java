/*
 * Shows an emoji panel screen. It loads the panel view's emoji types from
 * MockDataFactory.sessions, then opens the panel when the show button is tapped.
 */
package cn.telrirex.magicBeauty.ui.activitys;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.telrirex.magicBeauty.R;
import cn.telrirex.magicBeauty.widgets.EmojiPanelView;

import app.emoji.MockDataFactory;

public class EmojiPanelActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_panel);

        EmojiPanelView linear_siv = findViewById(R.id.emoji_panel_view);
        // The types are set before the click listener exists, so the panel already has its data on
        // the first tap.
        linear_siv.setEmojiTypes(MockDataFactory.sessions);
        findViewById(R.id.show).setOnClickListener(v -> {
            linear_siv.showPanel();
        });
    }

}
