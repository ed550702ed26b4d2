/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.bytedance.crash.looper;

public final class LooperPlaceholder {
}
