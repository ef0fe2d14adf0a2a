/*
 * Data holder for a gift, holding its type, count, target user id, name, and animation and image
 * strings; each field has a plain getter and setter with no checks.
 */
package com.example.moliao.bean;

public class GiftBean {

    private int type;
    private int num;
    /**
     * Stored as a long, so ids outside the int range still fit.
     */
    private long targetUserId;
    private String name;
    private String animate;
    private String image;

    public String getAnimate() {
        return animate;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public long getTargetUserId() {
        return targetUserId;
    }

    public int getType() {
        return type;
    }

    public void setAnimate(String animate) {
        this.animate = animate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
