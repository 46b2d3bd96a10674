/*
 * Turns one scale reading (sex code, age, weight, height in centimetres, impedance) into a filled
 * BodyFatData2 through calculate, the only public method. It rejects out-of-range input, converts
 * height to metres and derives a truncated BMI, then runs the private formulas. Several formulas
 * take earlier results, so BMI must come before moisture and fat rate, and fat rate, moisture and
 * bone mass must come before protein. Most formulas return zero below an age threshold of 10 or 15
 * and clamp their result otherwise. Results are cut or rounded only when stored, so later formulas
 * see unrounded values.
 */
package app.bodyfat.calc;

import app.bodyfat.data.BodyFatData2;
import java.math.BigDecimal;
import java.util.NoSuchElementException;

/**
 * 体脂等身体状况计算器
 */
public class BodyFatCalculator {
    /**
     * Sex codes accepted by calculate; any other value is rejected before a formula runs, so every
     * switch below only ever meets these two.
     */
    private static final int MALE = 1; // 男性
    private static final int FEMALE = 2; // 女性

    /**
     *
     * @param sex 性别， 男 1 女 2
     * @param age 年龄
     * @param weight 体重
     * @param height 身高
     * @param impedance 阻抗
     * @return 体脂数据
     */
    public static BodyFatData2 calculate(int sex, int age, double weight, int height, int impedance) {
        // The negated weight checks also reject NaN, since every comparison with NaN is false; a
        // failure throws instead of returning partial data.
        if (age < 0 || age > 120 || !(weight > 0) || !(weight <= 220) || height <= 0 || height >= 270 || impedance <= 0 || impedance > 1000) {
            throw new NoSuchElementException("age >= 0 && age <= 120 && weight > 0 && weight <= 220 && height > 0 && height < 270 && adc > 0 && adc <= 1000");
        }
        if (sex != MALE && sex != FEMALE) {
            throw new NoSuchElementException("Sex must be 1 or 2!");
        }

        BodyFatData2 bodyFatData = new BodyFatData2();
        // Height arrives in centimetres but every formula works in metres, e.g. 175 becomes 1.75.
        double heightMetre = toRatio(height);
        // BMI is truncated inside calculateBmi, so moisture and body fat see the truncated value:
        // 70 kg at 1.75 m gives 22.857..., used as 22.8.
        double bmi = calculateBmi(weight, heightMetre);
        double boneMass = calculateBoneMass(sex, bmi, heightMetre, age, impedance, weight);
        double muscleRate = calculateMuscleRate(sex, weight, heightMetre, age, impedance);
        // 水分
        double moisture = calculateMoisture(sex, bmi, impedance, age);
        // 体脂率
        double bodyFatRate = calculateBodyFatRate(sex, bmi, impedance, age);
        // 皮下脂肪
        double subcutaneousFatRate = calculateSubcutaneousFatRate(sex, age, bodyFatRate);
        // Scaled from the already clamped moisture, so it is zero whenever moisture is, that is
        // under age 15.
        double boneMuscleRate = calculateBoneMuscleRate(age, sex, moisture, bodyFatRate);
        // 蛋白率
        double proteinRate = calculateProteinRate(bodyFatRate, moisture, boneMass, weight, age, sex);
        // 内脏脂肪
        int visceralFatIndex = calculateVisceralFatIndex(sex, weight, heightMetre, age, impedance);
        // 基础代谢
        double basalMetabolicRate = calculateBasalMetabolicRate(sex, weight, heightMetre, age, impedance);
        // 身体年龄
        int physicalAge = calculatePhysicalAge(age, bmi, sex);

        // Stored without further truncation because calculateBmi already cut it to one decimal.
        bodyFatData.setBmi(bmi);
        bodyFatData.setBoneMass(truncateToOneDecimal(boneMass));
        bodyFatData.setMuscleRate(truncateToOneDecimal(muscleRate));
        bodyFatData.setMoisture(truncateToOneDecimal(moisture));
        // Body fat is the only rate rounded half up instead of truncated; subcutaneous fat and
        // protein were already computed from the unrounded value.
        bodyFatData.setBodyFatRate(roundToOneDecimal(bodyFatRate));
        bodyFatData.setSubcutaneousFatRate(truncateToOneDecimal(subcutaneousFatRate));
        bodyFatData.setBoneMuscleRate(truncateToOneDecimal(boneMuscleRate));
        bodyFatData.setProteinRate(truncateToOneDecimal(proteinRate));
        bodyFatData.setVisceralFatIndex(visceralFatIndex);
        // Rounded to a whole number because the result field is an int.
        bodyFatData.setBasalMetabolicRate(roundToInt(basalMetabolicRate));
        bodyFatData.setPhysicalAge(physicalAge);

        return bodyFatData;
    }

