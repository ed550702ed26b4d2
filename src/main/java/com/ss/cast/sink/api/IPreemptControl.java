/*
 * Declares a single callback that receives a preempt type, a message, and the current and incoming
 * clients.
 */
package com.ss.cast.sink.api;

import com.zaltatro.cast.common.sink.ClientInfo;

public interface IPreemptControl {
    void preempt(int type, String message, ClientInfo current, ClientInfo incoming);
}
