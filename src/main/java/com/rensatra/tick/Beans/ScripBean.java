/*
 * Identifies one scrip in one market, with an optional name and sector, and builds the
 * scrip:market key that MarketFeedBean.getKey also produces.
 */
package com.rensatra.tick.Beans;

public class ScripBean {
    String scrip;
    String market;
    String scripName;
    String sectorName;

    public ScripBean() {
    }

    /**
     * Sets only the two key parts; scripName and sectorName stay null until their setters run.
     */
    public ScripBean(String scrip, String market) {
        this.scrip = scrip;
        this.market = market;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getScrip() {
        return scrip;
    }

    public void setScrip(String scrip) {
        this.scrip = scrip;
    }
    public String getScripName() {
        return scripName;
    }

    public void setScripName(String scripName) {
        this.scripName = scripName;
    }
    public String getSectorName() {
        return sectorName;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }
    /**
     * Concatenates with a colon, so unset parts appear as the text "null", e.g. "null:null" for an
     * empty bean.
     */
    public String getKey() {
        return scrip + ":" + market;
    }
    /**
     * Prints scrip, market and sector separated by spaces and leaves out scripName; an unset
     * sector prints as "null".
     */
    public String toString() {
        return getScrip() + " " + getMarket() + " " + getSectorName();
    }
}
