/*
 * Groups gift records. Unlike the other classes here, it does not extend BaseEntity and has no
 * getType. Its DataBean holds only the nested BagsDTO type, one kind of gift with its name,
 * picture and count.
 */
package com.example.moliao.model.moliao;

/**
 * Gifts given and got; a bag holds the gifts a user got, by kind.
 */
public class GiveGetEntity {

    public static class DataBean {

        public static class BagsDTO {
            private String giftName;
            private String giftImg;
            /**
             * How many gifts of this kind the user got; 0 when the key is missing.
             */
            private int giftNum;

            public String getGiftName() {
                return giftName;
            }

            public String getGiftImg() {
                return giftImg;
            }

            public int getGiftNum() {
                return giftNum;
            }
        }
    }
}
