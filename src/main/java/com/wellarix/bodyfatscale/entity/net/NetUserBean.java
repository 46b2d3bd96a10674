/*
 * Read-only user profile from the server, in which every field is a String except reg_date, and
 * the snake_case field names must match the JSON keys exactly.
 */
package com.wellarix.bodyfatscale.entity.net;

/**
 * 服务器返回的用户基本信息（Gson 按字段名读 JSON）。
 */
public class NetUserBean {

    private String uid;
    /**
     * The only numeric field, so a reply without this key leaves it 0 rather than null.
     */
    private long reg_date;
    private String nickname;
    private String sex;
    private String birthday;
    /**
     * Height and weight stay Strings here, and callers parse them before doing any arithmetic.
     */
    private String height;
    private String weight;
    private String personal_image_url;

    public String getUid() {
        return uid;
    }

    public long getReg_date() {
        return reg_date;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getPersonal_image_url() {
        return personal_image_url;
    }
}
