/*
 * One private chat backed by the chat SDK's local history. Every change is shown by reading the
 * latest HISTORY_COUNT messages again: on opening, after a send succeeds, and when a message for
 * this chat arrives on the bus. The binder decides the name and avatar by sender: the session
 * user's own profile for their own messages, and the SDK's cached user info for anyone else.
 * Sending happens only from the send button, after trimming the text.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import session.UserSession;
import ui.UiHelper;

/**
 * The private chat with one user, titled with the name the caller gives: the texts of both sides,
 * each with its sender, and an input that sends. The chat SDK keeps the messages; the ones received
 * while the chat is open come through the bus.
 */
public class ConversationActivity extends BaseAppCompatActivity {

    /**
     * Every refresh loads at most this many of the latest messages, so anything older is never
     * shown.
     */
    private static final int HISTORY_COUNT = 100;

    private RecyclerViewz<Message> recyclerView;
    private EditText msgEdit;
    private String targetId;

    public static void start(Activity activity, String targetId, String title) {
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        targetId = getIntent().getStringExtra("targetId");
        setTitleText(getIntent().getStringExtra("title"));
        msgEdit = findViewById(R.id.etMsg);
        findViewById(R.id.tvSend).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerViewz);
        recyclerView.setup(R.layout.item_conversation_msg, new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<Message>() {
                    @Override
                    public void bind(View view, Message item, int position) {
                        ImageView imgPortrait = view.findViewById(R.id.imgPortrait);
                        TextView tvName = view.findViewById(R.id.tvName);
                        // Own messages show the user's own name and avatar, the others' those
                        // that came with their messages.
                        UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(item.getSenderUserId());
                        // Ids are compared as strings, since the session id is turned into a
                        // String first. When the SDK has no info for the sender, the name and
                        // avatar are left untouched. The cast below requires each message's
                        // content to be a TextMessage.
                        if (String.valueOf(UserSession.getUserId()).equals(item.getSenderUserId())) {
                            tvName.setText(UserSession.getUserInfo().getNickname());
                            UiHelper.loadAvatar(getActivity(), imgPortrait, UserSession.getUserInfo().getAvatarUrl());
                        } else if (sender != null) {
                            tvName.setText(sender.getName());
                            UiHelper.loadAvatar(getActivity(), imgPortrait,
                                    sender.getPortraitUri() == null ? null : sender.getPortraitUri().toString());
                        }
                        ((TextView) view.findViewById(R.id.tvMsg)).setText(((TextMessage) item.getContent()).getContent());
                    }
                });
        showMessages();
    }

    @Override
    public void noFastClick(View v) {
        if (v.getId() == R.id.tvSend) {
            send();
        }
    }

    /** A message received: shown when it belongs to this chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(Message message) {
        // Messages for other chats are ignored; a match reloads the whole history rather than
        // adding one row.
        if (message.getTargetId().equals(targetId)) {
            showMessages();
        }
    }

    private void showMessages() {
        // A synchronous call that reads history from the SDK on the main thread; -1 is passed as
        // the starting message id.
        recyclerView.setData(1, RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE,
                targetId, -1, HISTORY_COUNT));
    }

    private void send() {
        String text = msgEdit.getText().toString().trim();
        // Blank or whitespace-only input sends nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                // The input is cleared only after a confirmed send; on failure the text stays so
                // it can be sent again.
                msgEdit.setText("");
                showMessages();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UiHelper.showToast(getString(R.string.aml_tip_send_failed));
            }
        });
    }
}
