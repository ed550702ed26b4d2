/*
 * Plain int tally from a start value; addCount adds any amount, including negative ones.
 */
package com.bytedance.apm6.frequency;

class Counter {

    private int count;

    public Counter(int initValue) {
        count = initValue;
    }

    public void addCount(int count) {
        this.count += count;
    }

    public int getCount() {
        return count;
    }
}