    private static double toRatio(int height) {
        // Divides by a double so the int height is not integer-divided, which would turn 175 into
        // 1.
        return height / 100.00;
    }

    private static double calculateBmi(double weight, double doubleHeight) {
        // Weight over height squared, with height in metres as produced by toRatio.
        return truncateToOneDecimal(weight / (Math.pow(doubleHeight, 2)));
    }

    // 骨量
    private static double calculateBoneMass(int sex, double bmi, double doubleHeight, int age, int impedance, double weight) {
        // Returns 0 under age 10; only the male formula changes for ages 10 to 14, gaining an age
        // term. The result is then held between 2% and 15% of body weight, e.g. 1.4 to 10.5 kg at
        // 70 kg.
        double boneMass = 0.0d;
        if(age >= 10) {
            if (age < 15) {
                switch (sex) {
                    case MALE:
                        boneMass = 0.015d * weight + (2.0d - 0.00055d * impedance) * doubleHeight + 0.035d * age - 1.79d;
                    break;
                    case FEMALE:
                        boneMass = 2.2E-5d * impedance * weight + (4.99d - 0.00284d * impedance) * doubleHeight + 0.0012d * impedance - 4.45d;
                    break;
                }
            }else {
                switch (sex) {
                    case MALE:
                        boneMass = 0.015d * weight + (2.0d - 0.00055d * impedance) * doubleHeight - 1.15d;
                    break;
                    case FEMALE:
                        boneMass = 2.2E-5d * impedance * weight + (4.99d - 0.00284d * impedance) * doubleHeight + 0.0012d * impedance - 4.45d;
                    break;
                }
            }
            if(boneMass < (0.02 * weight)){
                boneMass = 0.02 * weight;
            }
            else if(boneMass > (0.15 * weight)){
                boneMass = 0.15 * weight;
            }
        }
        return boneMass;
    }

    // 肌肉
    private static double calculateMuscleRate(int sex, double weight, double doubleHeight, int age, int impedance){
        // Zero under age 10; ages 10 to 15 use the younger formulas, a cut-off of 16 rather than
        // the 15 used elsewhere, and the result is clamped to 15–75.
        double muscleRate = 0.0d;
        if(age >= 10){
            if(age < 16){
                switch(sex){
                    case MALE :
                        muscleRate = (0.0001262 * impedance + 0.2196) * weight + (49.64 - 0.031 * impedance) * doubleHeight + 0.018 * impedance + 0.52 * age - 46.5;
                    break;
                    case FEMALE :
                        muscleRate = (0.0001555 * impedance + 0.0448) * weight + (55.76 - 0.032 * impedance) * doubleHeight + 0.0225 * impedance - 44.41;
                    break;
                }
            }else{
                switch(sex){
                    case MALE :
                        muscleRate = (0.0001262 * impedance + 0.2196) * weight + (49.64 - 0.031 * impedance) * doubleHeight + 0.018 * impedance - 36.12;
                    break;
                    case FEMALE :
                        muscleRate = (0.0001555 * impedance + 0.0448) * weight + (55.76 - 0.032 * impedance) * doubleHeight + 0.026 * impedance - 45.51;
                    break;
                }
            }
            if(muscleRate > 75){
                muscleRate = 75;
            }
            else if(muscleRate < 15){
                muscleRate = (15);
            }
        }
        return muscleRate;
    }

