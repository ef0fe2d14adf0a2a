/*
 * Gives Object as the data type, so Gson reads any data without a fixed class, for example as
 * maps, lists or strings.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;

/**
 * An answer that carries only its status and message, or data of no fixed shape.
 */
public class ResultEntity extends BaseEntity<Object> {

    @Override
    public Type getType() {
        return Object.class;
    }
}
