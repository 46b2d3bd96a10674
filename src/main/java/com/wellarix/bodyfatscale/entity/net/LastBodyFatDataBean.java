/*
 * Carries one stored measurement record as 24 String fields, each with a getter and a setter that
 * returns the bean, so several setters can be chained in one expression. Nothing is parsed or
 * validated. Numeric values such as weight stay in whatever text form they were given, and any
 * field never set reads back as null. toString prints every field in declaration order for
 * logging.
 */
package com.wellarix.bodyfatscale.entity.net;

public class LastBodyFatDataBean {

    /**
     * Record identifiers kept as plain strings; nothing here checks that they are present or well
     * formed.
     */
    private String id;
    private String uid;
    private String did;
    private String createTime;
    /**
     * Starts as null here, while the matching field in RequestData starts as the empty string.
     */
    private String sequence;
    /**
     * The measurement values from weight through protein are all text, so callers must parse them
     * before doing arithmetic, and a value that was never set is still null at that point.
     */
    private String weight;
    private String bmi;
    private String bfr;
    private String sfr;
    private String uvi;
    private String rom;
    private String bmr;
    private String bm;
    private String vwc;
    private String age;
    private String pp;
    /**
     * number and adc are Strings in this bean but ints in RequestData, so values copied between
     * the two types need converting in one direction or the other.
     */
    private String number;
    private String adc;
    private String mc;
    private String sbw;
    private String wc;
    private String fm;
    private String ffm;
    private String protein;

    public String getId() {
        return id;
    }

    /**
     * Every setter in this bean follows this shape: it assigns the field and returns this, which
     * allows chains such as new LastBodyFatDataBean().setId(a).setUid(b) without repeating the
     * variable.
     */
    public LastBodyFatDataBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public LastBodyFatDataBean setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getDid() {
        return did;
    }

    public LastBodyFatDataBean setDid(String did) {
        this.did = did;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public LastBodyFatDataBean setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getSequence() {
        return sequence;
    }

    public LastBodyFatDataBean setSequence(String sequence) {
        this.sequence = sequence;
        return this;
    }

    public String getWeight() {
        return weight;
    }

    public LastBodyFatDataBean setWeight(String weight) {
        this.weight = weight;
        return this;
    }

    public String getBmi() {
        return bmi;
    }

    public LastBodyFatDataBean setBmi(String bmi) {
        this.bmi = bmi;
        return this;
    }

    public String getBfr() {
        return bfr;
    }

    public LastBodyFatDataBean setBfr(String bfr) {
        this.bfr = bfr;
        return this;
    }

    public String getSfr() {
        return sfr;
    }

    public LastBodyFatDataBean setSfr(String sfr) {
        this.sfr = sfr;
        return this;
    }

    public String getUvi() {
        return uvi;
    }

    public LastBodyFatDataBean setUvi(String uvi) {
        this.uvi = uvi;
        return this;
    }

    public String getRom() {
        return rom;
    }

    public LastBodyFatDataBean setRom(String rom) {
        this.rom = rom;
        return this;
    }

    public String getBmr() {
        return bmr;
    }

    public LastBodyFatDataBean setBmr(String bmr) {
        this.bmr = bmr;
        return this;
    }

    public String getBm() {
        return bm;
    }

    public LastBodyFatDataBean setBm(String bm) {
        this.bm = bm;
        return this;
    }

    public String getVwc() {
        return vwc;
    }

    public LastBodyFatDataBean setVwc(String vwc) {
        this.vwc = vwc;
        return this;
    }

    public String getAge() {
        return age;
    }

    public LastBodyFatDataBean setAge(String age) {
        this.age = age;
        return this;
    }

    public String getPp() {
        return pp;
    }

    public LastBodyFatDataBean setPp(String pp) {
        this.pp = pp;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public LastBodyFatDataBean setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getAdc() {
        return adc;
    }

    public LastBodyFatDataBean setAdc(String adc) {
        this.adc = adc;
        return this;
    }

    public String getMc() {
        return mc;
    }

    public LastBodyFatDataBean setMc(String mc) {
        this.mc = mc;
        return this;
    }

    public String getSbw() {
        return sbw;
    }

    public LastBodyFatDataBean setSbw(String sbw) {
        this.sbw = sbw;
        return this;
    }

    public String getWc() {
        return wc;
    }

    public LastBodyFatDataBean setWc(String wc) {
        this.wc = wc;
        return this;
    }

    public String getFm() {
        return fm;
    }

    public LastBodyFatDataBean setFm(String fm) {
        this.fm = fm;
        return this;
    }

    public String getFfm() {
        return ffm;
    }

    public LastBodyFatDataBean setFfm(String ffm) {
        this.ffm = ffm;
        return this;
    }

    public String getProtein() {
        return protein;
    }

    public LastBodyFatDataBean setProtein(String protein) {
        this.protein = protein;
        return this;
    }

    @Override
    public String toString() {
        // Uses plain string concatenation, so a field that is null prints as the text null inside
        // its quotes; for example an unset id appears as id='null', which cannot be told apart
        // from the literal string "null".
        return "LastBodyFatDataBean{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", did='" + did + '\'' +
                ", createTime='" + createTime + '\'' +
                ", sequence='" + sequence + '\'' +
                ", weight='" + weight + '\'' +
                ", bmi='" + bmi + '\'' +
                ", bfr='" + bfr + '\'' +
                ", sfr='" + sfr + '\'' +
                ", uvi='" + uvi + '\'' +
                ", rom='" + rom + '\'' +
                ", bmr='" + bmr + '\'' +
                ", bm='" + bm + '\'' +
                ", vwc='" + vwc + '\'' +
                ", age='" + age + '\'' +
                ", pp='" + pp + '\'' +
                ", number='" + number + '\'' +
                ", adc='" + adc + '\'' +
                ", mc='" + mc + '\'' +
                ", sbw='" + sbw + '\'' +
                ", wc='" + wc + '\'' +
                ", fm='" + fm + '\'' +
                ", ffm='" + ffm + '\'' +
                ", protein='" + protein + '\'' +
                '}';
    }
}
