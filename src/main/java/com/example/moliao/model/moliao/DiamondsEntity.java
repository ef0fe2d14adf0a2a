/*
 * Describes the diamond balance and the packages on sale. getType parses one DataBean, which holds
 * the balance and a list of Recharge packages. The same shape also carries membership packages,
 * and these are told apart by name.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The diamond balance and the recharge packages on sale (or the membership packages).
 */
public class DiamondsEntity extends BaseEntity<DiamondsEntity.DataBean> {

    public static class DataBean {
        private long diamondsBalance;
        /**
         * This is null when the answer lacks the key, not empty, so a loop over it needs a null
         * check.
         */
        private List<Recharge> recharge;

        public long getDiamondsBalance() {
            return diamondsBalance;
        }

        public List<Recharge> getRecharge() {
            return recharge;
        }

        /**
         * isSelect is transient, and Gson skips transient fields. Every parsed package therefore
         * starts unselected, and the user's pick lives only in this object in memory.
         */
        public static class Recharge {
            private int rechargeId;
            /**
             * A diamond count, in a long like the balance above.
             */
            private long diamonds;
            /** A membership package's name; null for diamonds. */
            private String name;
            /**
             * The price is text, shown as sent; it is never turned into a number here.
             */
            private String price;
            /** The package the user picked. */
            public transient boolean isSelect;

            public int getRechargeId() {
                return rechargeId;
            }

            public long getDiamonds() {
                return diamonds;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }
        }
    }

    @Override
    public Type getType() {
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
