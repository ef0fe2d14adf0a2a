/*
 * Carries the data of the answer to binding a phone, which BaseEntity wraps. getType tells the
 * parser to read the payload as one DataBean. The two getters then return the task name and reward
 * as the server sent them.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The answer to binding a phone: the task it finished and what that earned, if any.
 */
public class BindPhoneEntity extends BaseEntity<BindPhoneEntity.DataBean> {

    public static class DataBean {
        private String taskName;
        /**
         * The reward is kept as a String, so it is shown as sent and never added up here; a
         * missing key leaves both fields null.
         */
        private String taskReward;

        public String getTaskName() {
            return taskName;
        }

        public String getTaskReward() {
            return taskReward;
        }
    }

    @Override
    public Type getType() {
        // Since DataBean has no type arguments, this TypeToken gives the same Type that
        // DataBean.class would.
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
