/*
 * Reaches an optional logger class by reflection so event reports work only when it is present;
 * the class is cached in a static field once found.
 */
package com.ss.videoarch.liveplayer.log;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class StrategyClassHelper {

    public static final String STRATEGYCENTERLOGGER_CLASS_NAME = "log.VeLSAppLog";

    /**
     * Set under the class lock; a failed lookup leaves it null, so later calls retry
     * Class.forName.
     */
    private static Class sStrategyCenterLoggerClass;

    public static boolean isStrategyLogClassExist() {
        try {
            return strategyLogClass() != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void reportAPPLog(String event, JSONObject params) {
        try {
            Class strategyCenterLogger = strategyLogClass();
            // The Method is looked up on every report and the Class object is passed as receiver,
            // so invoke succeeds only for a static method; any failure is printed, not thrown.
            Method reportAPPLogMethod = strategyCenterLogger.getDeclaredMethod("reportAPPLog", new Class[]{String.class, JSONObject.class});
            reportAPPLogMethod.setAccessible(true);

            reportAPPLogMethod.invoke(strategyCenterLogger, new Object[]{event, params});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Class<?> strategyLogClass() throws ClassNotFoundException {
        synchronized (StrategyClassHelper.class) {
            if (sStrategyCenterLoggerClass == null) {
                sStrategyCenterLoggerClass = Class.forName(STRATEGYCENTERLOGGER_CLASS_NAME);
            }
            return sStrategyCenterLoggerClass;
        }
    }
}
