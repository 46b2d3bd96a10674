/*
 * Read-only holder of the server's total and grade, both kept as unparsed Strings.
 */
package com.wellarix.bodyfatscale.entity.net;

/**
 * 服务器返回的积分信息：总积分和等级。
 */
public class IntegralInfoBean {

    private String total;
    private String grade;

    public String getTotal() {
        return total;
    }

    public String getGrade() {
        return grade;
    }
}
