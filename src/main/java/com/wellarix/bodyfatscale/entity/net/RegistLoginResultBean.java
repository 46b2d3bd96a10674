/*
 * Holds two string fields from a register or login result, isexist and uid, both null until set.
 */
package com.wellarix.bodyfatscale.entity.net;

public class RegistLoginResultBean {

    public String isexist;
    public String uid;
}
