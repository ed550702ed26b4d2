/*
 * Integer codes for SEI consumption outcomes, with -1 meaning no outcome yet.
 */
package com.ss.videoarch.liveplayer.log;

public interface SeiConsumptionType {
    int SEI_CONSUMPTION_UNKNOW = -1;
    int SEI_CONSUMPTION_MISSING = 0;
    int SEI_CONSUMPTION_BIG_INTERVAL = 1;
    int SEI_CONSUMPTION_SUCCESS = 2;
}
