/*
 * Real-name check reply whose data has no fixed shape; getType reports Object.
 */
package com.example.moliao.model.moliao;

import java.lang.reflect.Type;

/**
 * The answer to a real-name check.
 */
public class AuthEntity extends BaseEntity<Object> {

    @Override
    public Type getType() {
        return Object.class;
    }
}
