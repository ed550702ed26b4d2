// Stand-in for the cast sink SDK (com.zaltatro.cast.common): the browse-data listener (a type the wrapper passes on).
package com.zaltatro.cast.common.api;

public interface IBrowseDataListener {}
