/*
 * Checks the rules behind Home's result list without opening any activity. WeighResultBuilder
 * turns one BodyFatData into seventeen WeighResultData items, each with a level as its type and a
 * number that carries its unit. It also hands an upload request to a callback and keeps a body
 * type that the test reads back after the build. ResultFormatter maps body type codes, grades and
 * health tips stored in English to Chinese. The two scale-side calculators and the analysis
 * helpers are checked against worked numbers.
 */
package com.wellarix.bodyfatscale.module.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.entity.net.LastBodyFatDataBean;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.RequestData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.module.home.analysis.BodyFatCalculator;
import com.wellarix.bodyfatscale.module.home.analysis.HomeConstants;
import com.wellarix.bodyfatscale.module.home.analysis.ResultFormatter;
import com.wellarix.bodyfatscale.module.home.analysis.WeighResultBuilder;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

/** The rules Home's results rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * One builder serves every test; getBodyType is read after buildResults, so it reports what
     * the builder kept from the latest build.
     */
    private final WeighResultBuilder builder = WeighResultBuilder.getInstance();

    /** v: weight, bmi, bfr, rom, vwc, bm, bmr, uvi, pp, bodyAge; sex and age set as saveAndDisplay does. */
    private static BodyFatData data(int sex, int age, double... v) {
        BodyFatData d = new BodyFatData();
        d.setSex(sex);
        d.setAge(age);
        d.setWeight(v[0]);
        d.setBmi(v[1]);
        d.setBfr(v[2]);
        d.setRom(v[3]);
        d.setVwc(v[4]);
        d.setBm(v[5]);
        d.setBmr(v[6]);
        // uvi and bodyAge are int fields, so their doubles are cut to whole numbers; pass whole
        // values for them.
        d.setUvi((int) v[7]);
        d.setPp(v[8]);
        d.setBodyAge((int) v[9]);
        return d;
    }

    private List<WeighResultData> build(BodyFatData d, WeighResultBuilder.ResultCallback callback) {
        // Height is fixed at 175 and weight is the measured weight cut to an int. The "C8:FD" and
        // "u7" values come back as did and uid in the upload request.
        builder.setUserInfo(new User(1, d.getSex(), d.getAge(), 175, (int) d.getWeight(), 484), "C8:FD", "u7");
        return builder.buildResults(d, callback);
    }

    private int[] levels(BodyFatData d) {
        // A null callback captures no upload request; only each item's level is kept, in list
        // order.
        List<WeighResultData> results = build(d, null);
        int[] levels = new int[results.size()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = results.get(i).getType();
        }
        return levels;
    }

    @Test
    public void levelsFollowSexAgeAndWeightBands() {
        // The first two rows use the same 25-year-old male at 70 kg. Each value sits just under a
        // cut point and then at or over it (BMI 24.9 against 25, BMR 1749 against 1751, body age
        // 26 against 24), so moving any boundary flips an entry. The third row shows the bands for
        // a 40-year-old woman.
        assertArrayEquals(new int[]{0, 0, 1, 1, 1, 1, 1, 2, 0, 0, 1, 0, 1, 1, 1, 2, 0},
                levels(data(1, 25, 70, 24.9, 9.9, 39.9, 54.9, 2.7, 1749, 9, 15.9, 26)));
        assertArrayEquals(new int[]{2, 2, 2, 0, 0, 0, 0, 3, 0, 0, 2, 0, 0, 0, 0, 1, 0},
                levels(data(1, 25, 70, 25, 21, 40, 55, 2.8, 1751, 14, 16, 24)));
        assertArrayEquals(new int[]{3, 3, 2, 1, 1, 1, 1, 0, 0, 0, 2, 0, 1, 1, 1, 0, 0},
                levels(data(2, 40, 65, 30, 27, 29.9, 44.9, 2.3, 1385, 8, 13.9, 40)));
        // For the same woman, a body fat rate of 30 reaches level 3, where 27 gave level 2.
        assertEquals(3, levels(data(2, 40, 65, 22, 30, 35, 50, 2.5, 1500, 5, 15, 40))[2]);
    }

    @Test
    public void resultsCarryUnitsAndTheUploadCarriesBareValues() {
        // Adc and sfr are not among the shown items but must still reach the upload request.
        BodyFatData d = data(1, 25, 70, 22.8, 18.4, 45, 55, 3.0, 1700, 5, 17, 25);
        d.setAdc(480);
        d.setSfr(16.2);
        RequestData[] sent = new RequestData[1];
        List<WeighResultData> r = build(d, (request, results) -> sent[0] = request);
        assertEquals(17, r.size());
        assertEquals("体重", r.get(0).getName());
        // Derived items: 12.9 kg is 70 × 18.4% rounded, 57.1 kg is 70 − 12.9 and 11.9 kg is 70 ×
        // 17%. The 70.0 kg and 0.0 kg match calcExcessWeight(1, 175) and the zero gap from it.
        String[] shown = {"70.0kg", "22.8", "18.4%", "45.0%", "55.0%", "3.0kg", "1700.0", "5.0", "70.0kg", "0.0kg",
                "12.9kg", "57.1kg", "45.0%", "11.9kg", "17.0%", "25", "正常"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals("item " + i, shown[i], r.get(i).getNumber());
        }
        assertEquals("u7", sent[0].uid);
        assertEquals("C8:FD", sent[0].did);
        assertEquals(480, sent[0].adc);
        // The request carries bare strings with one decimal and no kg or % unit.
        assertEquals("70.0", sent[0].weight);
        assertEquals("18.4", sent[0].bfr);
        assertEquals("16.2", sent[0].sfr);
        assertEquals("25", sent[0].age);
        assertEquals("肌肉百分比", r.get(3).getName());

        // as at the next login: the uploaded values come back and are built again, unchanged
        List<WeighResultData> again = build(builder.toBodyFatData(new LastBodyFatDataBean().setWeight(sent[0].weight)
                .setRom(sent[0].rom)), null);
        // Index 12 repeats rom, so both the muscle percentage and the later item must read the
        // value restored from the bean.
        assertEquals("45.0%", again.get(3).getNumber());
        assertEquals("45.0%", again.get(12).getNumber());
    }

    @Test
    public void obesityNamesBodyTypesAndHealthTips() {
        // BMI cut points are 18.5, 25, 30, 35 and 40; the two highest bands share body type 4.
        double[] bmi = {18.4, 18.5, 25, 30, 35, 40};
        String[] name = {"偏瘦", "正常", "超重", "一级肥胖", "二级肥胖", "三级肥胖"};
        int[] type = {2, 3, 0, 1, 4, 4};
        for (int i = 0; i < bmi.length; i++) {
            assertEquals(name[i], build(data(1, 25, 70, bmi[i], 20, 45, 55, 3, 1700, 5, 17, 25), null).get(16).getNumber());
            assertEquals(type[i], builder.getBodyType());
        }
        // Expected tips are positions in the Chinese tip array. Sex 1 cases land on indexes 0, 5
        // and 10 and sex 2 cases on 7, 12 and 14, so the two sexes read different parts of the
        // array.
        String[] tips = AppUtils.getStringArray(R.array.array_health_tips_zh);
        assertEquals(tips[0], builder.getHealthTip(18.4, 9.9, 1, 25));
        assertEquals(tips[5], builder.getHealthTip(18.5, 10, 1, 29));
        assertEquals(tips[10], builder.getHealthTip(27, 22, 1, 30));
        assertEquals(tips[7], builder.getHealthTip(24.9, 30, 2, 25));
        assertEquals(tips[12], builder.getHealthTip(30, 18.9, 2, 30));
        assertEquals(tips[14], builder.getHealthTip(35, 24, 2, 29));
    }

    @Test
    public void bodyTypeCodesAndLocalisation() {
        // Each row is sex, body type, body fat text and expected code. The text may carry a % sign
        // and may be empty for body types 1 and 4. For a male of type 3, "25%" gives 0 while
        // "25.1%" gives 8.
        Object[][] cases = {
                {1, 3, "25.1%", 8}, {1, 2, "26", 8}, {1, 0, "30", 2}, {1, 1, "", 4}, {1, 4, "", 4}, {1, 3, "25%", 0},
                {1, 3, "18", 1}, {1, 3, "12", 5}, {1, 3, "9", 3}, {1, 2, "25", 7}, {1, 2, "12", 6},
                {2, 3, "30.1%", 8}, {2, 3, "30", 0}, {2, 3, "25", 1}, {2, 3, "19", 5}, {2, 3, "13", 3},
                {2, 2, "30", 7}, {2, 2, "19", 6}, {2, 0, "", 2}, {2, 4, "", 4}};
        for (Object[] c : cases) {
            assertEquals(java.util.Arrays.toString(c), c[3],
                    ResultFormatter.getBodyTypeCode((Integer) c[0], (Integer) c[1], (String) c[2]));
        }
        assertEquals("隐形肥胖型", ResultFormatter.getBodyTypeName(8));

        // Grade and tip are stored in English and shown in Chinese; an empty grade falls back to
        // INTEGRATION_DEFAULT.
        BodyFatStore.saveGrade("Silver");
        assertEquals("白银", ResultFormatter.getLocalizedIntegration());
        BodyFatStore.saveGrade("");
        assertEquals(HomeConstants.INTEGRATION_DEFAULT, ResultFormatter.getLocalizedIntegration());
        BodyFatStore.saveHealthTip(AppUtils.getStringArray(R.array.array_health_tips_en)[5]);
        assertEquals(AppUtils.getStringArray(R.array.array_health_tips_zh)[5], ResultFormatter.getLocalizedHealthTip());
        assertEquals("黄金", ResultFormatter.localizeString("Gold"));
        // Under the zh qualifier, localizeString returns "Gold" unchanged, while the default
        // configuration gave 黄金.
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals("Gold", ResultFormatter.localizeString("Gold"));
    }

    /** Protein is (0.8 of) what fat, water and bone (each in % of weight) leave; no locale changes the figures. */
    @Test
    public void bodyCompositionCalculators() {
        // This calculator reports protein as 0.8 of what remains, checked within 0.5.
        app.bodyfat.data.BodyFatData2 d = app.bodyfat.calc.BodyFatCalculator.calculate(1, 30, 70, 175, 500);
        assertEquals(0.8 * (100 - d.getBodyFatRate() - d.getMoisture() - d.getBoneMass() / 70 * 100), d.getProteinRate(), 0.5);
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, yet the BMI must still be 70 / 1.75² = 22.86,
        // rounded to 22.9. The default locale is restored in finally so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            com.wellarix.bodyfatscale.module.ble.bodyfat.BodyFatData2 b =
                    com.wellarix.bodyfatscale.module.ble.bodyfat.BodyFatCalculator.calculate(1, 30, 70, 175, 500);
            assertEquals(22.9, b.getBmi(), 0);
            assertEquals(100 - b.getBodyFatRate() - b.getMoistureRate() - b.getBoneMass() / 70 * 100, b.getProteinRate(), 0.3);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void analysisCalculator() {
        // Halves round up: 0.25 gives 0.3 rather than round-half-even's 0.2, and 0.15, whose
        // double lies just below 0.15, still gives 0.2.
        assertEquals(0.3, BodyFatCalculator.roundOneDecimal(0.25), 0);
        assertEquals(0.2, BodyFatCalculator.roundOneDecimal(0.15), 0);
        // 45% of 70 kg.
        assertEquals(31.5, BodyFatCalculator.calcPercentValue(70.0, 45.0), 0);
        // Standard weight by sex and height: a 175 cm male gives 70 and a 160 cm female 52.5,
        // while 104 cm and 107 cm give 0 rather than a negative weight.
        assertEquals(70, BodyFatCalculator.calcExcessWeight(1, 175), 0);
        assertEquals(0, BodyFatCalculator.calcExcessWeight(1, 104), 0);
        assertEquals(52.5, BodyFatCalculator.calcExcessWeight(2, 160), 0);
        assertEquals(0, BodyFatCalculator.calcExcessWeight(2, 107), 0);
        // The gap is weight minus standard weight: 75 − 70 = 5 and 50 − 52.5 = −2.5. When the
        // standard weight is 0, the gap is 0, not 75.
        assertEquals(5, BodyFatCalculator.calcIdealGap(75, 1, 175), 1e-9);
        assertEquals(-2.5, BodyFatCalculator.calcIdealGap(50, 2, 160), 1e-9);
        assertEquals(0, BodyFatCalculator.calcIdealGap(75, 2, 107), 0);
        // 18.4% of 70 is 12.88, shown as 12.9; lean mass is then 70 − 12.9 = 57.1.
        assertEquals(12.9, BodyFatCalculator.calcFatAmount(70, 18.4), 0);
        assertEquals(57.1, BodyFatCalculator.calcLeanMass(70, 18.4), 1e-9);
        assertEquals(11.9, BodyFatCalculator.calcFatRounded(70, 17), 0);
    }
}
