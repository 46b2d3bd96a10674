/*
 * Turns one weighing record plus the user set by setUserInfo into display rows and a RequestData
 * upload object. buildResults gets 17 metric slots from formatResultValues and 17 matching levels
 * from computeLevels. It then pairs slot i with columnNames[i] and copies the unit-free value into
 * the matching RequestData field. The one shared instance holds mutable state: user and ids, which
 * must be set before buildResults, and bodyTypeIndex, which formatting overwrites and getBodyType
 * reads. getHealthTip, toBodyFatData and loadIntegralInfo do not use that state.
 */
package com.wellarix.bodyfatscale.module.home.analysis;

import android.text.TextUtils;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.subscriber.ProgressSubscriber;
import com.wellarix.bodyfatscale.entity.net.IntegralInfoBean;
import com.wellarix.bodyfatscale.entity.net.LastBodyFatDataBean;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.RequestData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.DateUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 称重结果构建器
 * <p>
 * 单例模式，负责将原始体脂数据转换为展示层所需的结果列表和网络请求数据。
 * 封装了所有体脂指标的格式化、百分比计算、等级判定和健康建议逻辑。
 * </p>
 */
public class WeighResultBuilder {

    // ==================== 单例 ====================

    private static final WeighResultBuilder INSTANCE = new WeighResultBuilder();

    /**
     * 获取单例实例
     *
     * @return WeighResultBuilder 单例
     */
    public static WeighResultBuilder getInstance() {
        // Every caller gets the same object, so user info and bodyTypeIndex are shared among them.
        return INSTANCE;
    }

    /**
     * This runs during static initialization, before the static TIP constants below are assigned,
     * so the constructor and instance initializers must not read those constants.
     */
    private WeighResultBuilder() {
    }

    // ==================== 常量 ====================

    /** 健康建议文本（中文） */
    private static final String[] HEALTH_TIPS = AppUtils.getStringArray(R.array.array_health_tips_zh);
    /**
     * HEALTH_TIPS needs at least 16 entries. With fewer, class initialization fails with an
     * ArrayIndexOutOfBoundsException and the class cannot be used.
     */
    private static final String TIP_1 = HEALTH_TIPS[0];
    private static final String TIP_2 = HEALTH_TIPS[1];
    private static final String TIP_3 = HEALTH_TIPS[2];
    private static final String TIP_4 = HEALTH_TIPS[3];
    private static final String TIP_5 = HEALTH_TIPS[4];
    private static final String TIP_6 = HEALTH_TIPS[5];
    private static final String TIP_7 = HEALTH_TIPS[6];
    private static final String TIP_8 = HEALTH_TIPS[7];
    private static final String TIP_9 = HEALTH_TIPS[8];
    private static final String TIP_10 = HEALTH_TIPS[9];
    private static final String TIP_11 = HEALTH_TIPS[10];
    private static final String TIP_12 = HEALTH_TIPS[11];
    private static final String TIP_13 = HEALTH_TIPS[12];
    private static final String TIP_14 = HEALTH_TIPS[13];
    private static final String TIP_15 = HEALTH_TIPS[14];
    private static final String TIP_16 = HEALTH_TIPS[15];

    /**
     * One display row is built per column name, and row i reads slot i of the 17-entry value and
     * level arrays, so this array may hold at most 17 entries.
     */
    private String[] columnNames = AppUtils.getStringArray(R.array.columns);
    /**
     * Only the last entry is used, as the placeholder value in createEmptyResults.
     */
    private String[] defaultBodyFatData = AppUtils.getStringArray(R.array.default_body_fat_data);

    /** 默认体型索引（标准型） */
    private int bodyTypeIndex = 3;
    
    /** 肥胖等级中文名称数组 */
    private String[] obesityLevelsZh = AppUtils.getStringArray(R.array.array_obesity_levels_zh);

    // ==================== 字段 ====================

    /** 当前用户信息 */
    private User user;
    /**
     * Copied into every RequestData as did and uid; both are null until setUserInfo runs.
     */
    private String deviceId;
    private String userId;

    // ==================== 公开方法 ====================

