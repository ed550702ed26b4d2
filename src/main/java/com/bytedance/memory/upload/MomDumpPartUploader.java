/*
 * Uploads a dump file to a collection server in parts and can resume an interrupted upload in a
 * later run. upload() reads a JSON sidecar file stored next to the dump. If that record still
 * matches the file, it asks the server which parts are missing; otherwise it calls init to get an
 * upload id and part layout, and it saves that record before sending any part. Each part is copied
 * into a shared temp file, posted, and then recorded in the sidecar. A final confirm loop re-sends
 * any parts the server reports missing. The sidecar is deleted on completion or on a terminal
 * server answer.
 */
package com.bytedance.memory.upload;

import android.text.TextUtils;

import com.bytedance.apm.ApmContext;
import com.bytedance.memory.common.MemoryLog;
import com.bytedance.memory.tea.ReportMgr;
import com.bytedance.services.apm.api.HttpResponse;
import com.bytedance.services.apm.api.IMultipartUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mom dump 分片/断点续传上传（仅用于 dump 文件）.
 */
class MomDumpPartUploader {

    /**
     * Outcomes reported through Result; TCC_DROP and a FILE_TOO_SMALL whose single-file upload
     * succeeded both count as success in Result.isSuccess.
     */
    public enum State {
        SUCCESS,
        TCC_DROP,
        FILE_TOO_SMALL,
        FAILED
    }

    /**
     * Part size asked of the server at init; clampPartSize keeps any requested size within
     * MIN_PART_SIZE..MAX_PART_SIZE, so the default equals the lower bound.
     */
    private static final long DEFAULT_PART_SIZE = 5 * 1024 * 1024L;
    private static final long MIN_PART_SIZE = 5 * 1024 * 1024L;
    private static final long MAX_PART_SIZE = 50 * 1024 * 1024L;

    /**
     * Attempts per part, with a pause after each failed attempt that grows by one second (1 s, 2
     * s, 3 s).
     */
    private static final int MAX_PART_RETRY = 3;
    /**
     * Upper bound on confirm rounds in confirmWithRetry; each round may re-send the parts reported
     * missing.
     */
    private static final int MAX_CONFIRM_RETRY = 5;

    /**
     * Appended to the dump file's name to form the sidecar path, so each dump has its own resume
     * record in the same directory.
     */
    private static final String STATE_FILE_SUFFIX = ".momdump.partupload.state.json";
    // 断点信息过期时间：7天（超过则丢弃本地状态）
    private static final long STATE_TTL_MS = 7L * 24 * 3600 * 1000;

    /**
     * Values of the server's "real_message" field that steer control flow; any other value,
     * including "" when the field is absent, is treated as a failure.
     */
    private static final String REAL_MESSAGE_TCC_DROP = "tcc_drop";
    private static final String REAL_MESSAGE_FILE_TOO_SMALL = "file_too_small";
    private static final String REAL_MESSAGE_SUCCESS = "success";
    private static final String REAL_MESSAGE_UPLOAD_EXPIRED = "upload_expired";

    /**
     * Dump being uploaded; its length is sent at init and compared with the saved fileSize to
     * decide whether a resume record still applies.
     */
    private final File mFile;
    private final JSONObject mHeader;
    private final JSONObject mData;

    /**
     * Scheme plus authority taken from the collect URL; the init, confirm and part endpoints are
     * built on it, so the path and query of the collect URL are dropped and the scheme is always
     * https.
     */
    private final String mBaseUrl;
    private final String mDumpCollectUrl;
    private final long mDesiredPartSize;

    /**
     * Scratch copy of the current part, overwritten for every part and deleted after each part
     * request and again when upload() returns.
     */
    private final File mTempPartFile;

    private final Map<String, String> mCommonHeaders;
    /**
     * Resume record in memory; set only after a valid sidecar is loaded or after init succeeds,
     * and every part that succeeds is written through to disk from here.
     */
    private PersistedState mPersistedState;

    /**
     * Uses DEFAULT_PART_SIZE; throws MalformedURLException if the collect URL cannot be parsed.
     */
    public MomDumpPartUploader(
            String dumpCollectUrl,
            File dumpFile,
            JSONObject header,
            JSONObject data,
            Map<String, String> commonHeaders) throws MalformedURLException {
        this(
                dumpCollectUrl,
                dumpFile,
                header,
                data,
                commonHeaders,
                DEFAULT_PART_SIZE);
    }

