/*
 * Declares an empty final class with no constants, fields or methods.
 */
package com.ss.videoarch.liveplayer.log;

public final class LogConstants {
}
