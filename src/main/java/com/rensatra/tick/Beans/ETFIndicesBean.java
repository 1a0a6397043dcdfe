/*
 * Carries one ETF quote row as five string fields. They are filled either through the all-fields
 * constructor or through the no-argument constructor plus setters, and read back through getters.
 * The fields are package-private, so code in the same package can also touch them directly.
 */
package com.rensatra.tick.Beans;

public class ETFIndicesBean {
    String etf_code;
    String etf_TrdVol;
    String etf_lastTrdPrice;
    String INAV_time;
    String INAV;

    /**
     * Leaves every field null until the setters run.
     */
    public ETFIndicesBean() {
    }

    /**
     * Stores the arguments in declaration order without checks or conversion, so the volume and
     * price keep whatever text the caller passed.
     */
    public ETFIndicesBean(String etf_code, String etf_TrdVol, String etf_lastTrdPrice, String INAV_time, String INAV) {
        this.etf_code = etf_code;
        this.etf_TrdVol = etf_TrdVol;
        this.etf_lastTrdPrice = etf_lastTrdPrice;
        this.INAV_time = INAV_time;
        this.INAV = INAV;
    }

    public String getEtf_code() {
        return etf_code;
    }

    public void setEtf_code(String etf_code) {
        this.etf_code = etf_code;
    }

    public String getEtf_TrdVol() {
        return etf_TrdVol;
    }

    public void setEtf_TrdVol(String etf_TrdVol) {
        this.etf_TrdVol = etf_TrdVol;
    }

    public String getEtf_lastTrdPrice() {
        return etf_lastTrdPrice;
    }

    public void setEtf_lastTrdPrice(String etf_lastTrdPrice) {
        this.etf_lastTrdPrice = etf_lastTrdPrice;
    }

    public String getINAV_time() {
        return INAV_time;
    }

    public void setINAV_time(String INAV_time) {
        this.INAV_time = INAV_time;
    }

    public String getINAV() {
        return INAV;
    }

    public void setINAV(String INAV) {
        this.INAV = INAV;
    }
}
