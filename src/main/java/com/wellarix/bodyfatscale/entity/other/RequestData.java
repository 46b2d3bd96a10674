/*
 * Mutable measurement payload whose public fields match LastBodyFatDataBean's names except id.
 * sequence defaults to empty, number and adc are ints defaulting to 0, and the rest start null.
 */
package com.wellarix.bodyfatscale.entity.other;

public class RequestData {

    public String uid;
    public String did;
    public String createTime;
    public String sequence = "";
    public String weight;
    public String bmi;
    public String bfr;
    public String sfr;
    public String uvi;
    public String rom;
    public String bmr;
    public String bm;
    public String vwc;
    public String age;
    public String pp;
    public int number;
    public int adc;
    public String mc;
    public String sbw;
    public String wc;
    public String fm;
    public String ffm;
    public String protein;
}
