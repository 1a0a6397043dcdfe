/*
 * Declares an enum whose only constant is UNCHANGED.
 */
package com.rensatra.tick.OtherUtils;

public enum ChangeStatus {
    UNCHANGED
}
