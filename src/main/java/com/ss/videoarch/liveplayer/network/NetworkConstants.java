/*
 * Declares an empty final class with no declared members.
 */
package com.ss.videoarch.liveplayer.network;

public final class NetworkConstants {
}
