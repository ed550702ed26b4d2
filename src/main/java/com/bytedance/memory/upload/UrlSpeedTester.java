/*
 * Orders upload URLs by how fast each accepts a fixed 256 KiB POST. rankUrlsBySpeed submits one
 * uploadTest per URL to a small thread pool and collects each UploadResult as it completes within
 * a shared time budget. It then sorts the successful URLs by measured milliseconds and appends the
 * rest in input order. uploadTest performs one timed POST and reports failure through its result
 * rather than by throwing.
 */
package com.bytedance.memory.upload;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class UrlSpeedTester {

    /**
     * 256 * 1024 = 262144 zero bytes are posted to every URL, so raising this lengthens every
     * probe.
     */
    private static final int PROBE_SIZE_BYTES = 256 * 1024;
    private static final int PER_URL_TIMEOUT_MS = 5000;
    /**
     * Wall-clock budget for the collect loop, counted only after all tasks are submitted; it
     * equals the connect timeout, so one slow connect can use all of it.
     */
    private static final long GLOBAL_TIMEOUT_MS = 5000;

    private UrlSpeedTester() {

    }

    /**
     * Returns null or a one-element list as the same instance; otherwise returns a new list
     * holding each distinct URL once, fastest successful URL first.
     */
    public static List<String> rankUrlsBySpeed(List<String> urls) {

        if (urls == null || urls.size() <= 1) {
            return urls;
        }


        final byte[] payload = new byte[PROBE_SIZE_BYTES];

        // At most four probes run at once; with ten URLs, six wait in the queue while the same
        // 5-second budget runs down.
        ExecutorService executor = Executors.newFixedThreadPool(Math.min(urls.size(), 4));
        CompletionService<UploadResult> completionService = new ExecutorCompletionService<>(executor);

        try {
            for (final String url : urls) {
                completionService.submit(new Callable<UploadResult>() {
                    @Override
                    public UploadResult call() {
                        return uploadTest(url, payload, PER_URL_TIMEOUT_MS);
                    }
                });
            }


            long startTime = System.currentTimeMillis();
            // Iteration order is completion order; a repeated URL keeps one entry, holding the
            // cost of its last successful probe to complete.
            Map<String, Long> successResults = new LinkedHashMap<>();

            // Collect results until all probes finish or the overall time budget runs out
            for (int i = 0; i < urls.size(); i++) {
                long elapsed = System.currentTimeMillis() - startTime;
                long remaining = GLOBAL_TIMEOUT_MS - elapsed;

                if (remaining <= 0) {
                    break;
                }

                Future<UploadResult> future = null;
                try {
                    // A null result means the remaining budget elapsed with nothing finished,
                    // which ends collection and leaves unfinished probes unranked.
                    future = completionService.poll(remaining, TimeUnit.MILLISECONDS);
                    if (future == null) {
                        break;
                    }
                } catch (InterruptedException e) {
                    break;
                }

                try {
                    UploadResult result = future.get();
                    if (result.success) {
                        successResults.put(result.url, result.costMs);
                    }
                } catch (Exception e) {
                    // a failed probe is simply skipped
                }
            }

            // Interrupts probes still running; nulling the field tells the finally block that
            // shutdown already happened.
            executor.shutdownNow();
            executor = null;


            if (successResults.isEmpty()) {

                // A fresh copy in input order is returned when no probe succeeded.
                return new ArrayList<>(urls);
            }


            List<Map.Entry<String, Long>> sorted = new ArrayList<>(successResults.entrySet());
            // Collections.sort is stable, so equal costs keep completion order; for example, A at
            // 300 ms, B at 120 ms and C failed gives [B, A, C].
            Collections.sort(sorted, new Comparator<Map.Entry<String, Long>>() {
                @Override
                public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });


            List<String> result = new ArrayList<>();
            for (Map.Entry<String, Long> entry : sorted) {
                result.add(entry.getKey());
            }


            // URLs without a successful probe keep their original order at the end
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                // The check scans the list linearly and also keeps repeated input URLs from
                // appearing twice.
                if (!result.contains(url)) {
                    result.add(url);
                }
            }

            return result;

        } finally {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
            }
        }
    }


    /**
     * Catches every exception from the probe and returns a result with success false instead.
     */
    public static UploadResult uploadTest(String url, byte[] payload, int timeout) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        long startTime = 0;

        try {

            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Sends a Content-Length header and streams the body rather than buffering it in the
            // connection.
            conn.setFixedLengthStreamingMode(payload.length);


            // Timing starts before getOutputStream opens the connection, so the cost covers
            // connecting, uploading and waiting for the status line.
            startTime = System.nanoTime();


            os = conn.getOutputStream();
            os.write(payload);
            os.flush();
            os.close();
            // Nulling the stream stops the finally block from closing it a second time.
            os = null;


            int responseCode = conn.getResponseCode();
            long cost = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
            // Only 2xx counts; redirects and error statuses still carry their measured cost but
            // are not ranked.
            boolean success = (responseCode >= 200 && responseCode < 300);

            return new UploadResult(url, cost, success);

        } catch (Exception e) {
            // failures before the upload started get the worst possible cost
            long cost = (startTime == 0) ? Long.MAX_VALUE : TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
            return new UploadResult(url, cost, false);

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * costMs is Long.MAX_VALUE when the failure happened before timing started.
     */
    public static class UploadResult {
        public final String url;
        public final long costMs;
        public final boolean success;

        public UploadResult(String url, long costMs, boolean success) {
            this.url = url;
            this.costMs = costMs;
            this.success = success;
        }
    }
}
