/*
 * Holds one index snapshot as nine string fields reached through getters and setters. It can be
 * built empty, from all nine values, or as a copy of another instance. No field is parsed or
 * validated, so numeric readings such as the index level and the high stay exactly as supplied.
 */
package com.rensatra.tick.Beans;

public class IndicesBean {
    /**
     * Fields are package-private and start null with the no-argument constructor; the capitalised
     * names keep them distinct from the lower-case constructor parameters.
     */
    String IndexName;
    String Index;
    String IndexChange;
    String High;
    String HighChange;
    String Low;
    String LowChange;
    String MarketVolume;
    String Value;

    public IndicesBean() {
    }

    /**
     * Builds a field-by-field copy by reading temp through its getters. Strings are immutable, so
     * later setter calls on either object do not affect the other. A null temp throws
     * NullPointerException on the first getter.
     */
    public IndicesBean(IndicesBean temp) {
        IndexName = temp.getIndexName();
        Index = temp.getIndex();
        IndexChange = temp.getIndexChange();
        High = temp.getHigh();
        HighChange = temp.getHighChange();
        Low = temp.getLow();
        LowChange = temp.getLowChange();
        MarketVolume = temp.getMarketVolume();
        Value = temp.getValue();
    }

    /**
     * Assigns the nine values in parameter order; no parameter shadows a field, so the assignments
     * need no this prefix.
     */
    public IndicesBean(String indexName, String index, String indexChange, String high, String highChange, String low, String lowChange, String marketVolume, String value) {
        IndexName = indexName;
        Index = index;
        IndexChange = indexChange;
        High = high;
        HighChange = highChange;
        Low = low;
        LowChange = lowChange;
        MarketVolume = marketVolume;
        Value = value;
    }

    public String getIndexName() {
        return IndexName;
    }

    public void setIndexName(String indexName) {
        IndexName = indexName;
    }

    public String getIndex() {
        return Index;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public String getIndexChange() {
        return IndexChange;
    }

    public void setIndexChange(String indexChange) {
        IndexChange = indexChange;
    }

    public String getHigh() {
        return High;
    }

    public void setHigh(String high) {
        High = high;
    }

    public String getHighChange() {
        return HighChange;
    }

    public void setHighChange(String highChange) {
        HighChange = highChange;
    }

    public String getLow() {
        return Low;
    }

    public void setLow(String low) {
        Low = low;
    }

    public String getLowChange() {
        return LowChange;
    }

    public void setLowChange(String lowChange) {
        LowChange = lowChange;
    }

    public String getMarketVolume() {
        return MarketVolume;
    }

    public void setMarketVolume(String marketVolume) {
        MarketVolume = marketVolume;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
