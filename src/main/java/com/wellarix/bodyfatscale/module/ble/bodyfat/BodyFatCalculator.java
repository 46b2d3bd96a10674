/*
 * Turns a user's sex, age, weight, height and measured impedance into a set of body-composition
 * figures and returns them in a BodyFatData2. Input is range-checked first; then BMI is derived,
 * and each figure is computed from a sex-specific linear formula. Later figures reuse earlier ones
 * (BMI, bone mass, muscle mass, moisture, fat rate), so the order of the steps matters. Every
 * result is rounded to one decimal before it is stored, except physical age, which is rounded to a
 * whole number.
 */
package com.wellarix.bodyfatscale.module.ble.bodyfat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.NoSuchElementException;

public class BodyFatCalculator {

    /**
     * 计算人体各项数据
     *
     * @param sex    用户性别 1:男，2：女
     * @param age    年龄
     * @param weight 体重(kg)
     * @param height 身高(cm)
     * @param oh     电阻（阻抗）
     * @return 身体各项数据
     */
    public static BodyFatData2 calculate(int sex, int age, double weight, int height, int oh) {

        // Accepted ranges are age 0–120 inclusive, weight above 0 up to 220, height above 0 and
        // below 270, and impedance above 0 up to 1000. Keeping weight and impedance above zero
        // prevents division by zero in the muscle-mass formula. The range check runs before the
        // sex check, so bad ranges are reported first.
        if (!(age >= 0 && age <= 120 && weight > 0 && weight <= 220 && height > 0 && height < 270 && oh > 0 && oh <= 1000)){
            throw new NoSuchElementException("age >= 0 && age <= 120 && weight > 0 && weight <= 220 && height > 0 && height < 270 && adc > 0 && adc <= 1000");
        }
        if (sex != 1 && sex != 2) {
            throw new NoSuchElementException("Sex must be 1 or 2!");
        }


        BodyFatData2 bodyFatData = new BodyFatData2();

        // 身高 height(m)
        double height_m = height / 100.0;
        // 身体质量指数 BMI=体重/身高2
        double BMI = weight / Math.pow(height_m, 2);

        // 骨量 BM
        double BM = 0;

        switch (sex) {
            case 1:// 男
                // Bone mass depends on BMI, so BMI must be computed before it.
                BM = (0.032 * BMI + 2.8 * height_m - 0.012 * age - 0.00025 * oh - 2.5);
                break;
            case 2:// 女
                BM = (0.043 * BMI + 2.4 * height_m - 0.11 * age - 0.00025 * oh + 0.7);
                break;
        }

        // 肌肉量 ROM
        double ROM = 0;

        switch (sex) {
            case 1:// 男
                // Example: weight 70 kg, height 175 cm and impedance 500 give 1600/70 ≈ 22.86 plus
                // 2600·3.0625/500 ≈ 15.93 before the age term is applied.
                ROM = (1600 / weight + 2600 * Math.pow(height_m, 2) / oh - 0.15 * age + 10);
                break;
            case 2:// 女
                ROM = (1800 / weight + 2600 * Math.pow(height_m, 2) / oh - 0.16 * age);
                break;
        }

        // 水分率
        double moistureRate = 80 - 0.8 * BMI - 0.005 * oh;

        // 脂肪率 BFR
        double BFR = 0;

        switch (sex) {
            case 1:// 男
                // Example for a man aged 30 with BMI 22.857 and impedance 500: 13.714 + 3 − 0.15 −
                // 2 = 14.564, stored as 14.6.
                BFR = (0.6 * BMI + 0.006 * oh - 0.005 * age - 2);
                break;
            case 2:// 女
                BFR = (0.8 * BMI + 0.006 * oh - 0.01 * age);
                break;
        }

        // 皮下脂肪率
        double SFR = 0;
        switch (sex) {
            case 1:// 男
                // Needs both muscle mass and fat rate, so those two steps must come first.
                SFR = (weight / ROM * 0.692 * BFR);
                break;
            case 2:// 女
                SFR = (weight / ROM * 0.653 * BFR);
                break;
        }

        // 骨骼肌率
        double ROSM = 0;

        switch (sex) {
            case 1:// 男
                // Subtracts a share of the fat rate from the moisture rate computed above.
                ROSM = (moistureRate - 0.319 * BFR);
                break;
            case 2:// 女
                ROSM = (moistureRate - 0.288 * BFR);
                break;
        }

        // 蛋白率
        double PP = 100 - BFR - moistureRate - BM / weight * 100;

        // 内脏脂肪指数 UVI
        double UVI = 0;
        switch (sex) {
            case 1:// 男
                UVI = (0.22 * weight - 26 * height_m + 0.15 * age + 31.5);
                break;
            case 2:// 女
                UVI = (0.18 * weight - 15 * height_m + 0.063 * age + 18.5);
                break;
        }

        // 基础代谢率 BMR
        double BMR = 0;
        switch (sex) {
            case 1:// 男
                BMR = (13.7 * weight + 500 * height_m - 6.8 * age + 66);
                break;
            case 2:// 女
                BMR = (9.6 * weight + 185 * height_m - 4.7 * age + 655);
                break;
        }

        // 身体年龄 PA
        double PA = age * (1 + 0.003 * age * (BMI - 22));

        // 四舍五入取整
        DecimalFormat decimalFormat = new DecimalFormat("0");
        // The format rounds with its default HALF_EVEN mode, and the text is parsed back: 32.31
        // becomes "32", then 32.
        PA = Integer.parseInt(decimalFormat.format(PA));

        bodyFatData.setBmi(roundToOneDecimal(BMI));
        bodyFatData.setBoneMass(roundToOneDecimal(BM));
        bodyFatData.setMuscleMass(roundToOneDecimal(ROM));
        bodyFatData.setMoistureRate(roundToOneDecimal(moistureRate));
        bodyFatData.setBodyFatRate(roundToOneDecimal(BFR));
        bodyFatData.setSubcutaneousFatRate(roundToOneDecimal(SFR));
        bodyFatData.setSkeletalMuscleRate(roundToOneDecimal(ROSM));
        bodyFatData.setProteinRate(roundToOneDecimal(PP));
        bodyFatData.setVisceralFatIndex(roundToOneDecimal(UVI));
        bodyFatData.setBasalMetabolicRate(roundToOneDecimal(BMR));
        bodyFatData.setPhysicalAge((int) PA);

        return bodyFatData;
    }

    /**
     * Rounds to one decimal with HALF_EVEN; the text is written with '.' whatever the default
     * locale, so it parses back.
     */
    private static double roundToOneDecimal(double value) {
        // A new formatter is built on each call, so no formatter is shared between threads.
        // Example: 22.857 is formatted as "22.9" and parsed to 22.9.
        DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(format.format(value));
    }
}
