package com.wellarix.bodyfatscale.entity.net;

/**
 * One row of the measurement history pages; createTime is "yyyy-MM-dd HH:mm:ss" and every value is
 * kept as the String the server sent.
 */
public class HistoricalRecordBean {

    private String id;
    private String uid;
    private String createTime;
    /**
     * Numbers stay as Strings here, so any arithmetic needs parsing first, and an absent field
     * stays null.
     */
    private String weight;
    private String bmi;
    private String bfr;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWeight() {
        return weight;
    }

    public String getBmi() {
        return bmi;
    }

    public String getBfr() {
        return bfr;
    }
}
