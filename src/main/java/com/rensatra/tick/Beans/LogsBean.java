/*
 * Holds one order-log row as public string fields with defaults chosen so that an untouched row
 * prints as empty text and zeros rather than null.
 */
package com.rensatra.tick.Beans;

public class LogsBean {
    public String scrip = "";
    public String market = "";
    public String orderNo = "";
    public String time = "";
    public String type = "";
    /**
     * Price starts as "0.00" and the volume, remaining and traded counts as "0", so a row shown
     * before data arrives reads as zero.
     */
    public String price = "0.00";
    public String value = "";
    public String fill = "";
    public String totalVolume = "0";
    public String remaining = "0";
    public String client_order_no = "";
    public String traded = "0";
    public String action = "";

    @Override
    public String toString() {
        // Joins every field as "name = value" pairs separated by " ,  " in declaration order; a
        // field set to null prints as "null".
        return "scrip = " + scrip + " ,  market = " + market + " ,  orderNo = " + orderNo + " ,  time = "
                + time + " ,  type = " + type + " ,  price = " + price + " ,  value = " + value + " ,  fill = "
                + fill + " ,  totalVolume = " + totalVolume + " ,  remaining = " + remaining
                + " ,  client_order_no = " + client_order_no + " ,  traded = " + traded
                + " ,  action = " + action;
    }
}