    /**
     * 设置用户信息（用于网络请求）
     *
     * @param user     当前用户
     * @param deviceId 设备ID
     * @param userId   用户ID
     */
    public void setUserInfo(User user, String deviceId, String userId) {
        // The values are only stored here. buildResults reads user's sex, height and age, so
        // calling it before this method throws NullPointerException.
        this.user = user;
        this.deviceId = deviceId;
        this.userId = userId;
    }

    /**
     * 创建空结果列表（占位数据，等级为 0）
     *
     * @return 空结果列表
     */
    public List<WeighResultData> createEmptyResults() {
        List<WeighResultData> results = new ArrayList<>();
        for (int i = 0; i < columnNames.length; i++) {
            // Each placeholder row gets the last default value, TYPE_NORMAL and the column name.
            // Rows follow the same column order that buildResults uses.
            results.add(new WeighResultData(
                    defaultBodyFatData[defaultBodyFatData.length - 1],
                    WeighResultData.TYPE_NORMAL,
                    columnNames[i]));
        }
        return results;
    }

    /**
     * 根据原始体脂数据构建展示结果列表
     * <p>
     * 每个指标包含：名称、显示值、等级（0-3）
     * </p>
     *
     * @param data     体脂数据
     * @param callback 构建完成后的回调（可为 null）
     * @return 结果列表（所有指标都已计算完毕）
     */
    public List<WeighResultData> buildResults(BodyFatData data, ResultCallback callback) {
        // formatResultValues runs before the loop and, as a side effect, sets bodyTypeIndex from
        // the BMI. getBodyType therefore reflects this record only after this call.
        List<WeighResultData> results = new ArrayList<>();

        // 格式化展示值
        String[] formattedValues = formatResultValues(data, user.getSex(), user.getHeight());
        // 计算每个指标的等级
        int[] levels = computeLevels(data, user.getSex(), user.getAge());

        // 构建网络请求数据
        RequestData requestData = new RequestData();
        // The request carries the raw number, adc and sfr. Every metric field set in the loop
        // receives the formatted value without its unit suffix.
        requestData.number = data.getNumber();
        requestData.adc = data.getAdc();
        requestData.sfr = String.valueOf(data.getSfr());
        // Produces a fixed-length 14-character string in the pattern yyyyMMddHHmmss.
        requestData.createTime = DateUtil.format("yyyyMMddHHmmss");
        requestData.did = deviceId;
        requestData.uid = userId;

        // 遍历所有指标，构建展示数据和请求数据
        for (int i = 0; i < columnNames.length; i++) {
            // Units are appended only to this builder. requestData fields get the bare number,
            // such as "65.3", while the row shows it followed by the kg unit string.
            StringBuilder valueBuilder = new StringBuilder(formattedValues[i]);

            // Cases follow the slot order of formatResultValues. Slot 16, the obesity level name,
            // falls to default, so it is shown without a unit and not copied into requestData.
            switch (i) {
                case 0: // 体重
                    valueBuilder.append(getWeightUnit());
                    requestData.weight = formattedValues[i];
                    break;
                case 1: // BMI
                    requestData.bmi = formattedValues[i];
                    break;
                case 2: // 体脂百分比
                    valueBuilder.append("%");
                    requestData.bfr = formattedValues[i];
                    break;
                case 3: // 肌肉百分比
                    valueBuilder.append("%");
                    // rom receives slot 3, the derived muscle percentage, not the raw rom reading.
                    requestData.rom = formattedValues[i];
                    break;
                case 4:
                    valueBuilder.append("%");
                    requestData.vwc = formattedValues[i];
                    break;
                case 5: // 骨量
                    valueBuilder.append(getWeightUnit());
                    requestData.bm = formattedValues[i];
                    break;
                case 6: // 基础代谢
                    valueBuilder.append("");
                    requestData.bmr = formattedValues[i];
                    break;
                case 7:
                    requestData.uvi = formattedValues[i];
                    break;
                case 8:
                    valueBuilder.append(getWeightUnit());
                    requestData.sbw = formattedValues[i];
                    break;
                case 9:
                    valueBuilder.append(getWeightUnit());
                    requestData.wc = formattedValues[i];
                    break;
                case 10: // 脂肪量
                    valueBuilder.append(getWeightUnit());
                    requestData.fm = formattedValues[i];
                    break;
                case 11: // 除脂体重
                    valueBuilder.append(getWeightUnit());
                    requestData.ffm = formattedValues[i];
                    break;
                case 12: // 肌肉率
                    valueBuilder.append("%");
                    // Slot 12 uses the same expression as slot 3, so mc and rom carry equal
                    // values.
                    requestData.mc = formattedValues[i];
                    break;
                case 13: // 蛋白质
                    valueBuilder.append(getWeightUnit());
                    requestData.protein = formattedValues[i];
                    break;
                case 14: // 蛋白质百分比
                    valueBuilder.append("%");
                    requestData.pp = formattedValues[i];
                    break;
                case 15: // 身体年龄
                    requestData.age = formattedValues[i];
                    break;
                default:
                    break;
            }

            // 构建结果项（值 + 等级 + 名称）
            WeighResultData resultItem = new WeighResultData(
                    valueBuilder.toString(),
                    levels[i],
                    columnNames[i]);
            // computeLevels never assigns slots 8, 9, 11 and 16, so those rows always carry level
            // 0.
            results.add(resultItem);
        }

        // The callback runs synchronously before the return and gets the same list instance that
        // is returned, so changes it makes are visible to the caller.
        if (callback != null) {
            callback.onResult(requestData, results);
        }

        return results;
    }

