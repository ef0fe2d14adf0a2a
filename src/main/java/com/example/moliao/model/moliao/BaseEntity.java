/*
 * Base class for server responses, holding status, msg, total and the raw data object. getData
 * turns the raw data into T using the subclass's getType. The result is cached after the first
 * attempt, so later calls return the same value. isSuccess treats status 200 as success.
 */
package com.example.moliao.model.moliao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import logging.LogUtil;

import java.io.StringReader;
import java.lang.reflect.Type;

public abstract class BaseEntity<T> {
    private int status;
    private String msg;
    private Object total;
    private Object data;
    private T sureData = null;
    private boolean isHasJX = false;

    /**
     * The raw data is turned into JSON text and read back as the target type. An empty string or
     * "[]" leaves sureData unchanged, so an empty list comes back as null. Parse errors are logged
     * and swallowed.
     */
    private T parseData(Type type) {
        if (isHasJX)
            return sureData;
        if (data != null) {
            try {
                Gson parser = new Gson();
                String dataStr = parser.toJson(data);
                JsonReader reader = new JsonReader(new StringReader(dataStr));
                if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("[]")) {
                    if (type != null) {
                        sureData = parser.fromJson(reader, type);
                    } else {
                        LogUtil.logWarn("解析type不能为空！");
                    }
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        // Set even when parsing failed or was skipped, so later calls return the cached value and
        // never retry.
        isHasJX = true;
        return sureData;
    }

    public T getData() {
        return parseData(getType());
    }

    public String getMsg() {
        // A missing message becomes an empty string, so callers never receive null.
        return msg == null ? "" : msg;
    }

    public int getStatus() {
        return status;
    }

    public Object getTotal() {
        return total;
    }

    public Object getDataObj() {
        return data;
    }

    public boolean isSuccess() {
        return status == 200;
    }

    public abstract Type getType();

    /**
     * getData returns this value when no raw data is held or parsing has already run; otherwise a
     * successful first parse replaces it.
     */
    public void setData(T sureData) {
        this.sureData = sureData;
    }

    public void setDataObj(Object data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(Object total) {
        this.total = total;
    }

}
