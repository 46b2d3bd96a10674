/*
 * Describes one user profile that can be passed between Android components as a Parcelable and
 * filled from JSON through Gson, where the personal_image_url key lands in imageUri. writeToParcel
 * and the Parcel constructor must handle the eight fields in the same order and with the same
 * types, or values shift into the wrong fields. Setters return the entity so they can be chained.
 */
package com.wellarix.bodyfatscale.entity.other;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserEntity implements Parcelable {

    public UserEntity() {
    }

    /**
     * Adding a field means inserting it at the same position here and in writeToParcel; for
     * example, a new String written after uid must be read after readString for uid and before
     * readLong for regDate.
     */
    protected UserEntity(Parcel in) {
        nickname = in.readString();
        birthday = in.readString();
        sex = in.readInt();
        height = in.readInt();
        weight = in.readDouble();
        imageUri = in.readString();
        uid = in.readString();
        regDate = in.readLong();
    }

    /**
     * Android uses this object to rebuild instances from a Parcel and to allocate typed arrays, so
     * it must stay public, static and named CREATOR.
     */
    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel in) {
            return new UserEntity(in);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    /**
     * Sets every field except regDate, which stays 0 until setRegDate is called.
     */
    public UserEntity(String uid, String nickname, String birthday, int sex, int height, double weight, String imageUri) {
        this.nickname = nickname;
        this.birthday = birthday;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.imageUri = imageUri;
        this.uid = uid;
    }

    /**
     * nickname and imageUri start empty rather than null and sex starts at 1. The no-argument
     * constructor keeps these defaults, while the full constructor overwrites them with whatever
     * is passed, including null.
     */
    private String nickname = "";
    private String birthday;
    private int sex = 1;
    private int height;
    private double weight;
    /**
     * Gson reads and writes this field under the JSON key personal_image_url instead of imageUri.
     */
    @SerializedName("personal_image_url")
    private String imageUri = "";
    private String uid;
    private long regDate;

    public String getUid() {
        return uid;
    }

    public UserEntity setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public long getRegDate() {
        return regDate;
    }

    public UserEntity setRegDate(long regDate) {
        this.regDate = regDate;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public UserEntity setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public UserEntity setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public int getSex() {
        return sex;
    }

    public UserEntity setSex(int sex) {
        this.sex = sex;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public UserEntity setHeight(int height) {
        this.height = height;
        return this;
    }

    public double getWeight() {
        return weight;
    }

    public UserEntity setWeight(double weight) {
        this.weight = weight;
        return this;
    }

    public String getImageUri() {
        return imageUri;
    }

    public UserEntity setImageUri(String imageUri) {
        this.imageUri = imageUri;
        return this;
    }

    /**
     * No file descriptors are written into the Parcel, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.birthday);
        dest.writeInt(this.sex);
        dest.writeInt(this.height);
        dest.writeDouble(this.weight);
        dest.writeString(this.imageUri);
        dest.writeString(this.uid);
        dest.writeLong(this.regDate);
    }

    @Override
    public String toString() {
        return "UserEntity{" +
                "nickname='" + nickname + '\'' +
                ", birthday='" + birthday + '\'' +
                ", sex=" + sex +
                ", height=" + height +
                ", weight=" + weight +
                ", imageUri='" + imageUri + '\'' +
                ", uid='" + uid + '\'' +
                ", regDate=" + regDate +
                '}';
    }
}
