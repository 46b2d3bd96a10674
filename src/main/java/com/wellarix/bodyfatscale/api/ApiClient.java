/*
 * Each public method is a thin wrapper that picks an endpoint path, a result type and the form
 * pairs, then hands them to send. send wraps post and parse in a deferred Observable, so nothing
 * goes over the network until a Subscriber subscribes, and each subscription makes its own
 * request. post builds the whole request body in memory, writes it through HttpURLConnection and
 * returns the response text. parse then unwraps the envelope with the shared Gson from AppUtils.
 * The class keeps no mutable state; the two list types are built once.
 */
package com.wellarix.bodyfatscale.api;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.wellarix.bodyfatscale.constant.ApiPaths;
import com.wellarix.bodyfatscale.constant.AppConstants;
import com.wellarix.bodyfatscale.constant.DataKeys;
import com.wellarix.bodyfatscale.entity.net.ApkUpdateInfo;
import com.wellarix.bodyfatscale.entity.net.BodyfatDataBean;
import com.wellarix.bodyfatscale.entity.net.HistoricalRecordBean;
import com.wellarix.bodyfatscale.entity.net.IntegralInfoBean;
import com.wellarix.bodyfatscale.entity.net.LastBodyFatDataBean;
import com.wellarix.bodyfatscale.entity.net.NetUserBean;
import com.wellarix.bodyfatscale.entity.net.RegistLoginResultBean;
import com.wellarix.bodyfatscale.entity.net.UploadUserPortraitBean;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 应用服务器的客户端（全部静态）。
 * <p>
 * 每个请求 POST 到 基础地址 + ApiPaths 中的路径：表单参数名取自 DataKeys，头像上传用 multipart
 * （文件字段 DataKeys.PERSONAL_IMAGE 加 uid）。响应统一为
 * {"status":200,"message":"...","data":&lt;json&gt;}：status 等于 AppConstants.HTTP_SUCCESS_CODE 时
 * data 按结果类型解析后交给订阅者的 onNext；其它 status 以 {@link ApiException}（getMessage() 为服务器的
 * message）交给 onError，网络失败和错误的 JSON 也交给 onError。
 * <p>
 * 请求在 Schedulers.io() 上执行，结果回到主线程；调用方给出生命周期 transformer 时先 compose 它。
 * 基础地址默认 ApiPaths.APP_IOT_BASE_URL，设置系统属性 bodyfatscale.baseUrl 后改用它（例如本机的服务器替身）。
 */
public class ApiClient {

    /**
     * 替换基础地址的系统属性名
     */
    public static final String BASE_URL_PROPERTY = "bodyfatscale.baseUrl";

    /**
     * Gson needs the full generic type to build UserEntity elements; a bare List class would fill
     * the list with maps instead.
     */
    private static final Type USER_LIST = new TypeToken<List<UserEntity>>() {
    }.getType();
    private static final Type RECORD_LIST = new TypeToken<List<HistoricalRecordBean>>() {
    }.getType();

    /**
     * The data is parsed as a String, so success shows up as onNext, and any non-success status
     * shows up as an ApiException carrying the server message.
     */
    public static Subscription requestRegisterCode(String mobile, Observable.Transformer transformer, Subscriber<String> subscriber) {
        return send(ApiPaths.SEND_REGISTER_CODE_PATH, String.class, transformer, subscriber, null,
                DataKeys.MOBILE_NUMBER, mobile);
    }

    /**
     * A null argument, for example a null tokenValue, is left out of the form rather than sent
     * empty.
     */
    public static Subscription register(String mobile, String verifyCode, String password, String tokenValue,
                                        Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber) {
        return send(ApiPaths.REGISTER_PATH, RegistLoginResultBean.class, transformer, subscriber, null,
                DataKeys.MOBILE_NUMBER, mobile, DataKeys.VERIFY_CODE, verifyCode,
                DataKeys.PASS_WORD, password, DataKeys.TOKEN_VALUE, tokenValue);
    }

    public static Subscription login(String mobile, String password, String tokenValue,
                                     Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber) {
        return send(ApiPaths.LOCAL_LOGIN_PATH, RegistLoginResultBean.class, transformer, subscriber, null,
                DataKeys.MOBILE_NUMBER, mobile, DataKeys.PASS_WORD, password, DataKeys.TOKEN_VALUE, tokenValue);
    }

    public static Subscription changePassword(String uid, String oldPassword, String newPassword,
                                              Observable.Transformer transformer, Subscriber<String> subscriber) {
        return send(ApiPaths.UPDATE_PASSWORD_PATH, String.class, transformer, subscriber, null,
                DataKeys.UID, uid, DataKeys.OLD_PASS_WORD, oldPassword, DataKeys.NEW_PASS_WORD, newPassword);
    }

    public static Subscription requestResetCode(String mobile, Observable.Transformer transformer, Subscriber<String> subscriber) {
        return send(ApiPaths.SEND_FIND_PWD_CODE_PATH, String.class, transformer, subscriber, null,
                DataKeys.MOBILE_NUMBER, mobile);
    }

