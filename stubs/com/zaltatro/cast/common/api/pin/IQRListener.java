// Stand-in for the cast sink SDK (com.zaltatro.cast.common): the QR-code listener (a type the wrapper passes on).
package com.zaltatro.cast.common.api.pin;

public interface IQRListener {}
