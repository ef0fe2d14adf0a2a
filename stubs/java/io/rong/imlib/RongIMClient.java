/*
 * Stand-in for Rong Cloud IMLib's client (the SDK is not on Maven Central and needs Rong's servers).
 * The IM server is the one set with setServerInfo, asked over HTTP with the token given to connect:
 * "im/fetch" hands over, and empties, the queue of messages addressed to the user, "im/send" queues
 * a message for its target. Once connected the client fetches every half second, one request at a
 * time, until logout, another connect or a failed fetch; each message received fills
 * RongUserInfoManager with its sender and reaches the receive listener on the main thread. The
 * messages of each private chat whose kind is persisted are kept here, as the SDK's local store.
 */
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RongIMClient {

    public interface OnReceiveMessageListener {
        /** left: how many of the messages fetched together follow this one. */
        boolean onReceived(Message message, int left);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode code);
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_NET_UNAVAILABLE
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE, PARAMETER_ERROR
    }

    private static final long FETCH_MILLIS = 500;
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();

    static {
        registerMessageType(TextMessage.class);
    }

    private static String server;
    private static OnReceiveMessageListener listener;

    private final OkHttpClient http = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<Message>> conversations = new HashMap<>();
    private String token;
    /** Counts the connections, so that the answers of an earlier one are dropped. */
    private int connection;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setServerInfo(String naviServer, String fileServer) {
        // The file server is ignored here; IMLib uses it for media files.
        server = naviServer;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener receiver) {
        listener = receiver;
    }

    /** Connects as the user of the token; the callback hears the first fetch's outcome. Main thread. */
    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.token = token;
        INSTANCE.conversations.clear();
        INSTANCE.fetch(++INSTANCE.connection, callback);
    }

    public void logout() {
        token = null;
        connection++;
    }

    /** The messages of the private chat with the target, the oldest first, at most count of them. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                            int count) {
        // The conversation type and oldestMessageId are ignored here, so every call gives the
        // latest count messages of the chat; IMLib pages back from the message id it is given.
        List<Message> all = conversations.containsKey(targetId) ? conversations.get(targetId) : new ArrayList<>();
        return new ArrayList<>(all.subList(Math.max(0, all.size() - count), all.size()));
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are not sent here; IMLib uses them for the push notification of
        // the message.
        FormBody form = new FormBody.Builder()
                .add("targetId", message.getTargetId())
                .add("objectName", message.getContent().getClass().getAnnotation(MessageTag.class).value())
                .add("content", new String(message.getContent().encode(), StandardCharsets.UTF_8))
                .build();
        final int sentOn = connection;
        call("im/send", form, new Answer() {
            @Override
            void data(JsonObject data) {
                message.setSenderUserId(data.get("senderUserId").getAsString());
                if (sentOn == connection) {
                    store(message);
                }
                callback.onSuccess(message);
            }

            @Override
            void failed(boolean refused) {
                callback.onError(message, refused ? ErrorCode.PARAMETER_ERROR : ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
    }

    private void fetch(final int id, final ConnectCallback callback) {
        call("im/fetch", new FormBody.Builder().build(), new Answer() {
            @Override
            void data(JsonObject data) {
                if (id != connection) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(data.get("userId").getAsString());
                }
                JsonArray messages = data.getAsJsonArray("messages");
                for (int i = 0; i < messages.size(); i++) {
                    receive(messages.get(i).getAsJsonObject(), messages.size() - 1 - i);
                }
                main.postDelayed(() -> {
                    if (id == connection) {
                        fetch(id, null);
                    }
                }, FETCH_MILLIS);
            }

            @Override
            void failed(boolean refused) {
                if (id == connection && callback != null) {
                    callback.onError(refused ? ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT
                            : ConnectionErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    /** A message as the server queued it: its type's name, encoded content, sender and sender's info. */
    private void receive(JsonObject json, int left) {
        Class<? extends MessageContent> type = TYPES.get(json.get("objectName").getAsString());
        // A kind that was never registered is dropped here without a word; IMLib hands such a
        // message on as an unknown message.
        if (type == null) {
            return;
        }
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class)
                    .newInstance(json.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JsonObject user = json.getAsJsonObject("user");
        JsonElement portrait = user.get("portrait");
        UserInfo info = new UserInfo(user.get("id").getAsString(), user.get("name").getAsString(),
                portrait == null || portrait.isJsonNull() ? null : Uri.parse(portrait.getAsString()));
        RongUserInfoManager.getInstance().refreshUserInfoCache(info);
        Message message = Message.obtain(info.getUserId(), Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(info.getUserId());
        if ((type.getAnnotation(MessageTag.class).flag() & MessageTag.ISPERSISTED) != 0) {
            store(message);
        }
        if (listener != null) {
            listener.onReceived(message, left);
        }
    }

    private void store(Message message) {
        if (!conversations.containsKey(message.getTargetId())) {
            conversations.put(message.getTargetId(), new ArrayList<>());
        }
        conversations.get(message.getTargetId()).add(message);
    }

    /** What the server answered, on the main thread: its data, or a refusal or no answer. */
    private abstract static class Answer {
        abstract void data(JsonObject data);

        abstract void failed(boolean refused);
    }

    private void call(String path, FormBody form, final Answer answer) {
        Request request = new Request.Builder().url(server + path).header("token", String.valueOf(token))
                .post(form).build();
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> answer.failed(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                main.post(() -> {
                    if (body.get("status").getAsInt() == 200) {
                        answer.data(body.getAsJsonObject("data"));
                    } else {
                        answer.failed(true);
                    }
                });
            }
        });
    }
}