    public static Subscription verifyResetCode(String mobile, String verifyCode, Observable.Transformer transformer,
                                               Subscriber<RegistLoginResultBean> subscriber) {
        return send(ApiPaths.CHECK_FIND_PWD_CODE_PATH, RegistLoginResultBean.class, transformer, subscriber, null,
                DataKeys.MOBILE_NUMBER, mobile, DataKeys.VERIFY_CODE, verifyCode);
    }

    /**
     * 找回密码：uid 来自 verifyResetCode 的结果
     */
    public static Subscription resetPassword(String uid, String newPassword, Observable.Transformer transformer,
                                             Subscriber<String> subscriber) {
        return send(ApiPaths.SET_PASSWORD_PATH, String.class, transformer, subscriber, null,
                DataKeys.UID, uid, DataKeys.NEW_PASS_WORD, newPassword);
    }

    /**
     * 第三方登录：openId 为平台返回的用户标识，platform 为平台名
     */
    public static Subscription loginWithThirdParty(String openId, String platform, Observable.Transformer transformer,
                                                   Subscriber<RegistLoginResultBean> subscriber) {
        // The platform's user id travels under the same UID key used for app accounts, with the
        // platform name under THIRD_PARTY.
        return send(ApiPaths.THIRD_PARTY_LOGIN_PATH, RegistLoginResultBean.class, transformer, subscriber, null,
                DataKeys.UID, openId, DataKeys.THIRD_PARTY, platform);
    }

    public static Subscription getUserInfo(String uid, Observable.Transformer transformer, Subscriber<NetUserBean> subscriber) {
        return send(ApiPaths.USER_BASIC_BY_UID_PATH, NetUserBean.class, transformer, subscriber, null,
                DataKeys.UID, uid);
    }

    /**
     * 最后一条体脂数据；没有数据时结果的 id 为空
     */
    public static Subscription getLastBodyFatData(String uid, Observable.Transformer transformer,
                                                  Subscriber<LastBodyFatDataBean> subscriber) {
        return send(ApiPaths.GET_LAST_BODY_FAT_DATA_PATH, LastBodyFatDataBean.class, transformer, subscriber, null,
                DataKeys.UID, uid);
    }

    /**
     * Without a transformer the request is bound to no lifecycle, so the caller must unsubscribe
     * the returned Subscription itself if the screen can go away first.
     */
    public static Subscription getLastBodyFatData(String uid, Subscriber<LastBodyFatDataBean> subscriber) {
        return getLastBodyFatData(uid, null, subscriber);
    }

    public static Subscription getIntegralInfo(String uid, Observable.Transformer transformer,
                                               Subscriber<IntegralInfoBean> subscriber) {
        return send(ApiPaths.GET_INTEGRAL_INFO_PATH, IntegralInfoBean.class, transformer, subscriber, null,
                DataKeys.UID, uid);
    }

    public static Subscription uploadPortrait(File file, String uid, Observable.Transformer transformer,
                                              Subscriber<UploadUserPortraitBean> subscriber) {
        // Passing a file makes post build a multipart body; the uid becomes a text part written
        // before the image part.
        return send(ApiPaths.UPLOAD_PORTRAIT_PATH, UploadUserPortraitBean.class, transformer, subscriber, file,
                DataKeys.UID, uid);
    }

    /**
     * 家庭成员：familyId 为家庭（主账号）的 uid，结果含主账号本身
     */
    public static Subscription getFamilyMembers(String familyId, String uid, Subscriber<List<UserEntity>> subscriber) {
        // No transformer is used here, so only the caller controls unsubscribing.
        return send(ApiPaths.GET_FAMILY_MEMBER_LIST_PATH, USER_LIST, null, subscriber, null,
                DataKeys.PARENT_ID, familyId, DataKeys.UID, uid);
    }

    /**
     * 上传一次测量：json 为 RequestData 的 JSON
     */
    public static Subscription uploadBodyFatData(String json, Observable.Transformer transformer,
                                                 Subscriber<BodyfatDataBean> subscriber) {
        // The whole JSON text is one form value under DataKeys.DATA and is URL-encoded by post,
        // e.g. {"a":1} goes out as %7B%22a%22%3A1%7D.
        return send(ApiPaths.UPLOAD_BODY_FAT_DATA_PATH, BodyfatDataBean.class, transformer, subscriber, null,
                DataKeys.DATA, json);
    }

    public static Subscription checkApkUpdate(Subscriber<ApkUpdateInfo> subscriber) {
        // With no parameters the form body is empty, so the POST goes out with Content-Length 0.
        return send(ApiPaths.GET_ANDROID_VERSION_PATH, ApkUpdateInfo.class, null, subscriber, null);
    }

    /**
     * 历史数据分页（pageNum 从 1 开始，新的在前）
     */
    public static Subscription getBodyFatDataPageList(String uid, int pageNum, Observable.Transformer transformer,
                                                      Subscriber<List<HistoricalRecordBean>> subscriber) {
        // pageNum is sent as decimal text (2 becomes "2"), and the data array is parsed into
        // HistoricalRecordBean items.
        return send(ApiPaths.GET_BODY_FAT_DATA_PAGE_LIST_PATH, RECORD_LIST, transformer, subscriber, null,
                DataKeys.UID, uid, DataKeys.PAGE_NUM, String.valueOf(pageNum));
    }

