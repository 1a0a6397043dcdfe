/*
 * Groups a tab's tag, fragment class and argument bundle from the constructor; the fragment field
 * starts null and is public, so it can be assigned later.
 */
package com.rensatra.tick.Component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class TabInfo {
    public Fragment fragment;
    public String tag;
    public Class clss;
    public Bundle args;

    public TabInfo(String tag, Class clss, Bundle args) {
        this.tag = tag;
        this.clss = clss;
        this.args = args;
    }
}
