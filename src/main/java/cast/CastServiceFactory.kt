/*
 * Creates a cast service by reflection from a class looked up by name at runtime. Only service id
 * 1 is handled; any other id, or a missing class, returns null.
 */
package cast

import android.app.Application
import equality.areItemsEqual
import logging.Logger
import castservice.CastService
import kotlin.reflect.typeOf

object CastServiceFactory {

    fun createCastService(service: Int, application: Application): CastService? {
        Logger.e("CastServiceFactory", "createCastService: called")
        var castService: CastService? = null
        if (service == 1) {
            try {
                Logger.e("CastServiceFactory", "case SERVICE_GARDALOR: get GardaLorManager instance")
                val byteClazz = Class.forName("com.cyvarel.gardalor.GardaLorManager")
                Logger.e("CastServiceFactory", "case SERVICE_GARDALOR: get GardaLorManager instance, byteClazz = $byteClazz")
                val ktClazz = byteClazz.kotlin
                Logger.e("CastServiceFactory", "case SERVICE_GARDALOR: get GardaLorManager instance, ktClazz = $ktClazz")
                // Every constructor whose sole parameter type equals Application is called, since
                // the loop does not stop at a match; if several match, the last one that yields a
                // CastService is kept.
                for (constructor in ktClazz.constructors) {
                    Logger.e("CastServiceFactory", "case SERVICE_GARDALOR: get GardaLorManager constructors, constructor = $constructor")
                    if (constructor.parameters.size == 1 && areItemsEqual(constructor.parameters[0].type, typeOf<Application>())) {
                        val ktClazzInstance = constructor.call(application)
                        Logger.e("CastServiceFactory", "ktClazz instance: $ktClazzInstance")
                        // A constructed object that is not a CastService is discarded, leaving the
                        // result unchanged.
                        if (ktClazzInstance is CastService) {
                            castService = ktClazzInstance
                        }
                    }
                }
            }catch (e: ClassNotFoundException) {
                Logger.e("CastServiceFactory", "createCastService: NoSuchMethodException, ${e.message}")
                Logger.e("CastServiceFactory", "createCastService called, doesn't launch GardaLor service")
            }
        }
        return castService
    }
}
