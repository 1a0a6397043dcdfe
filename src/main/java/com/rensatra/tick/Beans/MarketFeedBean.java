/*
 * Holds the live quote for one scrip in one market: prices and averages as doubles, volumes and
 * counts as longs, and labels as strings. Getters and setters cover every field except the five
 * public ChangeStatus markers, which callers set directly. getKey builds the scrip:market lookup
 * key and toString dumps the values in a fixed comma-separated order.
 */
package com.rensatra.tick.Beans;

import com.rensatra.tick.OtherUtils.ChangeStatus;

public class MarketFeedBean {
    /**
     * Each marker starts as ChangeStatus.UNCHANGED and is public, so it is read and written
     * without accessors, unlike the other fields.
     */
    public ChangeStatus isBuyGain = ChangeStatus.UNCHANGED;
    public ChangeStatus isSellGain = ChangeStatus.UNCHANGED;
    public ChangeStatus isBuyVolumeGain = ChangeStatus.UNCHANGED;
    public ChangeStatus isSellVolumeGain = ChangeStatus.UNCHANGED;
    public ChangeStatus isLastTradePriceGain = ChangeStatus.UNCHANGED;
    /**
     * String fields start empty and numeric fields start at zero, so an untouched feed prints ""
     * and "0" or "0.0" rather than null.
     */
    String scripName = "";
    String scrip = "";
    String market = "";
    /**
     * Volumes and trade counts are long and prices are double, so sizes are whole numbers while
     * rates keep fractions.
     */
    long buyVolume = 0;
    double buy = 0;
    long sellVolume = 0;
    double sell = 0;    
    String state = "";
    String direction = "";
    double change = 0;
    String lastTradeTime = "";
    double lastTradePrice = 0;
    String flag = "";
    double average = 0;
    double high = 0;
    double low = 0;
    long totalTrade = 0;
    long totalTradeVolume = 0;

    /**
     * Volume of the most recent trade, kept apart from the running totalTradeVolume.
     */
    long lastTradeVolume = 0;

    double closePrice = 0;
    double openPrice = 0;

    public String getScrip() {
        return scrip;
    }

    public void setScrip(String scrip) {
        this.scrip = scrip;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public long getBuyVolume() {
        return buyVolume;
    }

    public void setBuyVolume(long buyVolume) {
        this.buyVolume = buyVolume;
    }

    public double getBuy() {
        return buy;
    }

    public void setBuy(double buy) {
        this.buy = buy;
    }

    public long getSellVolume() {
        return sellVolume;
    }

    public void setSellVolume(long sellVolume) {
        this.sellVolume = sellVolume;
    }

    public double getSell() {
        return sell;
    }

    public void setSell(double sell) {
        this.sell = sell;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public String getLastTradeTime() {
        return lastTradeTime;
    }

    public void setLastTradeTime(String lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
    }

    public double getLastTradePrice() {
        return lastTradePrice;
    }

    public void setLastTradePrice(double lastTradePrice) {
        this.lastTradePrice = lastTradePrice;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public long getTotalTrade() {
        return totalTrade;
    }

    public void setTotalTrade(long totalTrade) {
        this.totalTrade = totalTrade;
    }

    public long getTotalTradeVolume() {
        return totalTradeVolume;
    }

    public void setTotalTradeVolume(long totalTradeVolume) {
        this.totalTradeVolume = totalTradeVolume;
    }

    public long getLastTradeVolume() {
        return lastTradeVolume;
    }

    public void setLastTradeVolume(long lastTradeVolume) {
        this.lastTradeVolume = lastTradeVolume;
    }

    public double getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(double closePrice) {
        this.closePrice = closePrice;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public String getScripName() {
        return scripName;
    }

    public void setScripName(String scripName) {
        this.scripName = scripName;
    }
    /**
     * Joins scrip and market with a colon; for example, scrip "ABC" with market "REG" gives
     * "ABC:REG", and the empty defaults give ":". The format matches ScripBean.getKey.
     */
    public String getKey() {
        return getScrip() + ":" + getMarket();
    }
    /**
     * Lists the values separated by " , " in a fixed order starting with scripName and ending with
     * openPrice; the ChangeStatus markers are left out. Doubles use Java's default formatting, so
     * 12.5 prints "12.5" and an unset price prints "0.0".
     */
    public String toString() {
        return scripName + " , " + scrip + " , " + market + " , " + buyVolume + " , " + buy
                + " , " + sellVolume + " , " + sell + " , " + state + " , " + direction
                + " , " + change + " , " + lastTradeTime + " , " + lastTradePrice + " , "
                + flag + " , " + average + " , " + high + " , " + low + " , " + totalTrade
                + " , " + totalTradeVolume + " , " + lastTradeVolume + " , " + closePrice
                + " , " + openPrice;
                
    }
    
}
