/*
 * Holds one face-check order. getType parses a single DataBean, and its getters hand each value on
 * unchanged, to be passed on as they stand.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;

/**
 * A face-check order of the server: what the face SDK needs to run it, with the SDK's licence.
 */
public class FaceIdEntity extends BaseEntity<FaceIdEntity.DataBean> {

    /**
     * The values are all strings from the same answer, and they belong to one order, so they are
     * used together and not mixed across answers.
     */
    public static class DataBean {
        private String appid;
        private String orderNo;
        private String version;
        private String sign;
        private String nonce;
        /**
         * There is no setter, so the face id comes only from the parsed answer; when the key is
         * missing it is null.
         */
        private String faceId;
        /**
         * The licence arrives with each order, so it is read from this answer and not stored in
         * this class.
         */
        private String licence;

        public String getAppid() {
            return appid;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getVersion() {
            return version;
        }

        public String getSign() {
            return sign;
        }

        public String getNonce() {
            return nonce;
        }

        public String getFaceId() {
            return faceId;
        }

        public String getLicence() {
            return licence;
        }
    }

    @Override
    public Type getType() {
        return DataBean.class;
    }
}
