/*
 * Holds one collateral row as public string fields with no behaviour. Every value, including
 * quantities, rates and amounts, stays as text and starts null.
 */
package com.rensatra.tick.Beans;

public class CollateralBean {
    public String marginizedValue;
    public String scrip;
    public String totalQuantity;
    public String pendingSell;
    public String soldQuantity;
    public String avgBuyRate;
    public String avgSellRate;
    public String MTM_Amount;
    public String MTM_Price;
    public String settledProfitLoss;
    public String unsettledProfitLoss;
    public String percent;
}
