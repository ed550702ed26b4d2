package com.bytedance.crash.dumper;

import android.text.TextUtils;

import com.bytedance.crash.jni.NativeBridge;
import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.JSONUtils;
import com.bytedance.crash.util.NumRanges;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessGroupInfo {
    private static final String FINE_NAME = "process_group.txt";

    /**
     * Treats file as a directory and has the native side write process_group.txt into it, the same
     * file pushTo later reads.
     */
    public static void dump(File file) {
        NativeBridge.anrDumpProcessGroupInfo(new File(file, FINE_NAME).getAbsolutePath());
    }

    /**
     * Nothing is written to target when the file is missing, empty or not a JSON array, or when
     * the source pid is absent from it.
     */
    public static void pushTo(JSONObject source, JSONObject target, File file) {
        JSONArray jSONArray = null;
        String readUtf8File = FileSystemUtils.readUtf8File(new File(file, FINE_NAME));
        try {
            if (!TextUtils.isEmpty(readUtf8File)) {
                jSONArray = new JSONArray(readUtf8File);
            }
        } catch (Exception unused) {
        }
        ProcessInfo createProcessGroupInfo = ProcessInfo.createProcessGroupInfo(jSONArray, source.optInt("pid"));
        if (createProcessGroupInfo == null) {
            return;
        }
        // The process itself is never in its own sibling list, so this counts only the other
        // processes sharing its parent.
        int size = createProcessGroupInfo.mSliblingList.size();
        JSONUtils.put(target, "npth_pgrp_sibling_count", Integer.valueOf(size));
        JSONUtils.put(target, "npth_pgrp_child_count", Integer.valueOf(createProcessGroupInfo.mChildList.size()));
        if (size > 0) {
            NumRanges numRanges = new NumRanges("MB");
            // Bucket bounds in MB. Memory sums are divided by 1024 before lookup, so a sum of
            // 300000 becomes 292 and falls between 256 and 512.
            numRanges.set(new Long[]{0L, 16L, 32L, 64L, 128L, 256L, 512L, 768L, 1024L, 2048L, 4096L, 8192L});
            int childCount = 0;
            long memorySize = 0;
            for (ProcessInfo processInfo : createProcessGroupInfo.mSliblingList) {
                childCount += processInfo.mChildList.size();
                memorySize += processInfo.getMemorySize();
                // Siblings whose names end in the same suffix share a key, so the last one in list
                // order wins.
                JSONUtils.put(target, "npth_pgrp_sibling_" + processInfo.getName() + "_memory_size", numRanges.get(processInfo.getMemorySize() / 1024));
            }
            JSONUtils.put(target, "npth_pgrp_sibling_child_count", Integer.valueOf(childCount));
            JSONUtils.put(target, "npth_pgrp_sibling_memory_size", numRanges.get(memorySize / 1024));
        }
        JSONUtils.put(target, "npth_pgrp_unrelated_count", Integer.valueOf(createProcessGroupInfo.mUnrelatedList.size()));
    }

    public static class ProcessInfo {
        final List<ProcessInfo> mChildList = new ArrayList();
        final String mName;
        final int mParentPid;
        final int mPid;
        final List<ProcessInfo> mSliblingList = new ArrayList();
        final List<ProcessInfo> mUnrelatedList = new ArrayList();
        final long mVmRss;
        final long mVmSwap;

        public ProcessInfo(String name, int pid, int parentPid, long vmRss, long vmSwap) {
            this.mName = name;
            this.mPid = pid;
            this.mParentPid = parentPid;
            this.mVmRss = vmRss;
            this.mVmSwap = vmSwap;
        }

        public static ProcessInfo createProcessGroupInfo(JSONArray jSONArray, int pid) {
            // A pid of 0 is what optInt gives when the source has no pid, so it is rejected.
            if (jSONArray != null && jSONArray.length() != 0 && pid != 0) {
                HashMap hashMap = new HashMap();
                for (int index = 0; index < jSONArray.length(); index++) {
                    JSONObject optJSONObject = jSONArray.optJSONObject(index);
                    String optString = optJSONObject.optString("name");
                    int optInt = optJSONObject.optInt("pid");
                    int optInt2 = optJSONObject.optInt("ppid");
                    long optLong = optJSONObject.optLong("rss");
                    long optLong2 = optJSONObject.optLong("swap");
                    // Entries with a duplicate pid overwrite earlier ones, and only the last entry
                    // for that pid is kept.
                    hashMap.put(Integer.valueOf(optInt), new ProcessInfo(optString, optInt, optInt2, optLong, optLong2));
                }
                if (hashMap.isEmpty()) {
                    return null;
                }
                ProcessInfo processInfo = (ProcessInfo) hashMap.get(Integer.valueOf(pid));
                if (processInfo == null) {
                    return null;
                }
                // Classifies every entry by walking its parent chain up to a process whose parent
                // is the target's parent. Such a process reached in zero steps is a sibling. A
                // deeper entry is filed as a child of the target or of that sibling. A chain that
                // leaves the map is unrelated.
                for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                    ProcessInfo candidate = (ProcessInfo) entry.getValue();
                    ProcessInfo ancestor = candidate;
                    int depth = 0;
                    // Walk up the parent chain until reaching a process that shares the group's parent
                    while (ancestor != null) {
                        if (ancestor.mParentPid != processInfo.mParentPid) {
                            ancestor = (ProcessInfo) hashMap.get(Integer.valueOf(ancestor.mParentPid));
                            depth++;
                            continue;
                        }
                        if (ancestor.mPid == pid) {
                            if (depth != 0) {
                                processInfo.mChildList.add(candidate);
                            }
                        } else if (depth != 0) {
                            ancestor.mChildList.add(candidate);
                        } else {
                            processInfo.mSliblingList.add(candidate);
                        }
                        break;
                    }
                    if (ancestor == null && candidate != null) {
                        processInfo.mUnrelatedList.add(candidate);
                    }
                }
                return processInfo;
            }
            return null;
        }

        public long getMemorySize() {
            return this.mVmRss + this.mVmSwap;
        }

        // Returns the part after the last ':' (the sub-process suffix), or the full name if there is none
        public String getName() {
            int lastIndexOf = this.mName.lastIndexOf(58);
            // A trailing ':' would leave an empty suffix, so the full name is returned instead.
            if (lastIndexOf < 0 || lastIndexOf == this.mName.length() - 1) {
                return this.mName;
            }
            String str = this.mName;
            return str.substring(lastIndexOf + 1);
        }
    }
}
