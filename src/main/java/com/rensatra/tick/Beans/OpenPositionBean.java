/*
 * Holds one open-position row as public string fields with no behaviour. All quantities, averages
 * and amounts stay as text and start null.
 */
package com.rensatra.tick.Beans;

public class OpenPositionBean {
    public String scrip;
    public String netQty;
    public String buyPending;
    public String sellPending;
    public String buyTotal;
    public String sellTotal;
    public String buyAverage;
    public String sellAverage;
    public String transactionAmount;
    public String MTM_Amount;
    public String MTM_Price;
    public String settledProfitLoss;
    public String unsettledProfitLoss;
}
