/*
 * Value object for a user stored on the scale, which BleMessage packs into an 8-byte record. Id,
 * sex, age and height are each cut to one byte, weight is multiplied by ten into two big-endian
 * bytes, and adc takes two bytes as well.
 */
package com.wellarix.bodyfatscale.entity.other;

/**
 * 秤上的用户：编号、性别、年龄、身高(cm)、体重(整 kg)、阻抗(adc)。
 * Equality is by value over all fields (the home presenter looks users up with indexOf/remove).
 */
public class User {

    private int id;
    private int sex;
    private int age;
    private int height;
    /**
     * Whole kilograms, sent to the scale as tenths, so 60 goes out as 600.
     */
    private int weight;
    private int adc;

    /**
     * Leaves every field at 0, for callers that fill it in through the setters.
     */
    public User() {
    }

    public User(int id, int sex, int age, int height, int weight, int adc) {
        this.id = id;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.adc = adc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAdc() {
        return adc;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(o instanceof User)) {
            return false;
        }
        User user = (User) o;
        return id == user.id && sex == user.sex && age == user.age && height == user.height
                && weight == user.weight && adc == user.adc;
    }

    @Override
    public int hashCode() {
        // The 31-multiplier mix runs over the same six fields that equals compares, so equal users
        // hash alike. A user whose fields change after it has been put in a hashed collection will
        // no longer be found there.
        int result = id;
        result = 31 * result + sex;
        result = 31 * result + age;
        result = 31 * result + height;
        result = 31 * result + weight;
        result = 31 * result + adc;
        return result;
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", sex=" + sex +
                ", age=" + age +
                ", height=" + height +
                ", weight=" + weight +
                ", adc=" + adc +
                '}';
    }
}
