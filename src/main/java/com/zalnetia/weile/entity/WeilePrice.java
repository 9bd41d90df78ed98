/*
 * Immutable yuan amount backed by BigDecimal. Text input is parsed leniently once, arithmetic
 * always returns a new instance, and rounding happens only in the output conversions. Each
 * conversion rounds half-up from the exact stored value, so a chain of add and subtract calls
 * never piles up rounding error.
 */
package com.zalnetia.weile.entity;

import java.math.BigDecimal;

/**
 * 以元为单位的金额，不可变：add、subtract 返回新对象。
 * getIntPrice() 换成 1/1000 元（与卡余额等同单位），toWeixinpayPrice() 换成分，
 * toWeilePrice() 和 toString() 为两位小数的元。
 */
public class WeilePrice {
    private final BigDecimal yuan;

    /** 元的文本；为空或不是数字时为 0 */
    public WeilePrice(String yuan) {
        this(parse(yuan));
    }

    private WeilePrice(BigDecimal yuan) {
        this.yuan = yuan;
    }

    /**
     * Null, blank or non-numeric text all give zero. For example, " 12.5 " is trimmed and parses
     * to 12.5, while "abc" throws inside and falls back to 0.
     */
    private static BigDecimal parse(String value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public WeilePrice add(BigDecimal value) {
        return new WeilePrice(yuan.add(value));
    }

    public WeilePrice subtract(BigDecimal value) {
        return new WeilePrice(yuan.subtract(value));
    }

    public WeilePrice subtract(String value) {
        return new WeilePrice(yuan.subtract(parse(value)));
    }

    public WeilePrice subtract(WeilePrice value) {
        return new WeilePrice(yuan.subtract(value.yuan));
    }

    /** 金额，单位 1/1000 元，四舍五入 */
    public long getIntPrice() {
        // Shifting three places and then rounding gives thousandths of a yuan, e.g. 12.3456
        // becomes 12345.6, which rounds to 12346.
        return yuan.movePointRight(3).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    }

    public double getDoubleYuanPrice() {
        return yuan.doubleValue();
    }

    /** 两位小数的元，如 "12.50" */
    public String toWeilePrice() {
        // Rounds half-up to two decimals. toPlainString avoids exponent notation, so 12.345
        // becomes "12.35", and a value such as 1E+3 prints as "1000.00".
        return yuan.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** 微信支付的金额：整数的分 */
    public String toWeixinpayPrice() {
        // Fen are hundredths of a yuan, e.g. 12.345 becomes 1234.5, which rounds half-up to
        // "1235". The result is an integer string with no decimal point.
        return yuan.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    @Override
    public String toString() {
        return toWeilePrice();
    }
}