    // 水分
    private static double calculateMoisture(int sex, double bmi, int impedance, int age){
        // Zero under age 15, otherwise clamped to 20–70; the bmi passed in is the truncated one.
        double moisture = 0.0d;
        if(age >= 15){
            switch(sex){
                case MALE :
                    moisture = (1000000.0 / ((2.688 * impedance - 78.28) * bmi)) - 10058.0 / impedance - 0.05 * age + 47.1;
                break;
                case FEMALE :
                    moisture = (1000000.0 / ((2.467 * impedance - 75.37) * bmi)) - 14215.0 / impedance - 0.034 * age + 43.2;
                break;
            }

            if(moisture < 20){
                moisture = (20);
            }
            else if(moisture > 70){
                moisture = (70);
            }
        }
        return moisture;
    }

    // 体脂率
    private static double calculateBodyFatRate(int sex, double bmi, int impedance, int age){
        // Zero under age 10; ages 10 to 14 carry a larger negative age term, from 15 a small
        // positive one, and the result is clamped to 5–50.
        double bodyFatRate = 0.0d;
        if(age >= 10){
            if( age < 15){
                switch(sex){
                    case MALE :
                        bodyFatRate = (-1000000.0 / ((1.966 * impedance - 58.46) * bmi)) + 13176.0 / impedance - 1.8 * age + 67.04;
                    break;
                    case FEMALE :
                        bodyFatRate = (-1000000.0 / ((1.803 * impedance - 45.22) * bmi)) + 18911.0 / impedance - 0.485 * age + 49.1;
                    break;
                }
            }
            else {
                switch(sex){
                    case MALE :
                        bodyFatRate = (-1000000.0 / ((1.966 * impedance - 58.46) * bmi)) + 13176.0 / impedance + 0.067 * age + 36.79;
                    break;
                    case FEMALE :
                        bodyFatRate = (-1000000.0 / ((1.803 * impedance - 45.22) * bmi)) + 18911.0 / impedance + 0.046 * age + 41.5;
                    break;
                }
            }
            if(bodyFatRate > 50){
                bodyFatRate = 50.0d;
            }
            else if(bodyFatRate < 5){
                bodyFatRate = 5.0d;
            }
        }

        return bodyFatRate;
    }

    // 皮下脂肪
    private static double calculateSubcutaneousFatRate(int sex, int age, double bodyFatRate){
        // From age 15 a fixed share of the unrounded body fat rate, e.g. a male at 20.0 gets
        // 17.96, stored as 17.9.
        double rate = 0.0d;

        if(age >= 15){
            switch(sex){
                case MALE:
                    rate = 0.898 * bodyFatRate;
                    break;
                case FEMALE:
                    rate = 0.876 * bodyFatRate + 1.66;
                    break;
            }
        }
        return rate;
    }

    // 骨骼肌率
    private static double calculateBoneMuscleRate(int age, int sex, double moisture, double bodyfatRate){
        // From age 15 a fixed share of moisture, e.g. a male at 55 gets 49.225, stored as 49.2.
        double  rate = 0.0d;

        if(age >= 15){
            switch(sex){
                case MALE:
                    rate = 0.895 * moisture;
                    break;
                case FEMALE:
                    rate = 0.857 * moisture - 0.36;
                    break;
            }
        }

        return rate;
    }

    // 蛋白率
    private static double calculateProteinRate(double bodyFatRate, double moisture, double boneMass, double weight, int age, int sex){
        // Zero under 15; otherwise a share of what remains after fat, water and bone, clamped to
        // 10–50. Male with fat 20, moisture 55 and 3 kg of bone in 70 kg (4.29%): 0.8 × 20.71 ≈
        // 16.57.
        double rate = 0.0d;
        if(age < 15){
            rate = 0.0D;
        }
        else{
            switch(sex){
                case MALE:
                    // Bone mass enters as a percentage of weight, like the other rates.
                    rate = 0.8 * (100 - bodyFatRate - moisture - boneMass / weight * 100);
                    break;
                case FEMALE:
                    rate = 0.75 * (100 - bodyFatRate - moisture - boneMass / weight * 100);
                    break;
            }

            if(rate < 10.0){
                rate = 10.0;
            }
            else if(rate > 50.0){
                rate = 50.0;
            }
        }

        return rate;
    }