    public MomDumpPartUploader(
            String dumpCollectUrl,
            File dumpFile,
            JSONObject header,
            JSONObject data,
            Map<String, String> commonHeaders,
            long desiredPartSize) throws MalformedURLException {
        mDumpCollectUrl = dumpCollectUrl;
        mFile = dumpFile;
        mHeader = header;
        mData = data;

        // Example: 1 MiB becomes 5 MiB, 100 MiB becomes 50 MiB, and 8 MiB is kept.
        mDesiredPartSize = clampPartSize(desiredPartSize);
        mCommonHeaders = commonHeaders;

        URL url = new URL(mDumpCollectUrl);
        mBaseUrl = "https://" + url.getAuthority();

        // Temp part file sits beside the dump, so the dump's directory must be writable.
        mTempPartFile = new File(mFile.getParentFile(), mFile.getName() + ".partupload.tmp");
    }

    /**
     * Clamps to the closed range [MIN_PART_SIZE, MAX_PART_SIZE]; the server may still answer with
     * its own part size, which is then used.
     */
    private static long clampPartSize(long desired) {
        if (desired < MIN_PART_SIZE) {
            return MIN_PART_SIZE;
        }
        if (desired > MAX_PART_SIZE) {
            return MAX_PART_SIZE;
        }
        return desired;
    }

