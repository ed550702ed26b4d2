/*
 * Summarizes the process group around one process for a crash report. dump asks the native layer
 * to write a JSON array of processes into a directory, and pushTo later reads that same file,
 * builds the group with ProcessInfo.createProcessGroupInfo and writes counts and bucketed memory
 * sizes into target. The process named by source's "pid" is the anchor, and every other listed
 * process becomes its sibling (same parent pid), a descendant of it or of a sibling, or unrelated.
 */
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessGroupInfo {
    private static final String FILE_NAME = "process_group.txt";

    public static void dump(File file) {
        NativeBridge.anrDumpProcessGroupInfo(new File(file, FILE_NAME).getAbsolutePath());
    }

    public static void pushTo(JSONObject source, JSONObject target, File file) {
        JSONArray processes = null;
        String content = FileSystemUtils.readUtf8File(new File(file, FILE_NAME));
        // A missing, empty or unparsable file leaves processes null, so createProcessGroupInfo
        // returns null and nothing is written to target.
        try {
            if (!TextUtils.isEmpty(content)) {
                processes = new JSONArray(content);
            }
        } catch (Exception ignored) {
        }
        // A missing "pid" in source reads as 0, which createProcessGroupInfo also rejects.
        ProcessInfo processInfo = ProcessInfo.createProcessGroupInfo(processes, source.optInt("pid"));
        if (processInfo == null) {
            return;
        }
        int size = processInfo.mSiblingList.size();
        JSONUtils.put(target, "npth_pgrp_sibling_count", Integer.valueOf(size));
        JSONUtils.put(target, "npth_pgrp_child_count", Integer.valueOf(processInfo.mChildList.size()));
        if (size > 0) {
            NumRanges numRanges = new NumRanges("MB");
            // Sizes are divided by 1024 before lookup so they compare against these MB bounds.
            numRanges.set(new Long[]{0L, 16L, 32L, 64L, 128L, 256L, 512L, 768L, 1024L, 2048L, 4096L, 8192L});
            int childCount = 0;
            long memorySize = 0;
            for (ProcessInfo sibling : processInfo.mSiblingList) {
                // A sibling's child list holds its descendants at any depth, so this totals every
                // process below all siblings.
                childCount += sibling.mChildList.size();
                memorySize += sibling.getMemorySize();
                // Siblings whose getName results match write the same key, so only the last one
                // iterated stays.
                JSONUtils.put(target, "npth_pgrp_sibling_" + sibling.getName() + "_memory_size", numRanges.get(sibling.getMemorySize() / 1024));
            }
            JSONUtils.put(target, "npth_pgrp_sibling_child_count", Integer.valueOf(childCount));
            JSONUtils.put(target, "npth_pgrp_sibling_memory_size", numRanges.get(memorySize / 1024));
        }
        JSONUtils.put(target, "npth_pgrp_unrelated_count", Integer.valueOf(processInfo.mUnrelatedList.size()));
    }

    /**
     * Only the anchor's sibling and unrelated lists are filled; child lists fill for the anchor
     * and for its siblings.
     */
    public static class ProcessInfo {
        final List<ProcessInfo> mChildList = new ArrayList<>();
        final String mName;
        final int mParentPid;
        final int mPid;
        final List<ProcessInfo> mSiblingList = new ArrayList<>();
        final List<ProcessInfo> mUnrelatedList = new ArrayList<>();
        final long mVmRss;
        final long mVmSwap;

        public ProcessInfo(String name, int pid, int parentPid, long vmRss, long vmSwap) {
            this.mName = name;
            this.mPid = pid;
            this.mParentPid = parentPid;
            this.mVmRss = vmRss;
            this.mVmSwap = vmSwap;
        }

        public static ProcessInfo createProcessGroupInfo(JSONArray processes, int pid) {
            if (processes != null && processes.length() != 0 && pid != 0) {
                Map<Integer, ProcessInfo> processByPid = new HashMap<>();
                for (int index = 0; index < processes.length(); index++) {
                    JSONObject process = processes.optJSONObject(index);
                    String name = process.optString("name");
                    int processPid = process.optInt("pid");
                    int parentPid = process.optInt("ppid");
                    long vmRss = process.optLong("rss");
                    long vmSwap = process.optLong("swap");
                    // A repeated pid replaces the earlier entry, so the last one in the array
                    // wins.
                    processByPid.put(processPid, new ProcessInfo(name, processPid, parentPid, vmRss, vmSwap));
                }
                if (processByPid.isEmpty()) {
                    return null;
                }
                ProcessInfo processInfo = processByPid.get(pid);
                if (processInfo == null) {
                    return null;
                }
                // Every entry, the anchor included, is classified by walking up its parent chain.
                // The anchor stops at depth 0 on its own pid and is added nowhere.
                for (Map.Entry<Integer, ProcessInfo> entry : processByPid.entrySet()) {
                    ProcessInfo candidate = entry.getValue();
                    ProcessInfo ancestor = candidate;
                    int depth = 0;
                    // Walk up the parent chain until reaching a process that shares the group's parent
                    while (ancestor != null) {
                        if (ancestor.mParentPid != processInfo.mParentPid) {
                            ancestor = processByPid.get(ancestor.mParentPid);
                            depth++;
                            continue;
                        }
                        // Example with anchor pid 100 and ppid 1: pid 101 with ppid 1 stops at
                        // depth 0 and becomes a sibling. Pid 102 with ppid 100 climbs once to the
                        // anchor and becomes its child. Pid 103 with ppid 101 climbs once to 101
                        // and joins 101's child list.
                        if (ancestor.mPid == pid) {
                            if (depth != 0) {
                                processInfo.mChildList.add(candidate);
                            }
                        } else if (depth != 0) {
                            ancestor.mChildList.add(candidate);
                        } else {
                            processInfo.mSiblingList.add(candidate);
                        }
                        break;
                    }
                    // The chain left the map before reaching the anchor's parent pid, for example
                    // pid 200 with ppid 50 when 50 is not listed, so the process counts as
                    // unrelated.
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
            int colonIndex = this.mName.lastIndexOf(':');
            if (colonIndex < 0 || colonIndex == this.mName.length() - 1) {
                return this.mName;
            }
            // For "app:push" this returns "push", and an empty name returns itself.
            return this.mName.substring(colonIndex + 1);
        }
    }
}
