/*
 * Response wrapper whose data parses into a list of user cards through BaseEntity. DataBean holds
 * profile fields, a list of status image strings, and two lists of nested entries: LableDios for
 * labels and HeartTypeBean for heart types. getUserIds returns the user id as text. HeartTypeBean
 * also carries a public isSelect flag that starts false and can be set through its two-argument
 * constructor.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CaiYouLikeEntity extends BaseEntity<List<CaiYouLikeEntity.DataBean>> {

    public static class DataBean {


        private int age;
        private String avatarUrl;
        private String constellation;
        private String dis;
        private int gender;
        private String nickname;
        private int online;
        private String signature;
        private int status;
        /**
         * A long, so ids outside the int range still fit.
         */
        private long userId;
        /**
         * Stays null when the response lacks the field; callers should check before iterating.
         */
        private List<String> statusImgs;
        private List<LableDios> label;
        private List<HeartTypeBean> heartType;

        public int getAge() {
            return age;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getConstellation() {
            return constellation;
        }

        public String getDis() {
            return dis;
        }

        public int getGender() {
            return gender;
        }

        public List<HeartTypeBean> getHeartType() {
            return heartType;
        }

        public List<LableDios> getLabel() {
            return label;
        }

        public String getNickname() {
            return nickname;
        }

        public int getOnline() {
            return online;
        }

        public String getSignature() {
            return signature;
        }

        public int getStatus() {
            return status;
        }

        public List<String> getStatusImgs() {
            return statusImgs;
        }

        public long getUserId() {
            return userId;
        }

        /**
         * Gives the id in decimal form, for example 12345 becomes "12345"; no setter takes this
         * form.
         */
        public String getUserIds() {
            return String.valueOf(userId);
        }


        public void setAge(int age) {
            this.age = age;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        public void setDis(String dis) {
            this.dis = dis;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setHeartType(List<HeartTypeBean> heartType) {
            this.heartType = heartType;
        }

        public void setLabel(List<LableDios> label) {
            this.label = label;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStatusImgs(List<String> statusImgs) {
            this.statusImgs = statusImgs;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }


        /**
         * A label entry holding its name and a long id.
         */
        public static class LableDios {
            private String name;
            private long labelId;

            public long getLabelId() {
                return labelId;
            }

            public String getName() {
                return name;
            }

            public void setLabelId(long labelId) {
                this.labelId = labelId;
            }

            public void setName(String name) {

                this.name = name;
            }
        }

        public static class HeartTypeBean {
            private String name;
            /**
             * Public and changed directly, with no getter or setter; it starts false unless set
             * through the two-argument constructor.
             */
            public boolean isSelect = false;

            public String getName() {
                return name;
            }

            /**
             * A no-argument constructor, so instances can be created with the name unset and
             * isSelect false.
             */
            public HeartTypeBean() {
            }

            /**
             * Builds an entry in code with its name and selection state already set.
             */
            public HeartTypeBean(String name, boolean isSelect) {
                this.name = name;
                this.isSelect = isSelect;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

    }

    @Override
    public Type getType() {
        // Gives BaseEntity the element type so getData yields a list of DataBean.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
