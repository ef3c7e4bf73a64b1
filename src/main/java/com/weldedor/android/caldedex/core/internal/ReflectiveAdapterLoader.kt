/*
 * Loads a mediation adapter by class name through reflection and returns it on the success side of
 * Either. Any Exception, whether the class is missing, cannot be instantiated or is not an
 * InitializableNetwork, is logged and reported as AdapterLoadError.InvalidClassname.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

class ReflectiveAdapterLoader {

    fun loadAdapter(className: String): Either<AdapterLoadError, InitializableNetwork> = try {
        val clazz = Class.forName(className)
        // newInstance needs an accessible no-argument constructor; if there is none, it throws and
        // control goes to the catch.
        val instance = clazz.newInstance()
        (instance as InitializableNetwork).success()
    } catch (exception: Exception) {
        CaldeDexLogger.error { exception.reflectionErrorMessage() }
        AdapterLoadError.InvalidClassname.error()
    }

    private companion object {
        private fun Exception.reflectionErrorMessage(): String =
            ExceptionMessageFormatter.format(this, StringBuilder("(Reflection) exception: "))
    }
}
