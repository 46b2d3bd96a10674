/*
 * Mutable record of one body fat measurement. BleMessage.readBodyFat fills weight, adc, the
 * computed indices and number from a 26-byte 0x17 or 0x18 frame, and leaves age, sex and height at
 * 0 for other code to set. Being Serializable, every field must stay a primitive or another
 * serializable type.
 */
package com.wellarix.bodyfatscale.entity.other;

import java.io.Serializable;

/**
 * 一次体脂测量的数据：秤上传的体重、阻抗(adc)，用户的年龄/性别/身高，以及算出的各项指标。
 * Serializable, so it can travel in an Intent extra.
 */
public class BodyFatData implements Serializable {

    /**
     * Kilograms with one decimal, read as tenths from two bytes, so 600 in the frame becomes 60.0.
     */
    private double weight;
    /**
     * Raw unsigned 16-bit value from the frame, from 0 to 65535.
     */
    private int adc;
    private int age;
    private int sex;
    private int height;
    /**
     * bmi, bfr, sfr, rom, bm, vwc and pp are all read as tenths, so 225 in the frame becomes 22.5.
     */
    private double bmi;
    private double bfr;
    private double sfr;
    /**
     * Taken from a single unsigned frame byte, from 0 to 255, and stored as is.
     */
    private int uvi;
    private double rom;
    /**
     * Whole kcal from two bytes, not tenths, even though it is held as a double.
     */
    private double bmr;
    private double bm;
    private double vwc;
    /**
     * One unsigned frame byte, carried in the second packet of the frame.
     */
    private int bodyAge;
    private double pp;
    /**
     * The user id byte at the end of the frame, which tells which stored user the measurement
     * belongs to.
     */
    private int number;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getAdc() {
        return adc;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBfr() {
        return bfr;
    }

    public void setBfr(double bfr) {
        this.bfr = bfr;
    }

    public double getSfr() {
        return sfr;
    }

    public void setSfr(double sfr) {
        this.sfr = sfr;
    }

    public int getUvi() {
        return uvi;
    }

    public void setUvi(int uvi) {
        this.uvi = uvi;
    }

    public double getRom() {
        return rom;
    }

    public void setRom(double rom) {
        this.rom = rom;
    }

    public double getBmr() {
        return bmr;
    }

    public void setBmr(double bmr) {
        this.bmr = bmr;
    }

    public double getBm() {
        return bm;
    }

    public void setBm(double bm) {
        this.bm = bm;
    }

    public double getVwc() {
        return vwc;
    }

    public void setVwc(double vwc) {
        this.vwc = vwc;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public double getPp() {
        return pp;
    }

    public void setPp(double pp) {
        this.pp = pp;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Lists every field, so a new field has to be added here as well to show up in logs.
     */
    @Override
    public String toString() {
        return "BodyFatData{" +
                "weight=" + weight +
                ", adc=" + adc +
                ", age=" + age +
                ", sex=" + sex +
                ", height=" + height +
                ", bmi=" + bmi +
                ", bfr=" + bfr +
                ", sfr=" + sfr +
                ", uvi=" + uvi +
                ", rom=" + rom +
                ", bmr=" + bmr +
                ", bm=" + bm +
                ", vwc=" + vwc +
                ", bodyAge=" + bodyAge +
                ", pp=" + pp +
                ", number=" + number +
                '}';
    }
}
