/*
 * Single-method contract for objects that callers ask to refresh, taking no arguments and
 * returning nothing.
 */
package com.wellarix.bodyfatscale.base;

public interface Refreshable {
    void refresh();
}
