/*
 * Holds the signed-in user's profile. getType parses one DataBean whose fields fall into groups:
 * the account, the profile and checks, the bound accounts, and the header data. A nested Contact
 * holds a UserInfo and the service contacts. Most fields are read-only, and a few setters change
 * this held copy after an edit. UserInfo reuses LoveAllEntity.DataBean for the interest tags.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The signed-in user's profile.
 */
public class MyMainEntity extends BaseEntity<MyMainEntity.DataBean> {

    /**
     * A missing key leaves a field's Java default: null for a String, 0 for an int, false for a
     * boolean.
     */
    public static class DataBean {
        private String nickname;
        /**
         * The phone number as sent, read together with bindMobile.
         */
        private String mobile;
        /**
         * With a boolean field, the getter is named getBindMobile rather than isBindMobile.
         */
        private boolean bindMobile;

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * Returns false when the key is missing, the same as an unbound phone.
         */
        public boolean getBindMobile() {
            return bindMobile;
        }

        /**
         * The id as a long, unlike userIds below, which is a String.
         */
        private long userId;
        /** 2: a host, who earns from calls and invitations. */
        private int userType;
        /**
         * Kept as the int the server sends; this class does not map it to a boolean.
         */
        private int isVip;
        /**
         * Also an int, read apart from isVip.
         */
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

        // the profile, the voice introduction and the verification state
        private String signature;
        private String birth;
        private String region;
        private String avatarUrl;
        /**
         * The voice introduction's URL, changed through setVoice.
         */
        private String voice;
        /**
         * Changed together with voice through setVoiceStatus.
         */
        private int voiceStatus;
        /** 2: the platform asks for the real-person check before video calls. */
        private int authStatus;
        /**
         * This field and realnameAuth are two different checks, and each is read on its own.
         */
        private boolean isRealPeople;
        private boolean realnameAuth;
        private String realname;
        /**
         * The ID number as sent, shown only as the server returns it.
         */
        private String idNo;
        private Contact contact;
        /**
         * Its elements are AlbumListEntity.DataBean objects; it can be changed only through
         * setAlbums.
         */
        private List<AlbumListEntity.DataBean> albums;

        public String getSignature() {
            return signature;
        }

        public String getBirth() {
            return birth;
        }

        public String getRegion() {
            return region;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        /**
         * This changes only this in-memory profile; nothing here sends the change to the server.
         */
        public void setVoice(String voice) {
            this.voice = voice;
        }

        public void setVoiceStatus(int voiceStatus) {
            this.voiceStatus = voiceStatus;
        }

        public int getAuthStatus() {
            return authStatus;
        }

        public boolean getIsRealPeople() {
            return isRealPeople;
        }

        public boolean getRealnameAuth() {
            return realnameAuth;
        }

        public String getRealname() {
            return realname;
        }

        public String getIdNo() {
            return idNo;
        }

        public Contact getContact() {
            return contact;
        }

        /**
         * This replaces the list reference as a whole; it does not merge the new list with the old
         * one.
         */
        public void setAlbums(List<AlbumListEntity.DataBean> albums) {
            this.albums = albums;
        }

        // the bound accounts and the name colour
        private boolean bindWechat;
        /**
         * false when the key is missing, just like bindWechat.
         */
        private boolean bindQq;
        /** The name colour: 0-2 gradients, 10-15 solid colours, -1 none. */
        private int nicknameColor;

        public boolean getBindWechat() {
            return bindWechat;
        }

        public boolean getBindQq() {
            return bindQq;
        }

        /**
         * A missing key gives 0, which the ranges read as the first gradient, not -1 for none.
         * Values 3 to 9 fall in no range.
         */
        public int getNicknameColor() {
            return nicknameColor;
        }

        // the "Me" tab's header and reminder
        private String userIds;
        /** 1: male, 2: female. */
        private int gender;
        /** The avatar's frame. */
        private String prortraitUrl;
        /**
         * These counts are only as current as the last load of the profile.
         */
        private int followCount;
        private int fansCount;
        private int wealthLevel;
        private int charmLevel;
        /**
         * The task page's URL, opened as sent.
         */
        private String taskUrl;
        /**
         * false when the key is missing, so the red package stays hidden.
         */
        private boolean redPackageShow;
        /** 1: remind the user of the real-person check. */
        private int ballImage;
        /** What the real-person check earns, as the server words it. */
        private String realPeople;

        /**
         * A String id, kept apart from the long userId.
         */
        public String getUserIds() {
            return userIds;
        }

        /**
         * A missing key gives 0, which is neither of the two values.
         */
        public int getGender() {
            return gender;
        }

        public String getPrortraitUrl() {
            return prortraitUrl;
        }

        public int getFollowCount() {
            return followCount;
        }

        public int getFansCount() {
            return fansCount;
        }

        public int getWealthLevel() {
            return wealthLevel;
        }

        public int getCharmLevel() {
            return charmLevel;
        }

        public String getTaskUrl() {
            return taskUrl;
        }

        public boolean isRedPackageShow() {
            return redPackageShow;
        }

        public int getBallImage() {
            return ballImage;
        }

        public String getRealPeople() {
            return realPeople;
        }

        /**
         * Holds the nested UserInfo and the service's contact data and pages.
         */
        public static class Contact {
            /**
             * null when the key is missing, so its getters must be reached through a null check.
             */
            private UserInfo userInfo;

            public UserInfo getUserInfo() {
                return userInfo;
            }

            // how the service is reached, and its agreement and privacy pages
            private String qqGroup;
            /**
             * The service's email, as sent.
             */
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

        /** The profile's details, with the interest tags by kind. */
        public static class UserInfo {
            /**
             * Stored as text, not a number, as are the other detail fields.
             */
            private String height;
            private String emotion;
            private String education;
            private String yearIncome;
            private String occupation;
            /**
             * The same LoveAllEntity.DataBean, so getAll gives these tags in the same order of
             * kinds.
             */
            private LoveAllEntity.DataBean loves;

            public String getHeight() {
                return height;
            }

            /**
             * The setters change this held copy only, so a screen can show an edit at once.
             */
            public void setHeight(String height) {
                this.height = height;
            }

            public String getEmotion() {
                return emotion;
            }

            public void setEmotion(String emotion) {
                this.emotion = emotion;
            }

            public String getEducation() {
                return education;
            }

            public void setEducation(String education) {
                this.education = education;
            }

            public String getYearIncome() {
                return yearIncome;
            }

            public void setYearIncome(String yearIncome) {
                this.yearIncome = yearIncome;
            }

            public String getOccupation() {
                return occupation;
            }

            public void setOccupation(String occupation) {
                this.occupation = occupation;
            }

            public LoveAllEntity.DataBean getLoves() {
                return loves;
            }
        }
    }

    @Override
    public Type getType() {
        // This TypeToken matches DataBean.class, since the payload is one object with no type
        // arguments.
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
