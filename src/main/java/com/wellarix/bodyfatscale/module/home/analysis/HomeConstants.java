/*
 * Default texts for the integration and health-tip fields, read through AppUtils from string
 * resources once, when the class is first initialized.
 */
package com.wellarix.bodyfatscale.module.home.analysis;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.util.AppUtils;

public class HomeConstants {
    public static final String INTEGRATION_DEFAULT = AppUtils.getString(R.string.string_integration_default);

    public static final String HEALTH_TIP_DEFAULT = AppUtils.getString(R.string.string_health_tip_default);

}
