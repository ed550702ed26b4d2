/*
 * Pulls the previous crash record from a system stability service reached through reflection,
 * saves it as a JSON file, and uploads it as an ANR, Java or native crash report. start stores the
 * context and sends an auth request to a content provider. The provider answers asynchronously
 * through authMessenger. On success, fetchAndUploadLastError runs after a delay, reads the record,
 * writes it under files/manufacturer, and hands it to one of three upload builders. The static
 * mContext is shared by fetch, uploadAnr and the file steps, so start must run before any of them.
 */
package com.bytedance.crash.oppo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.GlobalSwitch;
import com.bytedance.crash.entity.Header;
import com.bytedance.crash.general.GeneralInfoManager;
import com.bytedance.crash.jni.NativeBridge;
import com.bytedance.crash.monitor.AppMonitor;
import com.bytedance.crash.monitor.MonitorManager;
import com.bytedance.crash.runtime.DefaultWorkThread;
import com.bytedance.crash.upload.CrashUploader;
import com.bytedance.crash.upload.UploaderUrl;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过 OPPO 稳定性服务获取上次的崩溃信息，落盘后按崩溃类型上报。
 *
 * 流程：
 *  调用 auth 接口认证
 *  认证成功后在子线程里获取并上报数据
 */
@Keep
public class OppoCrashMonitor {

    /**
     * Prefix for every log line, on both System.out and android.util.Log.
     */
    private static String TAG = "OppoCrashMonitor";

    /**
     * Eagerly created single instance; the auth handler and fetch step work on its fields.
     */
    private static OppoCrashMonitor sInstance = new OppoCrashMonitor();

    /**
     * Written only by the auth callback on the main looper; it reflects the last result code
     * received.
     */
    private boolean isAuthSuccess = false;

    /**
     * Set only by start and read later on the work thread. Fetching or building an ANR report
     * before start has run would dereference null.
     */
    private static Context mContext;

    /**
     * Looked up by name at run time. Where the class is absent, both reflective getters catch the
     * failure and return an empty string.
     */
    private static final String OPLUS_STABILITY_MANAGER = "com.oplus.stability.OplusStabilityManager";
    private static final String STRING_GET_INSTANCE = "getInstance";
    private static final String STRING_REQUEST = "request";
    /**
     * Request key that selects the service operation; the reply keeps a status code under
     * STRING_RESULT.
     */
    private static final String STRING_FUNCTION = "function";
    private static final String STRING_RESULT = "result";

    // 系统唯一id
    private String mSystemUniqueId = "";
    // 上次的异常信息
    private String mLastErrorInfo = "";
    public static OppoCrashMonitor getInstance() {
        return sInstance;
    }

    /**
     * 认证
     *
     *
     * @param context           当前应用上下文
     * @param authMessenger     用于获取OAuth服务端返回的结果，客户端(即本应用)需要自己实现返回结果的处理逻辑
     * @param permission        OAuth服务端识别通道的连接权限
     */
    public static void auth(Context context, Messenger authMessenger, String permission) {
        // The messenger's binder travels in the request so the provider can post the auth outcome
        // back to authMessenger later.
        Bundle bundle = new Bundle();
        bundle.putBinder("callback", authMessenger.getBinder());

        Uri AUTH_URI = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus");
        try {
            // The call returns at once. The result_code read here is only logged; success is
            // decided solely by the code later delivered to the messenger. An unknown provider or
            // a permission problem surfaces as a RuntimeException, which is logged and swallowed.
            Bundle result = context.getContentResolver().call(AUTH_URI, "auth", permission, bundle);
            if (null == result) {
                System.out.println(TAG + ":auth: result is null");
                return;
            }
            // Defaults to -1 when the provider omits the key.
            int retCode = result.getInt("result_code", -1);
            System.out.println(TAG + ":auth: retCode:" + retCode);
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException", e);
        }

    }

