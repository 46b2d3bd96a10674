/*
 * Holds the eleven results of one body composition calculation as a mutable bean: eight doubles
 * for rates and measures, and three ints for visceral fat index, basal metabolic rate and physical
 * age. BodyFatCalculator creates it with the no-argument constructor and fills each field by
 * setter after rounding; the full constructor takes the same values in field order. Nothing here
 * checks ranges, so any value set is kept as given.
 */
package app.bodyfat.data;

public class BodyFatData2 {
    /**
     * Bone mass is in the unit of the weight it came from, unlike the percentage rates below.
     */
    private double boneMass; // 骨量
    private double muscleRate; //肌肉率
    private double bmi; //身体质量指数
    private double proteinRate; //蛋白率
    private double moisture; //水分
    private double bodyFatRate; //体脂率
    private double subcutaneousFatRate; //皮下脂肪率
    private double boneMuscleRate; //骨骼肌率
    /**
     * The int fields receive values the calculator has already rounded and clamped, e.g. the index
     * to 1–20, or 0 under age 15.
     */
    private int visceralFatIndex; //内脏脂肪指数
    private int basalMetabolicRate; //基础代谢率
    private int physicalAge; //身体年龄

    /**
     * Leaves every field at zero, the same value the calculator's formulas give below their age
     * thresholds, so a zero alone does not show whether a field was set.
     */
    public BodyFatData2() {

    }

    /**
     * Arguments follow field declaration order, not the order toString prints.
     */
    public BodyFatData2(double boneMass, double muscleRate, double bmi, double proteinRate, double moisture, double bodyFatRate, double subcutaneousFatRate, double boneMuscleRate, int visceralFatIndex, int basalMetabolicRate, int physicalAge) {
        this.boneMass = boneMass;
        this.muscleRate = muscleRate;
        this.bmi = bmi;
        this.proteinRate = proteinRate;
        this.moisture = moisture;
        this.bodyFatRate = bodyFatRate;
        this.subcutaneousFatRate = subcutaneousFatRate;
        this.boneMuscleRate = boneMuscleRate;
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

    public double getMuscleRate() {
        return muscleRate;
    }

    public void setMuscleRate(double muscleRate) {
        this.muscleRate = muscleRate;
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

    public double getMoisture() {
        return moisture;
    }

    public void setMoisture(double moisture) {
        this.moisture = moisture;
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

    public double getBoneMuscleRate() {
        return boneMuscleRate;
    }

    public void setBoneMuscleRate(double boneMuscleRate) {
        this.boneMuscleRate = boneMuscleRate;
    }

    public int getVisceralFatIndex() {
        return visceralFatIndex;
    }

    public void setVisceralFatIndex(int visceralFatIndex) {
        this.visceralFatIndex = visceralFatIndex;
    }

    public int getBasalMetabolicRate() {
        return basalMetabolicRate;
    }

    public void setBasalMetabolicRate(int basalMetabolicRate) {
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
        // Each label pairs a short code with the field's Chinese name; fields print with BMI first
        // and skeletal muscle last, an order unlike their declarations.
        return new StringBuffer()
                .append("BodyFatData [BMI=").append(bmi)
                .append(", BFR(体脂率)=").append(bodyFatRate)
                .append(", SFR(皮下脂肪率)=").append(subcutaneousFatRate)
                .append(", UVI(内脏脂肪指数)=").append(visceralFatIndex)
                .append(", ROM(肌肉率)=").append(muscleRate)
                .append(", BMR(基础代谢率)=").append(basalMetabolicRate)
                .append(", BM(骨量)=").append(boneMass)
                .append(", MOI(水含量)=").append(moisture)
                .append(", PA(身体年龄)=").append(physicalAge)
                .append(", PP(蛋白率)=").append(proteinRate)
                .append(", ROSM(骨骼肌率)=").append(boneMuscleRate)
                .append("]")
                .toString();
    }
}