    /**
     * 从服务器拉取综合积分信息
     *
     * @param activity RxJava 生命周期绑定
     * @param listener 回调接口
     */
    public void loadIntegralInfo(RxAppCompatActivity activity, WeighResultPresenter.IntegralCallback listener) {
        com.wellarix.bodyfatscale.subscriber.ResultCallback<IntegralInfoBean> callback =
                new com.wellarix.bodyfatscale.subscriber.ResultCallback<IntegralInfoBean>() {
            @Override
            public void onResult(IntegralInfoBean data) {
                if (listener != null) {
                    listener.onIntegralLoaded(data);
                }
            }
        };
        // The request uses AppUtils.getUid() instead of the userId field, so it does not depend on
        // setUserInfo.
        ProgressSubscriber<IntegralInfoBean> subscriber =
                new ProgressSubscriber<>(callback, activity, false);
        // The request uses the stored uid and the activity lifecycle; the listener receives the loaded
        // bean only when it is not null.
        ApiClient.getIntegralInfo(AppUtils.getUid(), activity.bindToLifecycle(), subscriber);
    }

    // ==================== 内部计算方法 ====================

    /**
     * 构建展示值数组（每个指标一个字符串）
     */
    private String[] formatResultValues(BodyFatData data, int gender, int height) {
        // This slot order sets the metric index shared with computeLevels and the switch in
        // buildResults. The slots are: 0 weight, 1 BMI, 2 body fat, 3 muscle percent, 4 vwc, 5 bm,
        // 6 bmr, 7 uvi, 8 calcExcessWeight, 9 calcIdealGap, 10 fat amount, 11 lean mass, 12 muscle
        // percent again, 13 calcFatRounded of pp, 14 pp, 15 body age and 16 obesity name. Building
        // slot 16 also updates bodyTypeIndex.
        return new String[]{
                formatDouble(data.getWeight()),
                formatDouble(data.getBmi()),
                formatDouble(data.getBfr()),
                String.valueOf(BodyFatCalculator.roundOneDecimal(
                        BodyFatCalculator.calcMusclePercent(data.getWeight(), data.getRom()))),
                formatDouble(data.getVwc()),
                formatDouble(data.getBm()),
                formatDouble(data.getBmr()),
                formatDouble(data.getUvi()),
                String.valueOf(BodyFatCalculator.roundOneDecimal(
                        BodyFatCalculator.calcExcessWeight(gender, height))),
                String.valueOf(BodyFatCalculator.roundOneDecimal(
                        BodyFatCalculator.calcIdealGap(data.getWeight(), gender, height))),
                String.valueOf(BodyFatCalculator.roundOneDecimal(
                        BodyFatCalculator.calcFatAmount(data.getWeight(), data.getBfr()))),
                String.valueOf(BodyFatCalculator.roundOneDecimal(
                        BodyFatCalculator.calcLeanMass(data.getWeight(), data.getBfr()))),
                String.valueOf(BodyFatCalculator.roundOneDecimal(
                        BodyFatCalculator.calcMusclePercent(data.getWeight(), data.getRom()))),
                String.valueOf(BodyFatCalculator.roundOneDecimal(
                        BodyFatCalculator.calcFatRounded(data.getWeight(), data.getPp()))),
                formatDouble(data.getPp()),
                String.valueOf(data.getBodyAge()),
                obesityLevelName(data.getBmi())
        };
    }

