/*
 * Declares the data of the answer to a real-person check; DataBean has no generic parameter, so
 * getType returns its class with no TypeToken.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;

/**
 * The answer to a passed real-person check: the task it finished, if any, and what that earned.
 */
public class RealPersonEntity extends BaseEntity<RealPersonEntity.DataBean> {

    public static class DataBean {
        private String taskName;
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
        // The plain class is the whole type here; taskName and taskReward stay null when the
        // answer leaves them out.
        return DataBean.class;
    }
}
