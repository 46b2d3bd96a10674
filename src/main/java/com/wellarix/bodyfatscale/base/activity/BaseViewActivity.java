/*
 * Empty abstract subtype of BaseActivity that adds no members.
 */
package com.wellarix.bodyfatscale.base.activity;

public abstract class BaseViewActivity extends BaseActivity {
}