    /**
     * 返回 认证 结果的 消息接受器
     */
    private Messenger authMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getInt without a default yields 0 for a missing key. Only 1001 sets the flag; any
            // other value, including a missing one, clears it.
            int resultCode = msg.getData().getInt("result_code");
            if (resultCode == 1001) {
                isAuthSuccess = true;
            } else {
                isAuthSuccess = false;
            }
            System.out
                .println(TAG + ":handleMessage:" + resultCode + " " + isAuthSuccess);
            if (isAuthSuccess) {
                // Each successful callback schedules a fetch 500 ms later on the work thread,
                // keeping reflection and file I/O off the main looper. A repeated success
                // schedules a repeated fetch, which the existing-file check later stops from
                // saving or uploading the same crash again.
                DefaultWorkThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchAndUploadLastError();
                    }
                }, 500);
            }
        }
    });
    /**
     * Returns the raw last-error text, or an empty string when the service is unavailable, replies
     * with null, or lacks the key.
     */
    public static String getLastErrorInfo(Context context) {
        String errorInfo = "";
        try {
            Class<?> stabilityManagerClazz = Class.forName(OPLUS_STABILITY_MANAGER);
            Method getInstanceMethod = stabilityManagerClazz.getMethod(STRING_GET_INSTANCE, Context.class);
            getInstanceMethod.setAccessible(true);
            // getInstance is static, so it is invoked with a null receiver and the caller's
            // context.
            Object stabilityManager = getInstanceMethod.invoke(null, context);

            Method request = stabilityManagerClazz.getMethod(STRING_REQUEST, Bundle.class);
            request.setAccessible(true);
            Bundle reqBundle = new Bundle();
            /**
             * 特别说明 这个地方 function 参数 只能写 "getLastErrorInfo"
             * **/
            reqBundle.putString(STRING_FUNCTION, "getLastErrorInfo");
            // The reply carries the payload under a key equal to the requested function name. The
            // status code is logged but does not gate the read, so a failing code with no payload
            // still gives "".
            Bundle resBundle = (Bundle) request.invoke(stabilityManager, reqBundle);   //resBundle只用作跨进程返回
            if (resBundle == null) {
                System.out.println(TAG + ":result is null  ");
            } else {
                int code = resBundle.getInt(STRING_RESULT, -1);
                System.out.println(TAG + ":retCode = " + code);
                errorInfo = resBundle.getString("getLastErrorInfo", "");
            }
        } catch (Exception e) {
            // Catches lookup and invoke failures alike, such as a missing class or method, or an
            // exception thrown inside the target, and leaves errorInfo empty.
            System.out.println(TAG + "getLastErrorInfo  " + e);
        }
        return errorInfo;
    }

    /**
     * 获取 异常信息
     */
    private void fetchAndUploadLastError() {
        // getSystemUniqueId catches its own exceptions, so a failure there yields "" and cannot
        // stop the error fetch that follows.
        mSystemUniqueId = getSystemUniqueId(mContext);
        try {
            mLastErrorInfo = getLastErrorInfo(mContext);
            // No record means nothing is saved or uploaded. A record that is not valid JSON throws
            // in the parse below and ends in the outer catch.
            if (TextUtils.isEmpty(mLastErrorInfo)) {
                return;
            }
            /**
             * 上报的字段说明：
             * 1.crash_type: 异常崩溃的类型；（JAVA 异常为"JAVA"、native的为"NATIVE"、ANR为"ANR"）
             * 2.crash_info.crash_time: 异常崩溃的时间；
             */
            JSONObject jsonObject = new JSONObject(mLastErrorInfo);

            // oppo 的 crash 日志直接落盘
            try {
                // A missing crash_info object returns from the whole method, so neither the file
                // step nor any upload runs.
                JSONObject crashInfo = jsonObject.optJSONObject("crash_info");
                if (crashInfo == null) {
                    return;
                }
                // Missing fields fall back to 0 and "". For example, time 1234 and type "JAVA"
                // give the name "1234_JAVA_crash.json", while a record with neither field gives
                // "0__crash.json".
                long crashTime = crashInfo.optLong("crash_time");
                String crashType = jsonObject.optString("crash_type");
                System.out.println(TAG + ":crashTime:" + crashTime + " " + crashType);

                // 落盘文件夹
                File dir = new File(mContext.getFilesDir(), "manufacturer");
                // The mkdirs result is not checked. If the directory cannot be created, the write
                // below throws into the inner catch and uploading still proceeds.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // 文件名
                String crashFileName = crashTime + "_" + crashType + "_" + "crash.json";
                // 落盘文件
                File crashFile = new File(dir, crashFileName);
                // An existing file with the same time and type means this crash was already
                // handled on an earlier run. The return leaves the whole method, so it is not
                // uploaded again. The file is kept whether or not the upload succeeds.
                if (crashFile.exists()) {
                    System.out.println(TAG + ":opp_crash_file:exist");
                    return;
                }
                // 只保留最新的 10个
                keepRecentFiles(dir, 10);

                // The trim just above runs before this write, so it only counts files saved on
                // earlier runs.
                System.out.println(TAG + ":saveLastErrorInfo:" + crashFile.getAbsolutePath());
                FileUtils.writeFile(crashFile, mLastErrorInfo, false);
            } catch (Throwable throwable) {
                // Any failure while saving is logged only. Control then falls through to the type
                // dispatch, so an unsaved record is still uploaded.
                System.out.println(TAG + ":getLastErrorInfo:" + throwable);
            }

            // Matching ignores case, so "anr" also selects the ANR path. An unrecognised type
            // uploads nothing, but the file has already been written.
            if ("ANR".equalsIgnoreCase(jsonObject.optString("crash_type"))) {
                // ANR
                uploadAnr(jsonObject);
            } else if ("JAVA".equalsIgnoreCase(jsonObject.optString("crash_type"))) {
                // JAVA
                uploadJava(jsonObject);
            } else if ("NATIVE".equalsIgnoreCase(jsonObject.optString("crash_type"))) {
                // NATIVE
                uploadNative(jsonObject);
            }
        } catch (Throwable throwable) {
            // Catches the JSON parse error and anything else thrown outside the inner save block.
            System.out.println(TAG + ":getSystemUniqueId:" + throwable);
        }
    }


    /**
     * 上报 anr
     *
     * @param jsonObject
     */
    private static void uploadAnr(JSONObject jsonObject) {
        try {
            // Supplies the app identity that the report header is built from.
            AppMonitor appMonitor = MonitorManager.getAppMonitor();

            JSONObject crashInfo = jsonObject.optJSONObject("crash_info");
            // Each uploader checks crash_info again, since it reads all crash details from that
            // nested object.
            if (crashInfo == null) {
                return;
            }

            long crashTime = crashInfo.optLong("crash_time");
            System.out.println(TAG + ":uploadAnr:" + crashTime);

            // The header carries the crash time, the ANR type and the record's pid, which is 0
            // when absent.
            Header header = Header.createHeaderWithoutCommon(appMonitor, crashTime, CrashType.ANR, jsonObject.optInt("pid"));

            JSONObject headerJsonObject = header.getJson();

            JSONObject jsonSend = new JSONObject();
            JSONObject jsonFilters = new JSONObject();

            // add header
            JSONUtils.put(jsonSend, "header", headerJsonObject);
            try {
                // The filters object is attached while still empty. Later puts into the same
                // JSONObject reference still appear in the sent body.
                jsonSend.put("filters", jsonFilters);
            } catch (Throwable throwable) {

            }

            // Marks the report as coming from this system source. This put sits outside the local
            // try blocks, so a failure here would abort the whole upload through the outer catch.
            jsonFilters.put("is_from_oppo", 1);
            String cpuAbi = "";
            try {
                // Prefers the record's own ABI and falls back to the value in the generated header
                // when the record has none.
                cpuAbi = jsonObject.optString("cpu_abi");
                if (TextUtils.isEmpty(cpuAbi)) {
                    cpuAbi = headerJsonObject.optString("cpu_abi");
                }
            } catch (Throwable throwable) {
            }
            if (!TextUtils.isEmpty(cpuAbi)) {
                // Both flags come from substring checks on the ABI. "arm64-v8a" gives 64 = true
                // and 86 = false, "x86_64" gives both true, and "armeabi-v7a" gives both false.
                // feature_id joins the filters only when some ABI string was found.
                boolean is64Runtime = cpuAbi.contains("64");
                boolean isX86Devices = cpuAbi.contains("86");
                JSONUtils.append(jsonFilters, "is_x86_devices", isX86Devices);
                JSONUtils.append(jsonFilters, "is_64_devices", is64Runtime);

                JSONUtils.put(jsonFilters, "feature_id", jsonObject.optString("feature_id"));
            }
            try {
                // Runtime bitness comes from the native bridge, separately from the ABI-derived
                // flags. Any Throwable here is swallowed so the rest of the report still goes out.
                JSONUtils.put(jsonFilters, "is_64_runtime", NativeBridge.is64BitRuntime() ? "true" : "false");
                JSONUtils.append(jsonFilters, "is_root", GeneralInfoManager.isRoot());
            } catch (Throwable throwable) {
            }

            // is_anr
            JSONUtils.put(jsonSend, "is_anr", 1);
            // crash_time
            JSONUtils.put(jsonSend, "crash_time", crashTime);
            // has_dump
            JSONUtils.put(jsonSend, "has_dump", "true");
            // app_start_time
            JSONUtils.put(jsonSend, "app_start_time", jsonObject.optLong("app_start_time"));
            // process_name
            JSONUtils.put(jsonSend, "process_name", jsonObject.optString("process_name"));
            // feature_id
            JSONUtils.put(jsonSend, "feature_id", jsonObject.optString("feature_id"));
            // all_thread_stacks
            if (null != crashInfo.opt("all_thread_stacks")) {
                // opt returns null for a missing key, so the thread dump is added only when the
                // record has one.
                JSONUtils.put(jsonSend, "all_thread_stacks", crashInfo.opt("all_thread_stacks"));
            }
            // data
            JSONObject dataObject = new JSONObject();
            // Wraps the main-thread stack from crash_info.data together with fixed marker values.
            // The object is sent as a serialized string rather than a nested object.
            JSONUtils.put(dataObject, "thread_number", 1);
            JSONUtils.put(dataObject, "mainStackFromTrace", crashInfo.opt("data"));
            JSONUtils.put(dataObject, "pid", jsonObject.optInt("pid"));
            // Reads the static context, so start must already have run.
            JSONUtils.put(dataObject, "package", mContext.getPackageName());
            JSONUtils.put(dataObject, "invalid", false);
            JSONUtils.put(dataObject, "is_new_stack", 10);
            JSONUtils.put(dataObject, "not_current", 1);
            JSONUtils.put(dataObject, "is_remote_process", 0);
            JSONUtils.put(jsonSend, "is_background", crashInfo.opt("is_background"));
            JSONUtils.put(jsonSend, "data", dataObject.toString());
            // logcat
            String logcat = crashInfo.optString("logcat");
            // A non-empty logcat text is sent as a one-element array; an empty one is omitted.
            if (!TextUtils.isEmpty(logcat)) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(logcat);
                jsonSend.put("logcat", jsonArray);
            }
            // jiffy
            JSONUtils.put(jsonSend, "jiffy", GeneralInfoManager.getJiffy());

            // 修改上传的aid
            headerJsonObject.put("aid", GlobalSwitch.getOppoMonitorAid());

            CrashType crashType = CrashType.ANR;
            // The endpoint is chosen from the crash type and the header JSON.
            String urlByCrashTypeAndHeader = UploaderUrl.getUrlByCrashTypeAndHeader(crashType, header.getJson());
            // No attachments are sent; the whole report travels in the JSON body string.
            ArrayList<File> attachment = new ArrayList<>();
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + urlByCrashTypeAndHeader);
            CrashUploader.uploadCrashLogWithAttachment(crashType.getName(), urlByCrashTypeAndHeader, jsonSend.toString(), attachment);
        } catch (Throwable throwable) {
            // Upload failures are only logged and are not retried within this run.
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + throwable);
        }
    }

    /**
     * 上报 java
     *
     * @param jsonObject
     */
    private static void uploadJava(JSONObject jsonObject) {
        // Builds the same envelope as uploadAnr but marks isJava. It sends the stack as a plain
        // data string along with pid, thread name and tid. No thread dump or wrapped data object
        // is included.
        try {
            AppMonitor appMonitor = MonitorManager.getAppMonitor();

            JSONObject crashInfo = jsonObject.optJSONObject("crash_info");
            if (crashInfo == null) {
                return;
            }

            long crashTime = crashInfo.optLong("crash_time");
            // Same header construction as the ANR path, with the JAVA type.
            Header header = Header.createHeaderWithoutCommon(appMonitor, crashTime, CrashType.JAVA, jsonObject.optInt("pid"));


            JSONObject headerJsonObject = header.getJson();

            JSONObject jsonSend = new JSONObject();
            JSONObject jsonFilters = new JSONObject();

            // add header
            JSONUtils.put(jsonSend, "header", headerJsonObject);
            try {
                jsonSend.put("filters", jsonFilters);
            } catch (Throwable throwable) {

            }

            jsonFilters.put("is_from_oppo", 1);
            String cpuAbi = "";
            try {
                cpuAbi = jsonObject.optString("cpu_abi");
                if (TextUtils.isEmpty(cpuAbi)) {
                    cpuAbi = headerJsonObject.optString("cpu_abi");
                }
            } catch (Throwable throwable) {
            }

            try {
                // Here the runtime and root flags are written before the ABI-derived flags; the
                // keys written are the same as in the ANR path.
                JSONUtils.put(jsonFilters, "is_64_runtime", NativeBridge.is64BitRuntime() ? "true" : "false");
                JSONUtils.append(jsonFilters, "is_root", GeneralInfoManager.isRoot());
            } catch (Throwable throwable) {
            }

            if (!TextUtils.isEmpty(cpuAbi)) {
                boolean is64Runtime = cpuAbi.contains("64");
                boolean isX86Devices = cpuAbi.contains("86");
                JSONUtils.append(jsonFilters, "is_x86_devices", isX86Devices);
                JSONUtils.append(jsonFilters, "is_64_devices", is64Runtime);
                JSONUtils.append(jsonFilters, "feature_id", jsonObject.optString("feature_id"));
                JSONUtils.put(jsonFilters, "feature_id", jsonObject.optString("feature_id"));
            }

            // isJava
            JSONUtils.put(jsonSend, "isJava", 1);
            // isOOM
            JSONUtils.put(jsonSend, "isOOM", false);
            // is_background
            JSONUtils.put(jsonSend, "is_background", crashInfo.opt("is_background"));
            // crash_time
            JSONUtils.put(jsonSend, "crash_time", crashTime);
            // has_dump
            JSONUtils.put(jsonSend, "has_dump", "true");
            // app_start_time
            JSONUtils.put(jsonSend, "app_start_time", jsonObject.optLong("app_start_time"));
            // process_name
            JSONUtils.put(jsonSend, "process_name", jsonObject.optString("process_name"));
            // feature_id
            JSONUtils.put(jsonSend, "feature_id", jsonObject.optString("feature_id"));
            // data
            JSONUtils.put(jsonSend, "data", crashInfo.optString("data"));
            // pid
            JSONUtils.put(jsonSend, "pid", jsonObject.optInt("pid"));
            // crash_thread_name
            JSONUtils.put(jsonSend, "crash_thread_name", crashInfo.optString("crash_thread_name"));
            // tid
            JSONUtils.put(jsonSend, "tid", crashInfo.optString("tid"));

            // logcat
            String logcat = crashInfo.optString("logcat");
            // Same one-element logcat wrapping as in uploadAnr.
            if (!TextUtils.isEmpty(logcat)) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(logcat);
                jsonSend.put("logcat", jsonArray);
            }

            // jiffy
            JSONUtils.put(jsonSend, "jiffy", GeneralInfoManager.getJiffy());

            // 修改上传的aid
            headerJsonObject.put("aid", GlobalSwitch.getOppoMonitorAid());

            // The JAVA type selects both the endpoint and the name passed to the uploader.
            CrashType crashType = CrashType.JAVA;
            String urlByCrashTypeAndHeader = UploaderUrl.getUrlByCrashTypeAndHeader(crashType, header.getJson());
            ArrayList<File> attachment = new ArrayList<>();
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + urlByCrashTypeAndHeader);
            CrashUploader.uploadCrashLogWithAttachment(crashType.getName(), urlByCrashTypeAndHeader, jsonSend.toString(), attachment);
        } catch (Throwable throwable) {
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + throwable);
        }
    }

    /**
     * 上报 Native
     *
     * @param jsonObject
     */
    private static void uploadNative(JSONObject jsonObject) {
        // Builds a native-crash envelope with is_native_crash. It adds java_data next to the
        // native stack in data, and it carries no logcat.
        try {
            AppMonitor appMonitor = MonitorManager.getAppMonitor();

            JSONObject crashInfo = jsonObject.optJSONObject("crash_info");
            if (crashInfo == null) {
                return;
            }

            long crashTime = crashInfo.optLong("crash_time");
            System.out.println(TAG + ":uploadNative:" + crashTime);

            // Same header construction, with the NATIVE type.
            Header header = Header.createHeaderWithoutCommon(appMonitor, crashTime, CrashType.NATIVE, jsonObject.optInt("pid"));


            JSONObject headerJsonObject = header.getJson();

            JSONObject jsonSend = new JSONObject();
            JSONObject jsonFilters = new JSONObject();

            // add header
            JSONUtils.put(jsonSend, "header", headerJsonObject);
            try {
                jsonSend.put("filters", jsonFilters);
            } catch (Throwable throwable) {

            }

            jsonFilters.put("is_from_oppo", 1);
            String cpuAbi = "";
            try {
                cpuAbi = jsonObject.optString("cpu_abi");
                if (TextUtils.isEmpty(cpuAbi)) {
                    cpuAbi = headerJsonObject.optString("cpu_abi");
                }
            } catch (Throwable throwable) {
            }

            try {
                JSONUtils.put(jsonFilters, "is_64_runtime", NativeBridge.is64BitRuntime() ? "true" : "false");
                JSONUtils.append(jsonFilters, "is_root", GeneralInfoManager.isRoot());
            } catch (Throwable throwable) {
            }

            // Same ABI-derived filter flags as the other two report types.
            if (!TextUtils.isEmpty(cpuAbi)) {
                boolean is64Runtime = cpuAbi.contains("64");
                boolean isX86Devices = cpuAbi.contains("86");
                JSONUtils.append(jsonFilters, "is_x86_devices", isX86Devices);
                JSONUtils.append(jsonFilters, "is_64_devices", is64Runtime);
                JSONUtils.put(jsonFilters, "feature_id", jsonObject.optString("feature_id"));
            }

            // is_native_crash
            JSONUtils.put(jsonSend, "is_native_crash", 1);
            // crash_time
            JSONUtils.put(jsonSend, "crash_time", crashTime);
            // crash_thread_name
            JSONUtils.put(jsonSend, "crash_thread_name", crashInfo.optString("crash_thread_name"));
            // tid
            JSONUtils.put(jsonSend, "tid", crashInfo.optString("tid"));
            // is_background
            JSONUtils.put(jsonSend, "is_background", crashInfo.opt("is_background"));
            // data
            JSONUtils.put(jsonSend, "data", crashInfo.optString("data"));
            // java_data
            JSONUtils.put(jsonSend, "java_data", crashInfo.optString("java_data"));
            // app_start_time
            JSONUtils.put(jsonSend, "app_start_time", jsonObject.optLong("app_start_time"));
            // process_name
            JSONUtils.put(jsonSend, "process_name", jsonObject.optString("process_name"));
            // feature_id
            JSONUtils.put(jsonSend, "feature_id", jsonObject.optString("feature_id"));
            // pid
            JSONUtils.put(jsonSend, "pid", jsonObject.optInt("pid"));

            // jiffy
            JSONUtils.put(jsonSend, "jiffy", GeneralInfoManager.getJiffy());

            // 修改上传的aid
            headerJsonObject.put("aid", GlobalSwitch.getOppoMonitorAid());

            // The NATIVE type selects the endpoint for this report.
            CrashType crashType = CrashType.NATIVE;
            String urlByCrashTypeAndHeader = UploaderUrl.getUrlByCrashTypeAndHeader(crashType, header.getJson());
            ArrayList<File> attachment = new ArrayList<>();
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + urlByCrashTypeAndHeader);
            CrashUploader.uploadCrashLogWithAttachment(crashType.getName(), urlByCrashTypeAndHeader, jsonSend.toString(), attachment);
        } catch (Throwable throwable) {
            System.out.println(TAG + ":uploadCrashLogWithAttachment:" + throwable);
        }

    }



    /**
     * 保存 TOP 个文件
     *
     * @param directory
     * @param top
     */
    public void keepRecentFiles(File directory, int top) {
        // A null path or a non-directory makes this a no-op.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] array = directory.listFiles();
        if (array == null) {
            return;
        }
        // The count includes subdirectories, but only plain files are collected and deleted. A
        // directory holding no more than top entries is left untouched.
        if (array.length <= top) {
            return;
        }


        List<File> files = new ArrayList<>();
        for (File item : array) {
            if (item.isFile()) {
                files.add(item);
            }
        }

        // 文件名以崩溃时间开头，按名称倒序即最新的在前
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Compares names in descending string order. With 12 files and top = 10, indexes
                // 10 and 11 are deleted, which are the two names that sort lowest.
                return o2.getName().compareTo(o1.getName());
            }
        });

        for (int i = top; i < files.size(); i++) {
            FileUtils.deleteFile(files.get(i));
        }

    }


    /**
     * Nothing is fetched here. The context is kept for the later fetch, which runs only after the
     * auth callback reports success.
     */
    public void start(Context context) {
        mContext = context;
        System.out.println(TAG + ":start:");

        try {
            // 授权
            auth(context, authMessenger, "SYSTEM_STABILITY_CLIENT");
        } catch (Throwable throwable) {
            // A failure while sending the auth request is logged; no fetch is ever scheduled in
            // that case.
            System.out.println(TAG + ":start:auth:" + throwable);
        }
    }

    /**
     * 获取 系统唯一id
     *
     * @param context
     * @return
     */
    public static String getSystemUniqueId(Context context) {
        // Uses the same reflective request pattern as getLastErrorInfo and returns "" on any
        // failure or a null reply.
        String systemUniqueId = "";
        try {
            Class<?> stabilityManagerClazz = Class.forName(OPLUS_STABILITY_MANAGER);
            Method getInstanceMethod = stabilityManagerClazz.getMethod(STRING_GET_INSTANCE, Context.class);
            getInstanceMethod.setAccessible(true);
            Object stabilityManager = getInstanceMethod.invoke(null, context);

            Method request = stabilityManagerClazz.getMethod(STRING_REQUEST, Bundle.class);
            request.setAccessible(true);
            Bundle reqBundle = new Bundle();
            /**
             * 特别说明 这个地方 function 参数 只能写 "getSystemUniqueId"
             * **/
            reqBundle.putString(STRING_FUNCTION, "getSystemUniqueId");
            // As with the error fetch, the payload key equals the function name, and the status
            // code is only logged.
            Bundle resBundle = (Bundle) request.invoke(stabilityManager, reqBundle);   //resBundle只用作跨进程返回
            if (resBundle == null) {
                Log.d(TAG, "result is null");
            } else {
                int code = resBundle.getInt(STRING_RESULT, -1);
                System.out.println(TAG + ":retCode = " + code);
                systemUniqueId = resBundle.getString("getSystemUniqueId", "");
            }
        } catch (Exception e) {
            // Failures here go to Log.e, while the error fetch prints them to System.out.
            Log.e(TAG, "Exception", e);
        }
        return systemUniqueId;
    }
}
