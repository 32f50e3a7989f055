/*
 * Mutable holder for a float price, three nullable strings named wxpay, alipay and msg, and an int
 * version. Each is reached through a plain getter and setter that makes no checks. A new instance
 * has price 0, version 0 and null strings until the setters fill them.
 */
package xyz.bribeto.note.model;

import org.jetbrains.annotations.Nullable;

public final class Price {

    /**
     * A float holds about seven significant digits, so a value such as 0.1 is stored only
     * approximately; compare prices with a tolerance.
     */
    private float price;
    @Nullable
    private String wxpay;
    @Nullable
    private String alipay;
    @Nullable
    private String msg;
    private int version;

    public final float getPrice() {
        return this.price;
    }

    public final void setPrice(float price) {
        this.price = price;
    }

    @Nullable
    public final String getWxpay() {
        return this.wxpay;
    }

    public final void setWxpay(@Nullable String wxpay) {
        this.wxpay = wxpay;
    }

    @Nullable
    public final String getAlipay() {
        return this.alipay;
    }

    public final void setAlipay(@Nullable String alipay) {
        this.alipay = alipay;
    }

    @Nullable
    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(@Nullable String msg) {
        this.msg = msg;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }
}
