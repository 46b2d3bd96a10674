/*
 * A plain holder for one set of body-composition results. It has ten double figures and an integer
 * physical age. BodyFatCalculator creates it with the empty constructor and fills each field
 * through a setter, after rounding the values to one decimal. The getters only return the stored
 * values and do no conversion or checking.
 */
package com.wellarix.bodyfatscale.module.ble.bodyfat;

public class BodyFatData2 {

    private double boneMass;// 骨量(BM)
    private double muscleMass;// 肌肉量(ROM)
    /**
     * Stored in kg/m², as derived from weight divided by height in metres squared.
     */
    private double bmi;// 身体质量指数(BMI)
    /**
     * Stored as the remainder of 100 after fat, moisture and bone share are removed, so it can be
     * negative when the others add up to more than 100.
     */
    private double proteinRate; // 蛋白率
    private double moistureRate;// 水分率(MOI)
    private double bodyFatRate; // 脂肪率(BFR)
    /**
     * Derived by scaling the fat rate by the ratio of weight to muscle mass.
     */
    private double subcutaneousFatRate;// 皮下脂肪率
    private double skeletalMuscleRate;// 骨骼肌率(ROSM)
    private double visceralFatIndex;// 内脏脂肪指数(UVI)
    private double basalMetabolicRate;// 基础代谢率(BMR)
    /**
     * Kept as an int because the calculator rounds it to a whole number before storing it.
     */
    private int physicalAge;// 身体年龄(PA)

    /**
     * Leaves every figure at zero until the setters are called.
     */
    public BodyFatData2() {
    }

    /**
     * The ten doubles are positional, so callers must pass them in exactly this order; a swapped
     * pair would compile without error.
     */
    public BodyFatData2(double boneMass, double muscleMass, double bmi, double proteinRate, double moistureRate, double bodyFatRate, double subcutaneousFatRate, double skeletalMuscleRate, double visceralFatIndex, double basalMetabolicRate, int physicalAge) {
        this.boneMass = boneMass;
        this.muscleMass = muscleMass;
        this.bmi = bmi;
        this.proteinRate = proteinRate;
        this.moistureRate = moistureRate;
        this.bodyFatRate = bodyFatRate;
        this.subcutaneousFatRate = subcutaneousFatRate;
        this.skeletalMuscleRate = skeletalMuscleRate;
        this.visceralFatIndex = visceralFatIndex;
        this.basalMetabolicRate = basalMetabolicRate;
        this.physicalAge = physicalAge;
    }

    public double getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(double boneMass) {
        this.boneMass = boneMass;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getProteinRate() {
        return proteinRate;
    }

    public void setProteinRate(double proteinRate) {
        this.proteinRate = proteinRate;
    }

    public double getMoistureRate() {
        return moistureRate;
    }

    public void setMoistureRate(double moistureRate) {
        this.moistureRate = moistureRate;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public void setBodyFatRate(double bodyFatRate) {
        this.bodyFatRate = bodyFatRate;
    }

    public double getSubcutaneousFatRate() {
        return subcutaneousFatRate;
    }

    public void setSubcutaneousFatRate(double subcutaneousFatRate) {
        this.subcutaneousFatRate = subcutaneousFatRate;
    }

    public double getSkeletalMuscleRate() {
        return skeletalMuscleRate;
    }

    public void setSkeletalMuscleRate(double skeletalMuscleRate) {
        this.skeletalMuscleRate = skeletalMuscleRate;
    }

    public double getVisceralFatIndex() {
        return visceralFatIndex;
    }

    public void setVisceralFatIndex(double visceralFatIndex) {
        this.visceralFatIndex = visceralFatIndex;
    }

    public double getBasalMetabolicRate() {
        return basalMetabolicRate;
    }

    public void setBasalMetabolicRate(double basalMetabolicRate) {
        this.basalMetabolicRate = basalMetabolicRate;
    }

    public int getPhysicalAge() {
        return physicalAge;
    }

    public void setPhysicalAge(int physicalAge) {
        this.physicalAge = physicalAge;
    }

    @Override
    public String toString() {
        // Builds a one-line text of every field in declaration order, each with its Chinese label
        // and abbreviation.
        return "BodyFatData{" +
                "骨量(BM)=" + boneMass +
                ", 肌肉量(ROM)=" + muscleMass +
                ", 身体质量指数(BMI)=" + bmi +
                ", 蛋白率(PP)=" + proteinRate +
                ", 水分率(MOI)=" + moistureRate +
                ", 脂肪率(BFR)=" + bodyFatRate +
                ", 皮下脂肪率(SFR)=" + subcutaneousFatRate +
                ", 骨骼肌率(ROSM)=" + skeletalMuscleRate +
                ", 内脏脂肪指数(UVI)=" + visceralFatIndex +
                ", 基础代谢率(BMR)=" + basalMetabolicRate +
                ", 身体年龄(PA)=" + physicalAge +
                '}';
    }
}
