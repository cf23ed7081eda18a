/*
 * Holds the scraped text of one borrowed book, every field as a plain String;
 * MainActivity.parseList fills one per table row, and the adapter and BookActivity read it back.
 */
package com.daldetro.domain;

public class Book {

    /**
     * 条码号
     */
    private String barcode;

    /**
     * 图书名
     */
    private String name;

    /**
     * 借出时间
     */
    private String time_out;

    /**
     * 应归还时间
     */
    private String time_return;

    /**
     * 续借次数
     */
    private String renew;

    /**
     * 归属地址
     */
    private String address;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime_out() {
        return time_out;
    }

    public void setTime_out(String time_out) {
        this.time_out = time_out;
    }

    /**
     * Expected in yyyy-M-d form by the late checks in BookAdapter and BookActivity; any other text
     * counts as not late.
     */
    public String getTime_return() {
        return time_return;
    }

    public void setTime_return(String time_return) {
        this.time_return = time_return;
    }

    /**
     * Kept as the raw cell text, not converted to a number.
     */
    public String getRenew() {
        return renew;
    }

    public void setRenew(String renew) {
        this.renew = renew;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