    /**
     * 计算每个指标的等级（0-3，分别对应正常/偏低/偏高/过高）
     */
    private int[] computeLevels(BodyFatData data, int gender, int age) {
        // Sized 17 to match the value slots; any slot not assigned below stays 0.
        int[] level = new int[17];

        // A gender of 0 is treated as 2, and any value other than 1 uses the female thresholds. An
        // age of 0 becomes 20, which selects the under-30 body-fat band and the 18–29 metabolism
        // band.
        int gen = gender != 0 ? gender : 2;
        int ageVal = age != 0 ? age : 20;

        // BMI 等级
        Double bmi = data.getBmi();
        // BMI sets both slot 0 and slot 1: below 18.5 is flat, 18.5 to under 25 normal, 25 to
        // under 30 high, and anything else TYPE_ULTRAHIGH. That includes NaN, which fails every
        // comparison.
        if (bmi < 18.5f) {
            level[0] = normalizeLevel(WeighResultData.TYPE_FLAT);
            level[1] = normalizeLevel(WeighResultData.TYPE_FLAT);
        } else if (bmi >= 18.5f && bmi < 25.0f) {
            level[0] = normalizeLevel(WeighResultData.TYPE_NORMAL);
            level[1] = normalizeLevel(WeighResultData.TYPE_NORMAL);
        } else if (bmi >= 25.0f && bmi < 30.0f) {
            level[0] = normalizeLevel(WeighResultData.TYPE_HIGH);
            level[1] = normalizeLevel(WeighResultData.TYPE_HIGH);
        } else if (bmi >= 30.0f && bmi < 35.0f) {
            level[0] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
            level[1] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
        } else if (bmi >= 35.0f && bmi < 40.0f) {
            level[0] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
            level[1] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
        } else {
            level[0] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
            level[1] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
        }

        // 体脂百分比等级
        Double weight = data.getWeight();
        Double bfr = data.getBfr();
        // Body fat sets slots 2 and 10 together, and the normal band leaves both at 0. Example: a
        // 25-year-old man at 23 percent falls in 21 to under 26 and gets TYPE_HIGH, while 15
        // percent leaves both slots at 0.
        if (gen == 1) {
            // 男性
            if (ageVal < 30) {
                if (bfr < 10.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_FLAT);
                    level[10] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bfr >= 21.0f && bfr < 26.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_HIGH);
                    level[10] = normalizeLevel(WeighResultData.TYPE_HIGH);
                } else if (bfr >= 26.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
                    level[10] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
                }
            } else {
                if (bfr < 11.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_FLAT);
                    level[10] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bfr >= 22.0f && bfr < 27.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_HIGH);
                    level[10] = normalizeLevel(WeighResultData.TYPE_HIGH);
                } else if (bfr >= 27.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
                    level[10] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
                }
            }
        } else {
            // 女性
            if (ageVal < 30) {
                if (bfr < 16.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_FLAT);
                    level[10] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bfr >= 24.0f && bfr < 30.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_HIGH);
                    level[10] = normalizeLevel(WeighResultData.TYPE_HIGH);
                } else if (bfr >= 30.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
                    level[10] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
                }
            } else {
                if (bfr < 19.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_FLAT);
                    level[10] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bfr >= 27.0f && bfr < 30.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_HIGH);
                    level[10] = normalizeLevel(WeighResultData.TYPE_HIGH);
                } else if (bfr >= 30.0f) {
                    level[2] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
                    level[10] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
                }
            }
        }

        // 肌肉（ROM）等级
        Double rom = data.getRom();
        // The raw rom reading is compared here, not the derived percentage shown in slot 3. Slots
        // 3 and 12 are only ever set to flat, below 40 for men or 30 for women; higher readings
        // leave 0.
        if (gen == 1) {
            // 男性
            if (rom < 40.0f) {
                level[3] = normalizeLevel(WeighResultData.TYPE_FLAT);
                level[12] = normalizeLevel(WeighResultData.TYPE_FLAT);
            } else if (rom >= 60.0f) {
                // 默认等级 0
            }
        } else {
            // 女性
            if (rom < 30.0f) {
                level[3] = normalizeLevel(WeighResultData.TYPE_FLAT);
                level[12] = normalizeLevel(WeighResultData.TYPE_FLAT);
            } else if (rom >= 50.0f) {
                // 默认等级 0
            }
        }

        // VWC 等级
        Double vwc = data.getVwc();
        // Slot 4 becomes flat only below 55 for men or below 45 for women.
        if (gen == 1) {
            if (vwc < 55.0f) {
                level[4] = normalizeLevel(WeighResultData.TYPE_FLAT);
            } else if (vwc >= 65.0f) {
                // 默认等级 0
            }
        } else {
            if (vwc < 45.0f) {
                level[4] = normalizeLevel(WeighResultData.TYPE_FLAT);
            } else if (vwc >= 60.0f) {
                // 默认等级 0
            }
        }

        // 骨量（BM）等级
        Double bm = data.getBm();
        // The bone-mass threshold depends on the weight band. For men it is 2.4 under 60, 3.1 from
        // 75 and 2.8 otherwise; for women it is 1.7 under 45, 2.4 from 60 and 2.1 otherwise. Only
        // values below the threshold set slot 5 to flat.
        if (gen == 1) {
            // 男性
            if (weight < 60.0f) {
                if (bm < 2.4) {
                    level[5] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bm > 2.6) {
                    // 默认等级 0
                }
            } else if (weight >= 75.0f) {
                if (bm < 3.1) {
                    level[5] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bm > 3.3) {
                    // 默认等级 0
                }
            } else {
                if (bm < 2.8) {
                    level[5] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bm > 3.0f) {
                    // 默认等级 0
                }
            }
        } else {
            // 女性
            if (weight < 45.0f) {
                if (bm < 1.7) {
                    level[5] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bm > 1.9) {
                    // 默认等级 0
                }
            } else if (weight >= 60.0f) {
                if (bm < 2.4) {
                    level[5] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bm > 2.6) {
                    // 默认等级 0
                }
            } else {
                if (bm < 2.1) {
                    level[5] = normalizeLevel(WeighResultData.TYPE_FLAT);
                } else if (bm > 2.3) {
                    // 默认等级 0
                }
            }
        }

        // 基础代谢（BMR）等级
        Double bmr = data.getBmr();
        // Slot 6 becomes flat when bmr is below a linear function of weight chosen by age band and
        // sex. Example: a man of 25 weighing 70 gives 15.3 * 70 + 679 = 1750, so a bmr of 1600 is
        // flagged and 1800 is not. Negative ages and ages above 29 use the last formula.
        if (ageVal >= 0 && ageVal <= 2) {
            if (gen == 1) {
                if (bmr < 60.9 * weight - 54.0f) {
                    level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
                }
            } else if (bmr < 61.0f * weight - 51.0f) {
                level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
            }
        } else if (ageVal >= 3 && ageVal <= 9) {
            if (gen == 1) {
                if (bmr < 22.7 * weight + 495.0f) {
                    level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
                }
            } else if (bmr < 22.5f * weight + 499.0f) {
                level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
            }
        } else if (ageVal >= 10 && ageVal <= 17) {
            if (gen == 1) {
                if (bmr < 17.5f * weight + 651.0f) {
                    level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
                }
            } else if (bmr < 12.2 * weight + 746.0f) {
                level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
            }
        } else if (ageVal >= 18 && ageVal <= 29) {
            if (gen == 1) {
                if (bmr < 15.3 * weight + 679.0f) {
                    level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
                }
            } else if (bmr < 14.7 * weight + 496.0f) {
                level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
            }
        } else {
            if (gen == 1) {
                if (bmr < 11.6 * weight + 879.0f) {
                    level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
                }
            } else if (bmr < 8.7 * weight + 820.0f) {
                level[6] = normalizeLevel(WeighResultData.TYPE_FLAT);
            }
        }

        // UVI 等级
        int uvi = data.getUvi();
        // Slot 7 is high for 9 to 13 and TYPE_ULTRAHIGH for 14 and above; lower values stay 0.
        if (uvi >= 9 && uvi < 14) {
            level[7] = normalizeLevel(WeighResultData.TYPE_HIGH);
        } else if (uvi >= 14) {
            level[7] = normalizeLevel(WeighResultData.TYPE_ULTRAHIGH);
        }

        // 蛋白质（PP）等级
        Double pp = data.getPp();
        // Protein below 16 for men or below 14 for women sets both slot 14 and slot 13 to flat.
        if (gen == 1) {
            // 男性
            if (pp < 16.0f) {
                level[14] = normalizeLevel(WeighResultData.TYPE_FLAT);
                level[13] = normalizeLevel(WeighResultData.TYPE_FLAT);
            } else if (pp > 18.0f) {
                // 默认等级 0
            }
        } else {
            if (pp < 14.0f) {
                level[14] = normalizeLevel(WeighResultData.TYPE_FLAT);
                level[13] = normalizeLevel(WeighResultData.TYPE_FLAT);
            } else if (pp > 16.0f) {
                // 默认等级 0
            }
        }

        // 身体年龄等级
        int bodyAge = data.getBodyAge();
        // Compares real age with body age. Age 30 with body age 34 gives high, 34 with 30 gives
        // flat, and equal ages leave 0. A real age of 0 has already been replaced by 20.
        if (ageVal < bodyAge) {
            level[15] = normalizeLevel(WeighResultData.TYPE_HIGH);
        } else if (ageVal > bodyAge) {
            level[15] = normalizeLevel(WeighResultData.TYPE_FLAT);
        }

        return level;
    }

    /**
     * 返回等级值：1-3 原样返回，其他值返回 0
     */
    private int normalizeLevel(int rawLevel) {
        // Case labels must be distinct compile-time constants, so FLAT, HIGH and ULTRAHIGH differ
        // from one another; any other input maps to TYPE_NORMAL.
        switch (rawLevel) {
            case WeighResultData.TYPE_FLAT:
                return WeighResultData.TYPE_FLAT;
            case WeighResultData.TYPE_HIGH:
                return WeighResultData.TYPE_HIGH;
            case WeighResultData.TYPE_ULTRAHIGH:
                return WeighResultData.TYPE_ULTRAHIGH;
            default:
                return WeighResultData.TYPE_NORMAL;
        }
    }

    /**
     * 格式化 double 值（保留1位小数，转字符串）
     */
    private String formatDouble(double value) {
        // Used for values read directly from data; the derived slots in formatResultValues call
        // roundOneDecimal themselves.
        return String.valueOf(BodyFatCalculator.roundOneDecimal(value));
    }

    /**
     * 获取 BMI 对应的肥胖等级名称
     */
    private String obesityLevelName(double bmi) {
        // Besides returning a name, each band stores a body-type code in bodyTypeIndex, using the
        // 0–4 codes that ResultFormatter.getBodyTypeCode tests. Under 18.5 gives 2, 18.5 to under
        // 25 gives 3, 25 to under 30 gives 0, 30 to under 35 gives 1, and 35 and above gives 4.
        // Example: BMI 27 stores 0 and returns obesityLevelsZh[2].
        if (bmi < 18.5f) {
            bodyTypeIndex = 2;
            return obesityLevelsZh[0];
        } else if (bmi >= 18.5f && bmi < 25.0f) {
            bodyTypeIndex = 3;
            return obesityLevelsZh[1];
        } else if (bmi >= 25.0f && bmi < 30.0f) {
            bodyTypeIndex = 0;
            return obesityLevelsZh[2];
        } else if (bmi >= 30.0f && bmi < 35.0f) {
            bodyTypeIndex = 1;
            return obesityLevelsZh[3];
        } else if (bmi >= 35.0f && bmi < 40.0f) {
            bodyTypeIndex = 4;
            return obesityLevelsZh[4];
        } else {
            // The 35–40 band and everything above both map to code 4 but use different names, so
            // obesityLevelsZh needs six entries.
            bodyTypeIndex = 4;
            return obesityLevelsZh[5];
        }
    }

    /**
     * 获取当前体型索引（0~4）
     */
    public int getBodyType() {
        // Holds 3 until the first buildResults call. After that it holds the code from the most
        // recent call, whichever caller made it.
        return bodyTypeIndex;
    }

    /**
     * 根据 BMI 和体脂率获取健康建议文本
     *
     * @param bmi     体质指数
     * @param bfr     体脂率
     * @param gen     性别（1=男, 2=女）
     * @param ageVal  年龄
     * @return 健康建议字符串
     */
    public String getHealthTip(double bmi, double bfr, int gen, int ageVal) {
        // The two 1–4 grades pick one of 16 tips at HEALTH_TIPS index (bmiLevel - 1) * 4 +
        // fatLevel - 1. Example: BMI 27 gives 3 and a 25-year-old man at 23 percent gives 3, so
        // TIP_11 (HEALTH_TIPS[10]) is returned. Unlike computeLevels, gen and age get no defaults
        // here, though any gen other than 1 still uses the female thresholds.
        int bmiLevel = bmiCategory(bmi);
        int fatLevel = fatLevel(bfr, gen, ageVal);

        if (bmiLevel == 1 && fatLevel == 1) return TIP_1;
        if (bmiLevel == 1 && fatLevel == 2) return TIP_2;
        if (bmiLevel == 1 && fatLevel == 3) return TIP_3;
        if (bmiLevel == 1 && fatLevel == 4) return TIP_4;
        if (bmiLevel == 2 && fatLevel == 1) return TIP_5;
        if (bmiLevel == 2 && fatLevel == 2) return TIP_6;
        if (bmiLevel == 2 && fatLevel == 3) return TIP_7;
        if (bmiLevel == 2 && fatLevel == 4) return TIP_8;
        if (bmiLevel == 3 && fatLevel == 1) return TIP_9;
        if (bmiLevel == 3 && fatLevel == 2) return TIP_10;
        if (bmiLevel == 3 && fatLevel == 3) return TIP_11;
        if (bmiLevel == 3 && fatLevel == 4) return TIP_12;
        if (bmiLevel == 4 && fatLevel == 1) return TIP_13;
        if (bmiLevel == 4 && fatLevel == 2) return TIP_14;
        if (bmiLevel == 4 && fatLevel == 3) return TIP_15;
        if (bmiLevel == 4 && fatLevel == 4) return TIP_16;

        return TIP_5;
    }

    /**
     * BMI 分类（1=偏瘦, 2=正常, 3=超重, 4=肥胖）
     */
    private int bmiCategory(double bmi) {
        // A BMI of 30 or more returns 4, and so does NaN.
        if (bmi < 18.5f) return 1;
        if (bmi >= 18.5f && bmi < 25.0f) return 2;
        if (bmi >= 25.0f && bmi < 30.0f) return 3;
        return 4;
    }

    /**
     * 体脂等级（1=偏低, 2=正常, 3=偏高, 4=过高）
     */
    private int fatLevel(double bfr, int gen, int ageVal) {
        // Uses the same body-fat thresholds as computeLevels, with the normal range returned
        // explicitly as 2. Men under 30 use 10/21/26, men 30 and over 11/22/27, women under 30
        // 16/24/30, and women 30 and over 19/27/30.
        if (gen == 1) {
            // 男性
            if (ageVal < 30) {
                if (bfr < 10.0f) return 1;
                if (bfr >= 10.0f && bfr < 21.0f) return 2;
                if (bfr >= 21.0f && bfr < 26.0f) return 3;
                return 4;
            } else {
                if (bfr < 11.0f) return 1;
                if (bfr >= 11.0f && bfr < 22.0f) return 2;
                if (bfr >= 22.0f && bfr < 27.0f) return 3;
                return 4;
            }
        } else {
            // 女性
            if (ageVal < 30) {
                if (bfr < 16.0f) return 1;
                if (bfr >= 16.0f && bfr < 24.0f) return 2;
                if (bfr >= 24.0f && bfr < 30.0f) return 3;
                return 4;
            } else {
                if (bfr < 19.0f) return 1;
                if (bfr >= 19.0f && bfr < 27.0f) return 2;
                if (bfr >= 27.0f && bfr < 30.0f) return 3;
                return 4;
            }
        }
    }

    /**
     * 将 API 返回的原始数据转换为 BodyFatData 模型
     *
     * @param response API 响应数据
     * @return 体脂数据模型
     */
    public BodyFatData toBodyFatData(LastBodyFatDataBean response) {
        // Most fields go through parseDoubleOr, so null or empty text becomes 0. Non-numeric text
        // makes Double.parseDouble throw NumberFormatException out of this method.
        BodyFatData fatData = new BodyFatData();
        fatData.setWeight(parseDoubleValue(response.getWeight()));
        // Integer fields are parsed as doubles and truncated by the cast, so "35.8" becomes 35.
        fatData.setBodyAge((int) parseDoubleOr(response.getAge(), 0));
        fatData.setAdc(parseIntValue(response.getAdc()));
        fatData.setBmi(parseDoubleOr(response.getBmi(), 0));
        fatData.setBfr(parseDoubleOr(response.getBfr(), 0));
        fatData.setSfr(parseDoubleOr(response.getSfr(), 0));
        fatData.setUvi((int) parseDoubleOr(response.getUvi(), 0));
        fatData.setRom(parseDoubleOr(response.getRom(), 0));
        fatData.setBmr(parseDoubleOr(response.getBmr(), 0));
        fatData.setBm(parseDoubleOr(response.getBm(), 0));
        fatData.setVwc(parseDoubleOr(response.getVwc(), 0));
        fatData.setPp(parseDoubleOr(response.getPp(), 0));
        // An empty number defaults to 1 rather than 0.
        fatData.setNumber((int) parseDoubleOr(response.getNumber(), 1));
        return fatData;
    }

    // ==================== 解析辅助方法 ====================

    /**
     * 解析整数值
     */
    private int parseIntValue(String value) {
        // Passes "484" to defaultIfEmpty as the fallback text. The result is parsed as a double
        // and truncated, so "500.9" gives 500.
        String result = AppUtils.defaultIfEmpty(value, "484");
        return (int) Double.parseDouble(result);
    }

    /**
     * 解析浮点数（默认 0）
     */
    private double parseDoubleValue(String value) {
        String result = AppUtils.defaultIfEmpty(value, "0");
        return Double.parseDouble(result);
    }

    /**
     * 解析浮点数（可指定默认值）
     */
    private double parseDoubleOr(String text, double defaultValue) {
        // TextUtils.isEmpty is true for both null and "", so both give defaultValue.
        // Whitespace-only text is not empty and makes Double.parseDouble throw
        // NumberFormatException.
        return !TextUtils.isEmpty(text) ? Double.parseDouble(text) : defaultValue;
    }

    /**
     * 获取体重单位字符串
     */
    private String getWeightUnit() {
        // Looked up each time it is called rather than cached in a field.
        return AppUtils.getString(R.string.string_unit_kg);
    }

    // ==================== 回调接口 ====================

    /**
     * 构建完成的回调接口
     */
    public interface ResultCallback {
        /**
         * 构建完成
         *
         * @param requestData 网络请求数据（可直接提交服务器）
         * @param results     展示结果列表
         */
        void onResult(RequestData requestData, List<WeighResultData> results);
    }
}