    public static Subscription deleteBodyFatData(String id, Observable.Transformer transformer, Subscriber<String> subscriber) {
        return send(ApiPaths.DELETE_BODY_FAT_DATA_PATH, String.class, transformer, subscriber, null,
                DataKeys.ID, id);
    }

    /**
     * 服务器返回的非成功状态，getMessage() 为服务器的 message
     */
    public static class ApiException extends Exception {
        /**
         * The message is null when the envelope has no message field, and it is "empty response"
         * when the body parses to nothing.
         */
        public ApiException(String message) {
            super(message);
        }
    }

    /**
     * 响应信封
     */
    private static class Envelope {
        /**
         * Gson fills these fields by name; a missing status stays 0 and is compared like any other
         * value.
         */
        int status;
        String message;
        /**
         * It is kept as a raw tree so parse can convert it a second time into the caller's type,
         * whatever its shape.
         */
        JsonElement data;
    }

    /**
     * 在 io 线程请求并解析，主线程回调；params 为 名,值 交替（值为 null 的不发送），file 不为 null 时用 multipart
     */
    @SuppressWarnings("unchecked")
    private static <T> Subscription send(final String path, final Type type, Observable.Transformer transformer,
                                         Subscriber<T> subscriber, final File file, final String... params) {
        // fromCallable defers the call until subscription. Any exception thrown inside, whether
        // ApiException, IOException or a Gson parse error, reaches onError rather than the caller.
        Observable<T> observable = Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return parse(post(path, file, params), type);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // The transformer is composed after the thread switch, so it wraps the stream the
        // subscriber actually receives.
        if (transformer != null) {
            observable = observable.compose(transformer);
        }
        return observable.subscribe(subscriber);
    }

    private static <T> T parse(String body, Type type) throws ApiException {
        // Gson returns null for an empty body, which becomes "empty response"; malformed JSON
        // throws a Gson exception instead.
        Envelope envelope = AppUtils.getGson().fromJson(body, Envelope.class);
        if (envelope == null) {
            throw new ApiException("empty response");
        }
        if (envelope.status != AppConstants.HTTP_SUCCESS_CODE) {
            // Any status other than the success code fails here, before data is looked at.
            throw new ApiException(envelope.message);
        }
        // An absent or JSON-null data gives null, which RxJava 1 passes to onNext as a null value.
        return AppUtils.getGson().fromJson(envelope.data, type);
    }

    /**
     * The body is built completely first so its exact size can be given to
     * setFixedLengthStreamingMode before the output stream is opened.
     */
    private static String post(String path, File file, String[] params) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String contentType;
        if (file == null) {
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            StringBuilder form = new StringBuilder();
            // The loop steps by two over name/value pairs, and a trailing name without a value is
            // ignored, e.g. with three params only the first pair is used.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // A null value drops the whole pair, so the server gets no such field rather than
                // an empty one.
                if (params[i + 1] != null) {
                    // The ampersand goes in only once the form is non-empty; pairs (a,"1") and
                    // (b,"x y") give a=1&b=x+y.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8"))
                            .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            body.write(form.toString().getBytes("UTF-8"));
        } else {
            // The current time in ms makes the boundary vary from request to request.
            String boundary = "----BodyFatScale" + System.currentTimeMillis();
            contentType = "multipart/form-data; boundary=" + boundary;
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    // Text parts are written as raw UTF-8, not URL-encoded, each ending in CRLF
                    // before the next boundary.
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i]
                            + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes("UTF-8"));
                }
            }
            // The file part follows all the text parts; it carries the file's own name and a
            // generic binary content type.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + DataKeys.PERSONAL_IMAGE
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            // The whole file is copied into the memory buffer, and the stream is closed even when
            // reading fails.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            // The leading CRLF ends the file bytes, and the two trailing dashes mark the last
            // boundary.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }

        // baseUrl() is read on every request, so a changed system property takes effect on the
        // next call.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            // A timeout throws SocketTimeoutException, an IOException, which reaches the
            // subscriber's onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Content-Length is fixed to the buffer size, so exactly body.size() bytes must
            // follow, as writeTo writes them.
            connection.setFixedLengthStreamingMode(body.size());
            OutputStream out = connection.getOutputStream();
            body.writeTo(out);
            out.close();
            // Only 200 counts as success here; a 500, for example, becomes IOException("HTTP 500 "
            // + path), and the error body is not read.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + path);
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                copy(in, response);
            } finally {
                in.close();
            }
            // The response is decoded as UTF-8 whatever charset the server declares.
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * It copies in 8 KB chunks until the stream ends and closes neither stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /**
     * An unset or empty property falls back to the built-in address. A set value gets a trailing
     * slash if it lacks one, so appending path gives base/path.
     */
    private static String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            return ApiPaths.APP_IOT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
