package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The signed-in user's profile.
 */
public class MyMainEntity extends BaseEntity<MyMainEntity.DataBean> {

    public static class DataBean {
        private String nickname;
        private String mobile;
        private boolean bindMobile;

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public boolean getBindMobile() {
            return bindMobile;
        }

        private long userId;
        /** 2: a host, who earns from calls and invitations. */
        private int userType;
        private int isVip;
        private int isNvip;

        public long getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        public int getIsVip() {
            return isVip;
        }

        public int getIsNvip() {
            return isNvip;
        }

        private boolean bindWechat;
        private boolean bindQq;
        /** The name colour: 0-2 gradients, 10-15 solid colours, -1 none. */
        private int nicknameColor;
        private String avatarUrl;
        private String region;
        private Contact contact;

        public boolean getBindWechat() {
            return bindWechat;
        }

        public boolean getBindQq() {
            return bindQq;
        }

        public int getNicknameColor() {
            return nicknameColor;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getRegion() {
            return region;
        }

        public Contact getContact() {
            return contact;
        }

        /** How the service is reached, and its agreement and privacy pages. */
        public static class Contact {
            private String qqGroup;
            private String email;
            private String userAgreement;
            private String privacyAgreement;

            public String getQqGroup() {
                return qqGroup;
            }

            public String getEmail() {
                return email;
            }

            public String getUserAgreement() {
                return userAgreement;
            }

            public String getPrivacyAgreement() {
                return privacyAgreement;
            }
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
