// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): the preempt listener (a type the wrapper passes on).
package com.zaltatro.cast.common.sink;

public interface IPreemptListener {}
