/*
 * Declares the data part of a recharge order answer, one object with the order string, and gives
 * DataBean as the type to read it as.
 */
package com.example.moliao.model.moliao;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * An order of a recharge package, with the order string the payment service takes.
 */
public class PayEntity extends BaseEntity<PayEntity.DataBean> {

    public static class DataBean {
        private String orderInfo;

        public String getOrderInfo() {
            return orderInfo;
        }
    }

    @Override
    public Type getType() {
        // The TypeToken gives DataBean itself, since the type has no generic parameter.
        return new TypeToken<DataBean>() {
        }.getType();
    }
}
