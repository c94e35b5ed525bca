// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: only what this project calls.
package io.dcloud.uts

/**
 * Base of the UTS classes that the modules declare.
 */
open class UTSObject

/**
 * Marks a property that JSON must always carry.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/**
 * A JS function handed to native code; invoked with any arguments.
 */
abstract class UTSCallback {
    abstract operator fun invoke(vararg args: Any?): Any?
}