    /**
     * Runs the whole protocol synchronously, including network calls and retry sleeps, so it must
     * not run on a thread that cannot block. Any Throwable becomes a FAILED result that carries
     * the exception message.
     */
    public Result upload() {
        try {
            if (mFile == null || !mFile.exists() || mFile.length() <= 0) {
                return new Result(State.FAILED, "", "invalid_file", false);
            }

            PersistedState state = readPersistedState();
            InitInfo initInfo = null;
            List<Integer> partsToUpload = null;

            // Resume path: the sidecar names an upload id for a file of the same length that is
            // younger than STATE_TTL_MS.
            if (isStateValidForCurrentFile(state)) {
                ReportMgr.getInstance().setPartUploadId(state.uploadId);
                ReportMgr.getInstance().setState("partsToUpload_hasinfo");
                mPersistedState = state;
                initInfo = new InitInfo(
                        state.uploadId,
                        state.partSize,
                        state.firstPartSize,
                        state.partCount,
                        state.tosUrl,
                        REAL_MESSAGE_SUCCESS);

                // Asks the server for the real progress, because the local record may lack parts
                // that were sent just before the process stopped.
                ConfirmInfo confirmInfo = doConfirm(state.uploadId);
                if (confirmInfo != null && REAL_MESSAGE_SUCCESS.equals(confirmInfo.realMessage)) {
                    if (confirmInfo.complete) {
                        deleteStateFile();
                        // The stored tos_url is used when the confirm answer omits one.
                        String tosUrl = (!TextUtils.isEmpty(confirmInfo.tosUrl)) ? confirmInfo.tosUrl : state.tosUrl;
                        return new Result(State.SUCCESS, tosUrl, confirmInfo.realMessage, false);
                    }
                    // The server's missing list takes priority; it is filtered to 1..partCount,
                    // with duplicates removed and the result sorted. Without one, the local
                    // uploadedParts record decides.
                    if (confirmInfo.missingParts != null && !confirmInfo.missingParts.isEmpty()) {
                        partsToUpload = normalizePartNumbers(confirmInfo.missingParts, state.partCount);
                    } else {
                        partsToUpload = computeMissingPartsFromLocal(state);
                    }
                } else {
                    // When the server says the upload id expired, initInfo stays null, so the init
                    // block below starts a new upload and partsToUpload stays null, which means
                    // every part is sent.
                    if (confirmInfo != null && REAL_MESSAGE_UPLOAD_EXPIRED.equals(confirmInfo.realMessage)) {
                        // 过期：丢弃本地状态并重新 init
                        deleteStateFile();
                        mPersistedState = null;
                        initInfo = null;
                    } else {
                        // A failed confirm request or another message keeps the saved layout and
                        // falls back to the parts recorded locally.
                        partsToUpload = computeMissingPartsFromLocal(state);
                    }
                }
            }

            // Reached for a fresh start or after expiry; nothing is saved until init reports
            // success.
            if (initInfo == null) {
                initInfo = doInit();
                if (initInfo == null) {
                    ReportMgr.getInstance().setState("partsToUpload_doInit_null");
                    return new Result(State.FAILED, "", "init_failed", false);
                }

                ReportMgr.getInstance().setPartUploadId(initInfo.uploadId);
                ReportMgr.getInstance().setState("partsToUpload_doInit");
                // Server declined the dump; the sidecar is removed so no later run tries to resume
                // it.
                if (REAL_MESSAGE_TCC_DROP.equals(initInfo.realMessage)) {
                    deleteStateFile();
                    return new Result(State.TCC_DROP, "", initInfo.realMessage, false);
                }
                // Result.singleUploadSuccess carries the fallback outcome, and tosUrl is null here
                // in both cases.
                if (REAL_MESSAGE_FILE_TOO_SMALL.equals(initInfo.realMessage)) {
                    // 文件太小：降级为单文件上传（dump 小文件可以直接传）
                    deleteStateFile();
                    boolean ok = uploadSingleFile();
                    return new Result(ok ? State.FILE_TOO_SMALL : State.FAILED, null, initInfo.realMessage, ok);
                }
                // Any other init message is terminal for this run and also clears the resume
                // record.
                if (!REAL_MESSAGE_SUCCESS.equals(initInfo.realMessage)) {
                    deleteStateFile();
                    return new Result(State.FAILED, "", initInfo.realMessage, false);
                }

                // init 成功后，本地持久化断点信息（下一次可续传）
                PersistedState newState = new PersistedState();
                newState.uploadId = initInfo.uploadId;
                newState.partSize = initInfo.partSize;
                newState.firstPartSize = initInfo.firstPartSize;
                newState.partCount = initInfo.partCount;
                // Stored so that a dump whose length later differs is not resumed against this
                // upload id.
                newState.fileSize = mFile.length();
                // Start of the STATE_TTL_MS window checked by isStateValidForCurrentFile.
                newState.initTimestamp = System.currentTimeMillis();
                newState.tosUrl = initInfo.tosUrl;
                mPersistedState = newState;
                // Saved before any part is sent, so a crash during the first part still leaves an
                // upload id to resume.
                writePersistedState(mPersistedState);
            }

            // A null list means every part from 1 to partCount; on resume it holds the numbers
            // still missing.
            boolean uploadOk = uploadParts(initInfo, partsToUpload);
            if (!uploadOk) {
                return new Result(State.FAILED, "", "upload_parts_failed", false);
            }
            ReportMgr.getInstance().setState("partsToUpload_confirmInfo");

            // Parts were accepted one by one; the server must still confirm that the whole upload
            // is complete.
            ConfirmInfo finalConfirm = confirmWithRetry(initInfo);
            // Success here also needs a non-empty tos_url from the final confirm; unlike the
            // resume shortcut above, no stored URL is used as a fallback.
            if (finalConfirm != null && finalConfirm.complete
                    && REAL_MESSAGE_SUCCESS.equals(finalConfirm.realMessage)
                    && !TextUtils.isEmpty(finalConfirm.tosUrl)) {
                deleteStateFile();
                return new Result(State.SUCCESS, finalConfirm.tosUrl, finalConfirm.realMessage, false);
            }

            // The sidecar is kept on these failures, so the next call can resume while it remains
            // valid.
            String msg = finalConfirm == null ? "confirm_failed" : finalConfirm.realMessage;
            String tosUrl = finalConfirm == null ? null : finalConfirm.tosUrl;
            return new Result(State.FAILED, tosUrl, msg, false);
        } catch (Throwable e) {
            MemoryLog.d(e, "MomDumpPartUploader upload error");
            return new Result(State.FAILED, "", e.getMessage(), false);
        } finally {
            // Backstop cleanup for when preparePartFile or a part request leaves the temp file
            // behind.
            if (mTempPartFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                mTempPartFile.delete();
            }
        }
    }

