/*
 * Holds one String id from a server reply, read only through its getter.
 */
package com.wellarix.bodyfatscale.entity.net;

/**
 * 上传体脂数据后服务器返回的记录 id。
 */
public class BodyfatDataBean {

    private String id;

    public String getId() {
        return id;
    }
}
