/*
 * Declares the data of a broadcast, read as one DataBean; TVPopView.show takes this bean and shows
 * nothing when its content is null or empty.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;

/**
 * A broadcast to every user ("TV"), such as a big gift sent: the text to show.
 */
public class TVbeanEntity extends BaseEntity<TVbeanEntity.DataBean> {

    public static class DataBean {
        private String content;

        public String getContent() {
            return content;
        }
    }

    @Override
    public Type getType() {
        return DataBean.class;
    }
}
