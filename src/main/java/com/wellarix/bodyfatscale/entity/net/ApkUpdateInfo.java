/*
 * Serializable holder of three update strings; version_name defaults to "0" and the other two to
 * empty.
 */
package com.wellarix.bodyfatscale.entity.net;

import java.io.Serializable;

public class ApkUpdateInfo implements Serializable {
    public String version_name = "0";
    public String version_info = "";
    public String version_url = "";
}
