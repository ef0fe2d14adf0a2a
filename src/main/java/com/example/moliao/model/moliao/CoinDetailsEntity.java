/*
 * Response wrapper whose data parses into a list of coin records, each with a creation time, coin
 * amount, type code and content; getType supplies List<DataBean> to BaseEntity.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CoinDetailsEntity extends BaseEntity<List<CoinDetailsEntity.DataBean>> {


    public static class DataBean {
        private String createTime;
        /**
         * Held as a string, so the amount keeps its response format and no arithmetic is done
         * here.
         */
        private String coin;
        /**
         * An int code taken as sent; this class attaches no meaning to it.
         */
        private int type;
        private String content;

        public String getCoin() {
            return coin;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getType() {
            return type;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    @Override
    public Type getType() {
        // Supplies the list type so getData returns DataBean records.
        return new TypeToken<List<DataBean>>() {
        }.getType();
    }
}
