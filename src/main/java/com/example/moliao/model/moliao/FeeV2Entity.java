/*
 * Holds a host's message and call prices. getType parses one DataBean, and the data flows through
 * two nested parts. UserMsgPriceBean gives the current price for each channel. MsgPriceConfigBean
 * gives the lists of Prices offered for each channel, and each Prices has an id and an amount. Two
 * int flags switch voice and video calls on and off.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A host's prices, in diamonds, for a text message, a minute of voice and a minute of video, the
 * prices to choose from, and whether voice and video calls are on (1) or off (0).
 */
public class FeeV2Entity extends BaseEntity<FeeV2Entity.DataBean> {

    public static class DataBean {
        /**
         * The raw flag; only the value 1 counts as on, and isVoice reads it that way.
         */
        private int voice;
        private int video;
        /**
         * A text sent with the settings, kept as the server sent it.
         */
        private String content;
        /**
         * The prices the host has now, one int per channel.
         */
        private UserMsgPriceBean userMsgPrice;
        /**
         * The choices offered for each channel; each list is null if its key is missing.
         */
        private MsgPriceConfigBean msgPriceConfig;

        /**
         * Any value but 1 reads as off. For example, 0, a missing key (also 0) or 2 all give
         * false.
         */
        public boolean isVoice() {
            return voice == 1;
        }

        public boolean isVideo() {
            return video == 1;
        }

        /**
         * This takes the raw int, so callers pass 1 or 0 to keep isVoice consistent; the change
         * stays in this object.
         */
        public void setVoice(int voice) {
            this.voice = voice;
        }

        public void setVideo(int video) {
            this.video = video;
        }

        public String getContent() {
            return content;
        }

        public UserMsgPriceBean getUserMsgPrice() {
            return userMsgPrice;
        }

        public MsgPriceConfigBean getMsgPriceConfig() {
            return msgPriceConfig;
        }

        public static class UserMsgPriceBean {
            private int txtPrice;
            private int voicePrice;
            private int videoPrice;

            public int getTxtPrice() {
                return txtPrice;
            }

            public int getVoicePrice() {
                return voicePrice;
            }

            public int getVideoPrice() {
                return videoPrice;
            }
        }

        /**
         * Its three lists line up with the three prices in UserMsgPriceBean: txt, voice and video.
         */
        public static class MsgPriceConfigBean {
            private List<Prices> txtPrices;
            private List<Prices> voicePrices;
            private List<Prices> videoPrices;

            public List<Prices> getTxtPrices() {
                return txtPrices;
            }

            public List<Prices> getVoicePrices() {
                return voicePrices;
            }

            public List<Prices> getVideoPrices() {
                return videoPrices;
            }

            /**
             * One choice in a list. Both fields are ints, with 0 when the key is missing.
             */
            public static class Prices {
                /**
                 * The id of this choice, kept apart from the price itself.
                 */
                private int priceConfigId;
                private int price;

                public int getPriceConfigId() {
                    return priceConfigId;
                }

                public int getPrice() {
                    return price;
                }
            }
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
