/*
 * Sends a read mark for one conversation through the shared API client and ignores the answer.
 */
package msg;

import androidx.annotation.NonNull;

import com.example.moliao.model.moliao.ResultEntity;

import network.ApiClient;

/**
 * Tells the server that the user has read a conversation of the system helpers (interactions,
 * system or official notices), given by its target id.
 */
public class MsgReadHelper {

    public static void markRead(String targetId) {
        // Built with false, so a failure shows no toast. onSuccess is empty, so nothing happens
        // when the server accepts.
        ApiClient.request(ApiClient.getApi().markRead(targetId), new ApiClient.ApiCallback<ResultEntity>(false) {
            @Override
            public void onSuccess(@NonNull ResultEntity result) {
            }
        });
    }
}