    /**
     * Posts the whole dump in one multipart request, with header and data as form fields. Success
     * requires HTTP 200 and an empty response body; any body text counts as failure.
     */
    public boolean uploadSingleFile() {
        try {
            List<File> list = new ArrayList<>(1);
            list.add(mFile);

            Map<String, String> params = new HashMap<>(2);
            params.put("header", mHeader.toString());
            params.put("data", mData.toString());
            ReportMgr.getInstance().setPartUploadId(null);
            ReportMgr.getInstance().setState("upload_dump_singleupload");
            HttpResponse response = ApmContext.uploadFiles(mDumpCollectUrl, list, params);
            if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String message = null;
            byte[] bytes = response.getResponseBytes();
            if (bytes != null) {
                // Decoded with the platform default charset, only for the log and the emptiness
                // test.
                message = new String(bytes);
            }
            MemoryLog.i("uploadSingleFile message:" + message + " code:" + response.getStatusCode());
            return TextUtils.isEmpty(message);
        } catch (Throwable e) {
            MemoryLog.d(e, "MomDumpPartUploader single upload error");
            return false;
        }
    }

    /**
     * Sends parts in ascending order and stops at the first part that fails all its attempts.
     * Parts already sent stay recorded in the sidecar for the next run.
     */
    private boolean uploadParts(InitInfo initInfo, List<Integer> partsToUpload) {
        // A layout without a positive count and sizes and a non-empty upload id cannot be sliced,
        // for example when init omitted its data object.
        if (initInfo.partCount <= 0 || initInfo.firstPartSize <= 0 || initInfo.partSize <= 0
                || TextUtils.isEmpty(initInfo.uploadId)) {
            return false;
        }

        List<Integer> parts = partsToUpload;
        // A null or empty list expands to the full range; for partCount 3 this is [1, 2, 3].
        if (parts == null || parts.isEmpty()) {
            parts = new ArrayList<>(initInfo.partCount);
            for (int i = 1; i <= initInfo.partCount; i++) {
                parts.add(i);
            }
        } else {
            parts = normalizePartNumbers(parts, initInfo.partCount);
            // A non-empty list with no valid numbers, for example only numbers above partCount,
            // leaves nothing to send and counts as done.
            if (parts.isEmpty()) {
                return true;
            }
        }

        for (Integer partNumberObj : parts) {
            if (partNumberObj == null) {
                continue;
            }
            int partNumber = partNumberObj;
            if (partNumber <= 0) {
                continue;
            }
            boolean ok = uploadSinglePartWithRetry(initInfo, partNumber);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on the first "success" and records the part. "upload_expired" stops at once
     * because further retries cannot succeed under that id. Any other answer, including "" for a
     * transport or parse error, is retried.
     */
    private boolean uploadSinglePartWithRetry(InitInfo initInfo, int partNumber) {
        for (int i = 0; i < MAX_PART_RETRY; i++) {
            String realMessage = uploadSinglePart(initInfo.uploadId, partNumber, initInfo.firstPartSize, initInfo.partSize);
            if (REAL_MESSAGE_SUCCESS.equals(realMessage)) {
                markPartUploaded(partNumber);
                return true;
            }
            if (REAL_MESSAGE_UPLOAD_EXPIRED.equals(realMessage)) {
                return false;
            }
            sleepQuietly(1000L * (i + 1));
        }
        return false;
    }

    /**
     * Repeats confirm until the server reports complete, a non-success message arrives, or
     * MAX_CONFIRM_RETRY rounds are spent. In each round that reports missing parts, those parts
     * are re-sent before the next confirm. Returns the last answer, which upload() checks for
     * complete, success and tos_url.
     */
    private ConfirmInfo confirmWithRetry(InitInfo initInfo) {
        if (TextUtils.isEmpty(initInfo.uploadId)) {
            return null;
        }

        ConfirmInfo lastConfirm = null;

        for (int i = 0; i < MAX_CONFIRM_RETRY; i++) {
            ConfirmInfo confirmInfo = doConfirm(initInfo.uploadId);
            lastConfirm = confirmInfo;
            // A failed request is not retried here; upload() turns null into "confirm_failed".
            if (confirmInfo == null) {
                return lastConfirm;
            }
            if (REAL_MESSAGE_UPLOAD_EXPIRED.equals(confirmInfo.realMessage)) {
                ReportMgr.getInstance().setState("upload_dump_parteupload_fail_expired");
                break;
            }
            if (!REAL_MESSAGE_SUCCESS.equals(confirmInfo.realMessage)) {
                ReportMgr.getInstance().setState("upload_dump_parteupload_fail");
                break;
            }

            if (confirmInfo.complete) {
                break;
            }

            // An incomplete answer with no missing parts falls through and confirms again at once,
            // without a pause.
            if (confirmInfo.missingParts != null && !confirmInfo.missingParts.isEmpty()) {
                // 补传 missing parts
                List<Integer> missingParts = normalizePartNumbers(confirmInfo.missingParts, initInfo.partCount);
                if (missingParts.isEmpty()) {
                    continue;
                }

                for (Integer partNumberObj : missingParts) {
                    if (partNumberObj == null) {
                        continue;
                    }
                    int partNumber = partNumberObj;
                    if (partNumber <= 0) {
                        continue;
                    }
                    boolean ok = uploadSinglePartWithRetry(initInfo, partNumber);
                    if (!ok) {
                        // Synthetic answer, so upload() reports "reupload_part_failed" together
                        // with the server's missing list.
                        return new ConfirmInfo(
                                false,
                                confirmInfo.missingParts,
                                confirmInfo.tosUrl,
                                "reupload_part_failed");
                    }
                }
                continue;
            }
        }
        return lastConfirm;
    }

    /**
     * Posts header, data, file size and the clamped part size. Returns null for a transport, HTTP,
     * empty-body or JSON failure. An answer without a data object still yields an InitInfo, so its
     * real_message can select tcc_drop, file_too_small or failure.
     */
    private InitInfo doInit() {
        String initUrl = mBaseUrl + "/monitor/collect/c/mom_dump_collect_part/init";
        try {
            JSONObject body = new JSONObject();
            body.put("header", mHeader);
            body.put("data", mData);
            body.put("file_size", mFile.length());
            body.put("part_size", mDesiredPartSize);

            HttpResponse httpResponse = ApmContext.doPost(
                    initUrl,
                    body.toString().getBytes("utf-8"),
                    mCommonHeaders);
            if (httpResponse == null || httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK
                    || httpResponse.getResponseBytes() == null) {
                return null;
            }

            String resp = new String(httpResponse.getResponseBytes(), "utf-8");
            if (TextUtils.isEmpty(resp)) {
                return null;
            }
            JSONObject json = new JSONObject(resp);
            String realMessage = json.optString("real_message", "");
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return new InitInfo(null, 0L, 0L, 0, null, realMessage);
            }
            String uploadId = data.optString("upload_id", null);
            // The server's part_size wins; if it is absent, the requested size is used.
            long partSize = data.optLong("part_size", mDesiredPartSize);
            long firstPartSize = data.optLong("first_part_size", 0L);
            int partCount = data.optInt("part_count", 0);
            String tosUrl = data.optString("tos_url", null);
            return new InitInfo(uploadId, partSize, firstPartSize, partCount, tosUrl, realMessage);
        } catch (Throwable e) {
            MemoryLog.d(e, "MomDumpPartUploader init error");
            return null;
        }
    }

    /**
     * Returns the server's view of one upload id, or null when no usable answer arrives. An answer
     * without a data object is reported as incomplete with no missing list.
     */
    private ConfirmInfo doConfirm(String uploadId) {
        String confirmUrl = mBaseUrl + "/monitor/collect/c/mom_dump_collect_part/confirm";
        try {
            JSONObject body = new JSONObject();
            body.put("upload_id", uploadId);

            HttpResponse httpResponse = ApmContext.doPost(
                    confirmUrl,
                    body.toString().getBytes("utf-8"),
                    mCommonHeaders);
            if (httpResponse == null || httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK
                    || httpResponse.getResponseBytes() == null) {
                return null;
            }

            String resp = new String(httpResponse.getResponseBytes(), "utf-8");
            if (TextUtils.isEmpty(resp)) {
                return null;
            }

            JSONObject json = new JSONObject(resp);
            String realMessage = json.optString("real_message", "");
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return new ConfirmInfo(false, null, null, realMessage);
            }

            boolean complete = data.optBoolean("complete", false);
            String tosUrl = data.optString("tos_url", null);
            List<Integer> missingParts = new ArrayList<>();
            JSONArray arr = data.optJSONArray("missing_parts");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // Non-numeric entries become 0, and normalizePartNumbers later drops them.
                    missingParts.add(arr.optInt(i));
                }
            }
            return new ConfirmInfo(complete, missingParts, tosUrl, realMessage);
        } catch (Throwable e) {
            MemoryLog.d(e, "MomDumpPartUploader confirm error");
            return null;
        }
    }

    /**
     * Returns the server's real_message for one part, or "" when the request, the slicing or the
     * parsing fails. The temp file is filled before it is attached, and it is deleted before this
     * returns.
     */
    private String uploadSinglePart(String uploadId, int partNumber, long firstPartSize, long partSize) {
        String uploadUrl = mBaseUrl + "/monitor/collect/c/mom_dump_collect_part/upload";
        try {
            IMultipartUploader uploader = ApmContext.buildMultipartUploader(uploadUrl, "UTF-8", false, mCommonHeaders);
            uploader.addFormField("upload_id", uploadId);
            uploader.addFormField("part_number", String.valueOf(partNumber));

            // Can throw IOException for a part that lies beyond the end of the file; the catch
            // block maps this to "".
            preparePartFile(partNumber, firstPartSize, partSize);
            uploader.addFilePart("file", mTempPartFile, "application/octet-stream", Collections.emptyMap());
            HashMap<String, Object> params = new HashMap();
            params.put("partNumber", partNumber);
            ReportMgr.getInstance().report("upload_dump_parteupload", params);
            MemoryLog.i("log upload_dump_parteupload_" + partNumber);
            HttpResponse httpResponse = uploader.finish();
            if (httpResponse == null || httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK
                    || httpResponse.getResponseBytes() == null) {
                return "";
            }

            String resp = new String(httpResponse.getResponseBytes(), "utf-8");
            if (TextUtils.isEmpty(resp)) {
                return "";
            }

            JSONObject json = new JSONObject(resp);
            return json.optString("real_message", "");
        } catch (Throwable e) {
            MemoryLog.d(e, "MomDumpPartUploader uploadSinglePart error, part=%d", partNumber);
            ReportMgr.getInstance().setState("upload_dump_parteupload_fail");
            return "";
        } finally {
            if (mTempPartFile.exists()) {
                mTempPartFile.delete();
            }
        }
    }


    /**
     * Copies one part's byte range into mTempPartFile. Part 1 is [0, firstPartSize); part n > 1
     * starts at firstPartSize + (n - 2) * partSize. Example with firstPartSize 3 MiB and partSize
     * 5 MiB: part 2 starts at 3 MiB and part 3 at 8 MiB. A last part that is shorter than partSize
     * is cut off at end of file by the read loop.
     */
    private void preparePartFile(int partNumber, long firstPartSize, long partSize) throws IOException {
        long offset;
        long length;
        if (partNumber == 1) {
            offset = 0L;
            length = firstPartSize;
        } else {
            // The 2L literal makes the product long, so a large part number times partSize cannot
            // overflow int.
            offset = firstPartSize + ((partNumber - 2L) * partSize);
            length = partSize;
        }

        // Example: with a 10 MiB file and the sizes above, part 4 would start at 13 MiB, so it is
        // rejected.
        if (offset < 0 || length <= 0 || offset >= mFile.length()) {
            throw new IOException("invalid part range: part=" + partNumber);
        }

        RandomAccessFile randomAccessFile = null;
        FileOutputStream outputStream = null;
        try {
            randomAccessFile = new RandomAccessFile(mFile, "r");
            randomAccessFile.seek(offset);

            // false truncates the leftover bytes of any earlier, longer part.
            outputStream = new FileOutputStream(mTempPartFile, false);
            byte[] buffer = new byte[8 * 1024];
            long remain = length;
            while (remain > 0) {
                // The cast is within int range because the value is at most 8192.
                int readBytes = randomAccessFile.read(buffer, 0, (int) Math.min(buffer.length, remain));
                // End of file before length bytes: the temp file keeps only the remaining tail.
                if (readBytes == -1) {
                    break;
                }
                outputStream.write(buffer, 0, readBytes);
                remain -= readBytes;
            }
            outputStream.flush();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Loads the sidecar, or returns null if it is absent, empty or not valid JSON;
     * isStateValidForCurrentFile then decides whether it is used.
     */
    private PersistedState readPersistedState() {
        File stateFile = getStateFile();
        if (stateFile == null || !stateFile.exists() || !stateFile.isFile()) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(stateFile);
            StringBuilder stringBuilder = new StringBuilder();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                stringBuilder.append(new String(buffer, 0, len, "utf-8"));
            }
            String content = stringBuilder.toString();
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            JSONObject json = new JSONObject(content);
            return PersistedState.fromJson(json);
        } catch (Throwable e) {
            MemoryLog.d(e, "MomDumpPartUploader read state error");
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Rewrites the whole sidecar. Errors are only logged, so the file on disk can lag behind
     * mPersistedState, and a later resume would then re-send parts.
     */
    private void writePersistedState(PersistedState state) {
        if (state == null) {
            return;
        }
        File stateFile = getStateFile();
        if (stateFile == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            byte[] bytes = state.toJson().toString().getBytes("utf-8");
            fos = new FileOutputStream(stateFile, false);
            fos.write(bytes);
            fos.flush();
        } catch (Throwable e) {
            MemoryLog.d(e, "MomDumpPartUploader write state error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void deleteStateFile() {
        File stateFile = getStateFile();
        if (stateFile == null) {
            return;
        }
        if (stateFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            stateFile.delete();
        }
    }

    /**
     * Returns null when the dump has no parent directory, which turns reading, writing and
     * deleting the sidecar into no-ops.
     */
    private File getStateFile() {
        File dir = mFile == null ? null : mFile.getParentFile();
        if (dir == null) {
            return null;
        }
        return new File(dir, mFile.getName() + STATE_FILE_SUFFIX);
    }

    /**
     * Rejects records with missing or non-positive fields, a changed file length, or an age above
     * STATE_TTL_MS. Example: a record saved 8 days ago is 691,200,000 ms old, which is over
     * 604,800,000 ms, so it is rejected.
     */
    private boolean isStateValidForCurrentFile(PersistedState state) {
        if (state == null) {
            return false;
        }
        if (TextUtils.isEmpty(state.uploadId) || state.partCount <= 0 || state.partSize <= 0
                || state.firstPartSize <= 0 || state.fileSize <= 0 || state.initTimestamp <= 0) {
            return false;
        }
        if (mFile == null || !mFile.exists()) {
            return false;
        }
        if (state.fileSize != mFile.length()) {
            return false;
        }
        return System.currentTimeMillis() - state.initTimestamp <= STATE_TTL_MS;
    }

    /**
     * Saves progress after every accepted part, so an interruption loses at most the part in
     * flight.
     */
    private void markPartUploaded(int partNumber) {
        if (mPersistedState == null || partNumber <= 0) {
            return;
        }
        mPersistedState.addUploadedPart(partNumber);
        writePersistedState(mPersistedState);
    }

    /**
     * Keeps numbers in 1..partCount, removes duplicates and sorts the rest. Example: [3, 0, 3, 7,
     * 1] with partCount 5 gives [1, 3]. It returns an empty list for a null input or a
     * non-positive count.
     */
    private List<Integer> normalizePartNumbers(List<Integer> parts, int partCount) {
        List<Integer> result = new ArrayList<>();
        if (parts == null || partCount <= 0) {
            return result;
        }
        for (Integer p : parts) {
            if (p == null) {
                continue;
            }
            int part = p;
            if (part <= 0 || part > partCount) {
                continue;
            }
            if (!result.contains(part)) {
                result.add(part);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Lists every part not in uploadedParts; for partCount 4 with [1, 3] uploaded, it returns [2,
     * 4].
     */
    private List<Integer> computeMissingPartsFromLocal(PersistedState state) {
        List<Integer> missing = new ArrayList<>();
        if (state == null || state.partCount <= 0) {
            return missing;
        }
        for (int i = 1; i <= state.partCount; i++) {
            if (state.uploadedParts == null || !state.uploadedParts.contains(i)) {
                missing.add(i);
            }
        }
        return missing;
    }

    /**
     * Restores the interrupt flag. Later sleeps then throw at once, so the remaining retries run
     * without delay.
     */
    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Outcome of upload(); tosUrl is set only by confirm answers and is null or "" on other paths.
     */
    public static final class Result {
        final State state;
        final String tosUrl;
        final String realMessage;

        // 当 init 返回 file_too_small 时，若改为单文件上传成功则为 true
        final boolean singleUploadSuccess;

        public Result(State state, String tosUrl, String realMessage, boolean singleUploadSuccess) {
            this.state = state;
            this.tosUrl = tosUrl;
            this.realMessage = realMessage;
            this.singleUploadSuccess = singleUploadSuccess;
        }

        /**
         * TCC_DROP counts as success because the server declined the dump, so no resend is needed.
         */
        public boolean isSuccess() {
            if (state == State.SUCCESS) {
                return true;
            }
            if (state == State.TCC_DROP) {
                return true;
            }
            return state == State.FILE_TOO_SMALL && singleUploadSuccess;
        }
    }

    /**
     * Upload layout from init, or from the sidecar on resume; uploadId is null and the sizes are 0
     * when the answer had no data object.
     */
    public static final class InitInfo {
        final String uploadId;
        final long partSize;
        final long firstPartSize;
        final int partCount;
        final String tosUrl;
        final String realMessage;

        public InitInfo(String uploadId, long partSize, long firstPartSize, int partCount, String tosUrl, String realMessage) {
            this.uploadId = uploadId;
            this.partSize = partSize;
            this.firstPartSize = firstPartSize;
            this.partCount = partCount;
            this.tosUrl = tosUrl;
            this.realMessage = realMessage;
        }
    }

    /**
     * Server progress for one upload id; missingParts may be null or contain out-of-range numbers,
     * so callers normalize it.
     */
    public static final class ConfirmInfo {
        final boolean complete;
        final List<Integer> missingParts;
        final String tosUrl;
        final String realMessage;

        public ConfirmInfo(boolean complete, List<Integer> missingParts, String tosUrl, String realMessage) {
            this.complete = complete;
            this.missingParts = missingParts;
            this.tosUrl = tosUrl;
            this.realMessage = realMessage;
        }
    }

    /**
     * Resume record serialized to the sidecar with snake_case keys. uploadedParts holds distinct
     * positive part numbers.
     */
    public static final class PersistedState {
        String uploadId;
        long partSize;
        long firstPartSize;
        int partCount;
        long fileSize;
        long initTimestamp;
        String tosUrl;
        final List<Integer> uploadedParts = new ArrayList<>();

        private PersistedState() {
        }

        /**
         * Fields missing from the JSON become null or 0, which isStateValidForCurrentFile rejects.
         * Part entries that are not positive integers, or that repeat, are skipped.
         */
        public static PersistedState fromJson(JSONObject json) {
            PersistedState state = new PersistedState();
            state.uploadId = json.optString("upload_id", null);
            state.partSize = json.optLong("part_size", 0L);
            state.firstPartSize = json.optLong("first_part_size", 0L);
            state.partCount = json.optInt("part_count", 0);
            state.fileSize = json.optLong("file_size", 0L);
            state.initTimestamp = json.optLong("init_timestamp", 0L);
            state.tosUrl = json.optString("tos_url", null);
            JSONArray arr = json.optJSONArray("uploaded_parts");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    int part = arr.optInt(i, -1);
                    if (part > 0 && !state.uploadedParts.contains(part)) {
                        state.uploadedParts.add(part);
                    }
                }
            }
            return state;
        }

        /**
         * Parts are written sorted from a copy, so the stored list keeps its order of insertion.
         * tos_url is omitted when empty, and fromJson then reads it back as null.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("upload_id", uploadId);
            json.put("part_size", partSize);
            json.put("first_part_size", firstPartSize);
            json.put("part_count", partCount);
            json.put("file_size", fileSize);
            json.put("init_timestamp", initTimestamp);
            if (!TextUtils.isEmpty(tosUrl)) {
                json.put("tos_url", tosUrl);
            }
            JSONArray arr = new JSONArray();
            if (uploadedParts != null && !uploadedParts.isEmpty()) {
                List<Integer> copy = new ArrayList<>(uploadedParts);
                Collections.sort(copy);
                for (Integer p : copy) {
                    if (p != null && p > 0) {
                        arr.put(p);
                    }
                }
            }
            json.put("uploaded_parts", arr);
            return json;
        }

        /**
         * Ignores non-positive and repeated numbers, so the same part recorded twice by a retry or
         * a re-send is stored once.
         */
        public void addUploadedPart(int partNumber) {
            if (partNumber <= 0) {
                return;
            }
            if (!uploadedParts.contains(partNumber)) {
                uploadedParts.add(partNumber);
            }
        }
    }
}
