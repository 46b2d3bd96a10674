/*
 * Holds the single personal_image_url string, the same JSON key that UserEntity maps onto its
 * imageUri field.
 */
package com.wellarix.bodyfatscale.entity.net;

public class UploadUserPortraitBean {

    public String personal_image_url;
}
