// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): mirror statistics (a type the app receives and ignores).
package com.zaltatro.cast.common.sink;

public class Statistics {}
