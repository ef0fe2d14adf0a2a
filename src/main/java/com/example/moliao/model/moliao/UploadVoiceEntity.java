/*
 * Declares the data of the answer to a voice upload, one plain DataBean, so getType returns its
 * class directly.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;

/**
 * The answer to an uploaded voice introduction: its address, its review state (0: in review) and
 * the task it finished, if any.
 */
public class UploadVoiceEntity extends BaseEntity<UploadVoiceEntity.DataBean> {

    public static class DataBean {
        private String voiceUrl;
        /**
         * 0 means in review; 0 is also what a missing field gives, so the two cannot be told apart
         * here.
         */
        private int status;
        /**
         * Read together with taskReward; both are null when the answer leaves them out.
         */
        private String taskName;
        private String taskReward;

        public String getVoiceUrl() {
            return voiceUrl;
        }

        public int getStatus() {
            return status;
        }

        public String getTaskName() {
            return taskName;
        }

        public String getTaskReward() {
            return taskReward;
        }
    }

    @Override
    public Type getType() {
        return DataBean.class;
    }
}