    // 内脏脂肪
    private static int calculateVisceralFatIndex(int sex, double weight, double doubleHeight, int age, int impedance){
        // estRate holds the raw estimate and rate the rounded, clamped index. Male, 70 kg, 1.75 m,
        // 40 years, impedance 500 gives 8.455, index 8; under 15 the result is 0 and skips the
        // 1–20 clamp.
        double estRate = 0.0d;
        int rate;

        if(age < 15){
            rate = 0;
        }
        else{
            switch(sex){
                case MALE:
                    estRate = 0.224 * weight - 25.58 * doubleHeight + 0.151 * age + 0.005* impedance + 29;
                    break;
                case FEMALE:
                    estRate = 0.183 * weight - 15.34 * doubleHeight + 0.063 * age + 0.005* impedance + 14.2;
                    break;
            }

            rate = roundToInt(estRate);

            if(rate < 1){
                rate = 1;
            }
            else if(rate > 20){
                rate = 20;
            }
        }

        return rate;
    }

    // 基础代谢
    private static double calculateBasalMetabolicRate(int sex, double weight, double doubleHeight, int age, int impedance){
        // Zero under 15; that check also keeps age away from zero in the 3088/age and 3105/age
        // terms.
        double  rate = 0.0d;

        if(age >= 15){
            switch(sex){
                case MALE:
                    rate = (9.937 + 0.0015* impedance) * weight + (1350 - 0.88 * impedance) * doubleHeight + 3088.0/age + 0.748* impedance - 1263;
                    break;
                case FEMALE:
                    rate = (0.00307* impedance + 7.194) * weight + (1459 - 0.989 * impedance) * doubleHeight + 3105.0/age + 0.923* impedance - 1386;
                    break;
            }
        }

        return rate;
    }

    // 身体年龄，未满 18 岁时返回实际年龄
    private static int calculatePhysicalAge(int age, double bmi, int sex){
        double ret = 0.0d;
        // Starts at the real age so it is returned unchanged below 18.
        int rate = age;

        // Scales age by the distance of BMI from 22 (male) or 21.2 (female), 4% per unit below and
        // 2% above, e.g. male 40 at BMI 25 gives 42.4.
        if(age >= 18){
            switch(sex){
                case MALE:
                    if(bmi < 22){
                        ret = age * (1 + 0.04 * (bmi - 22));
                    }
                    else{
                        ret = age * (1 + 0.02 * (bmi - 22));
                    }
                    break;
                case FEMALE:
                    if(bmi < 21.2){
                        ret = age * (1 + 0.04 * (bmi - 21.2));
                    }
                    else{
                        ret = age * (1 + 0.02 * (bmi - 21.2));
                    }
                    break;
            }

            // Held within ten years of the real age; the clamped values are already whole, so only
            // the middle case rounds.
            if(ret < age - 10){
                rate = age - 10;
            }
            else if(ret > age + 10){
                rate = age + 10;
            }
            else{
                rate = roundToInt(ret);
            }
        }

        return rate;
    }

    /**
     * 保留一位小数，自动截取，会丢失数据
     */
    private static double truncateToOneDecimal(double value) {
        // ROUND_DOWN cuts toward zero, so 22.857 becomes 22.8 and -1.27 becomes -1.2.
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * 四舍五入，保留一位小数
     */
    private static double roundToOneDecimal(double value) {
        // Ties go away from zero, e.g. 20.25 becomes 20.3.
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static int roundToInt(double value) {
        // Half up to a whole number, e.g. 8.5 becomes 9 and 8.455 becomes 8.
        return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }
}
