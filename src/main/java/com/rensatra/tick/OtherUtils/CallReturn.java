package com.rensatra.tick.OtherUtils;

/**
 * Receives the reply text (or an error marker) of an HttpCall on the UI thread.
 */
public interface CallReturn {
    String onCallCompleted(String result);
}
