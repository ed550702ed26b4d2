// Stand-in for the cast sink SDK (com.zaltatro.cast.common): the pin-code listener (a type the wrapper passes on).
package com.zaltatro.cast.common.api.pin;

public interface IPinListener {}
