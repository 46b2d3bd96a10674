/*
 * Static helpers that turn a body weight and a fat or muscle percentage into values rounded to one
 * decimal, and a height and sex into a height-based excess figure and its gap from a fat value.
 */
package com.wellarix.bodyfatscale.module.home.analysis;

import java.math.BigDecimal;

/**
 * 〈体脂数据计算工具〉
 */
public class BodyFatCalculator {
	public static double roundOneDecimal(Double sourceValue) {
		// The Double is unboxed here, so a null argument throws NullPointerException.
		BigDecimal bigDecimal = BigDecimal.valueOf(sourceValue); 
		// Half-up rounding to one decimal on the double's shortest decimal form, so 0.15 gives 0.2.
		double value = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue(); 
		return value;
	}
	
	
	public static double calcPercentValue(Double bodyTotal, Double sourceVaule) {
		// Example: 60.0 and 25.0 give 60 * 25 / 100 = 15.0.
		return roundOneDecimal(bodyTotal * sourceVaule / 100);
	}
	
	// 肌肉百分比：肌肉率本身已是百分比
	public static double calcMusclePercent(double bodyTotal, double muscleRate) {
		return roundOneDecimal(muscleRate);
	}
	
	// 超标体重
	public static double calcExcessWeight(int sex, int height) {
		// Sex 1 subtracts 105 from heights of 105 and up; any other sex subtracts 107.5 from
		// heights of 107.5 and up. Example: 170 gives 65.0 for sex 1 and 62.5 otherwise, while
		// shorter heights give 0.0.
		double excessWeight = 0.0;
		if (sex == 1) {
			if (height >= 105) {
				excessWeight = height - 105;
			}
		} else {
			if (height >= 107.5) {
				excessWeight = (height - 105) - 2.5 ;
			}
		}

		return excessWeight;
	}
	
	//理想体脂间距
	public static double calcIdealGap(double fatBalance, int sex, int height) {
		// Same thresholds as calcExcessWeight; the gap is fatBalance minus that figure, and below
		// the threshold it stays 0.0 whatever fatBalance is. Example: sex 1, height 170,
		// fatBalance 70 gives 5.0.
		double gap = 0.0;
		if (sex == 1) {
			if (height >= 105) {
				double increment = height - 105 ;
				BigDecimal excessWeight = new BigDecimal(increment);
				BigDecimal balance = new BigDecimal(fatBalance);
				gap = balance.subtract(excessWeight).doubleValue() ;
			}
		} else {
			if (height >= 107.5) {
				BigDecimal excessWeight = new BigDecimal((height - 105) - 2.5);
				BigDecimal balance = new BigDecimal(fatBalance);
				gap = balance.subtract(excessWeight).doubleValue() ;
			}
		}
		return gap;
	}
	
	//脂肪数量
	public static double calcFatAmount(double totalBody, double fatBalance) {
		return roundOneDecimal((totalBody * fatBalance) / 100);
	}
	
	//非脂肪数量
	public static double calcLeanMass(double bodyTotal, double fatBalance) {
		Double fatAmount = calcFatAmount(bodyTotal, fatBalance);
		// Subtracts the already rounded fat mass without rounding again, e.g. 60.0 and 22.5 give
		// 60 - 13.5 = 46.5.
		return bodyTotal - fatAmount;
	}
	
	public static double calcFatRounded(double bodyTotal, double fatBalance) {
		// Same formula and rounding as calcFatAmount.
		return roundOneDecimal((bodyTotal * fatBalance) / 100);
	}
}
