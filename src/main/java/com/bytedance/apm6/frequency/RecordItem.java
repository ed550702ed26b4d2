/*
 * Plain holder for one recorded entry, filled either as a category and key pair or as a command
 * with its duration; fields a constructor leaves unset stay null or 0.
 */
package com.bytedance.apm6.frequency;

class RecordItem {

    private String category;
    private String key;
    private String command;
    private long duration;
    /**
     * Volatile so a change made by setUsing on one thread is visible to isUsing on others.
     */
    private volatile boolean isUsing = false;

    public RecordItem() {
    }

    public RecordItem(String command, long duration) {
        this.command = command;
        this.duration = duration;
    }

    public RecordItem(String category, String key) {
        this.category = category;
        this.key = key;
    }

    public String getCategory() {
        return category;
    }

    public String getCommand() {
        return command;
    }

    public long getDuration() {
        return duration;
    }

    public String getKey() {
        return key;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUsing(boolean using) {
        isUsing = using;
    }
}
