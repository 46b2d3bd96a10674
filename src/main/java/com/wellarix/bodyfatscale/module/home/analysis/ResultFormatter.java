/*
 * Turns stored weighing data and stored English result strings into display strings by looking
 * them up in paired resource arrays. An entry at index i of an _EN array maps to the entry at the
 * same index of its _ZH array. getWeighResults names each stored item after a column title and
 * localizes the obesity level held in the last item. The integration and health-tip getters each
 * map a single stored string. getBodyTypeCode turns sex, a 0–4 body type and a body-fat text into
 * a code from 0 to 8. The only state is the static resource arrays, filled once during class
 * initialization.
 */
package com.wellarix.bodyfatscale.module.home.analysis;

import android.text.TextUtils;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.util.List;

/**
 * 结果文本格式化工具
 * <p>
 * 负责将数据层的英文存储值转换为中文/默认显示值。
 * </p>
 */
public class ResultFormatter {

    /**
     * Lookups reuse the matching index, so each _EN/_ZH pair must be in the same order. Each _ZH
     * array must also have at least as many entries as its _EN partner; otherwise a match near the
     * end throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] HEALTH_TIPS_EN = AppUtils.getStringArray(R.array.array_health_tips_en);
    private static final String[] HEALTH_TIPS_ZH = AppUtils.getStringArray(R.array.array_health_tips_zh);
    private static final String[] INTEGRATION_EN = AppUtils.getStringArray(R.array.array_integration_en);
    private static final String[] INTEGRATION_ZH = AppUtils.getStringArray(R.array.array_integration_zh);
    private static final String[] COLUMNS = AppUtils.getStringArray(R.array.columns);
    private static final String[] BODY_TYPES = AppUtils.getStringArray(R.array.array_body_type);
    private static final String[] OBESITY_LEVELS_EN = AppUtils.getStringArray(R.array.array_obesity_levels_en);
    private static final String[] OBESITY_LEVELS_ZH = AppUtils.getStringArray(R.array.array_obesity_levels_zh);

    /**
     * 从 BodyFatStore 读取称重结果并本地化指标名称
     */
    public static List<WeighResultData> getWeighResults() {
        List<WeighResultData> result = BodyFatStore.loadWeighResults();
        // A null or empty list comes back as is. A longer list must not have more items than
        // COLUMNS, because item i takes COLUMNS[i] as its name.
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                result.get(i).setName(COLUMNS[i]);
            }
            localizeObesity(result);
        }
        return result;
    }

    /**
     * 将肥胖等级英文转为中文
     */
    private static void localizeObesity(List<WeighResultData> result) {
        for (int j = 0; j < OBESITY_LEVELS_EN.length; j++) {
            // Only the last list item is treated as the obesity level. Its number must be non-null
            // because equals is called on it, and a value with no match is left unchanged.
            if (result.get(result.size() - 1).getNumber().equals(OBESITY_LEVELS_EN[j])) {
                result.get(result.size() - 1).setNumber(OBESITY_LEVELS_ZH[j]);
                break;
            }
        }
    }

    /**
     * 获取中文综合评语
     */
    public static String getLocalizedIntegration() {
        String grade;
        // An empty or null stored grade is replaced by HomeConstants.INTEGRATION_DEFAULT before
        // the lookup, so the default is translated too if it is one of the English entries. A
        // grade with no match is returned untranslated.
        if (TextUtils.isEmpty(BodyFatStore.loadGrade())) {
            grade = HomeConstants.INTEGRATION_DEFAULT;
        } else {
            grade = BodyFatStore.loadGrade();
        }
        for (int i = 0; i < INTEGRATION_EN.length; i++) {
            if (INTEGRATION_EN[i].equals(grade)) {
                grade = INTEGRATION_ZH[i];
                break;
            }
        }
        return grade;
    }

    /**
     * 获取中文健康建议
     */
    public static String getLocalizedHealthTip() {
        String tip = BodyFatStore.loadHealthTip();
        for (int i = 0; i < HEALTH_TIPS_EN.length; i++) {
            // The comparison is made from the array side, so a null stored tip never matches and
            // null is returned.
            if (HEALTH_TIPS_EN[i].equals(tip)) {
                tip = HEALTH_TIPS_ZH[i];
                break;
            }
        }
        return tip;
    }

    /**
     * 系统语言非中文时，将包含英文描述的字符串替换为对应的评语文本
     */
    public static String localizeString(String originalStr) {
        // Only runs when the configured locale language is not "zh"; for Chinese locales the input
        // comes back unchanged.
        if (!AppUtils.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            for (int i = 0; i < INTEGRATION_EN.length; i++) {
                // Matching uses only the first two characters of each English entry, so every
                // entry needs at least two characters and originalStr must be non-null here. On
                // the first match the whole input is replaced by the Chinese entry at that index.
                if (originalStr.contains(INTEGRATION_EN[i].substring(0, 2))) {
                    originalStr = INTEGRATION_ZH[i];
                    break;
                }
            }
        }
        return originalStr;
    }

    /**
     * 根据性别、体型和体脂率计算体型码
     *
     * @param sex         性别：1=男, 其他=女
     * @param bodyType    体型索引：0=超重, 1=肥胖, 2=偏瘦, 3=标准型, 4=重度肥胖
     * @param bfrText     体脂率文本（可能带%）
     * @return 体型码 0~8
     */
    public static int getBodyTypeCode(int sex, int bodyType, String bfrText) {
        // Empty or unparseable text counts as 0 percent. For body types 3 and 2 this lands in the
        // lowest-fat codes, 3 and 6.
        float bfr = parsePercent(bfrText);
        // 男性
        if (sex == 1) {
            // Branch order matters: the over-25 test for types 2 and 3 runs first, so the later
            // standard-type ranges only see values up to 25. Example: sex 1, type 3 and "15%" give
            // 15, which skips the first four tests and falls in (12, 18], returning 1.
            if ((bodyType == 2 || bodyType == 3) && bfr > 25) {
                return 8;
            } else if (bodyType == 0) {
                return 2;
            } else if (bodyType == 1 || bodyType == 4) {
                return 4;
            } else if (bodyType == 3 && bfr > 18 && bfr <= 25) {
                return 0;
            } else if (bodyType == 3 && bfr > 12 && bfr <= 18) {
                return 1;
            } else if (bodyType == 3 && bfr > 9 && bfr <= 12) {
                return 5;
            } else if (bodyType == 3 && bfr <= 9) {
                return 3;
            } else if (bodyType == 2 && bfr > 12 && bfr <= 25) {
                return 7;
            } else if (bodyType == 2 && bfr <= 12) {
                return 6;
            } else {
                // Catches body types outside 0 to 4. It also catches a NaN percentage for types 2
                // and 3, because NaN fails every comparison.
                return 1;
            }
        } else {
            // 女性
            if ((bodyType == 2 || bodyType == 3) && bfr > 30) {
                return 8;
            } else if (bodyType == 0) {
                return 2;
            } else if (bodyType == 1 || bodyType == 4) {
                return 4;
            }
            // Female thresholds are higher: code 8 needs more than 30 instead of 25. The
            // standard-type bands are (25,30], (19,25], (13,19] and up to 13.
            if (bodyType == 3 && bfr > 25 && bfr <= 30) {
                return 0;
            } else if (bodyType == 3 && bfr > 19 && bfr <= 25) {
                return 1;
            } else if (bodyType == 3 && bfr > 13 && bfr <= 19) {
                return 5;
            } else if (bodyType == 3 && bfr <= 13) {
                return 3;
            } else if (bodyType == 2 && bfr > 19 && bfr <= 30) {
                return 7;
            } else if (bodyType == 2 && bfr <= 19) {
                return 6;
            } else {
                return 1;
            }
        }
    }

    /**
     * 获取体型中文名
     */
    public static String getBodyTypeName(int bodyType) {
        // bodyType indexes BODY_TYPES directly, so it must be within the array's range.
        return BODY_TYPES[bodyType];
    }

    /**
     * 解析百分比文本为 float
     */
    private static float parsePercent(String bfrText) {
        float bfr = 0f;
        if (!TextUtils.isEmpty(bfrText)) {
            if (bfrText.contains("%")) {
                bfrText = bfrText.replace("%", "");
            }
            try {
                // Every "%" is removed, so "18.5%" parses to 18.5. A NumberFormatException falls
                // back to 0, the same value used for null or empty text.
                bfr = Float.parseFloat(bfrText.replace("%", ""));
            } catch (NumberFormatException e) {
                bfr = 0f;
            }
        }
        return bfr;
    }
}
