// Stand-in for the uni-app runtime (io.dcloud.feature.uniapp), which no registry serves: only what this project calls.
package io.dcloud.feature.uniapp.annotation

/**
 * Marks a UniModule method that JS may call; uiThread says where the host runs it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UniJSMethod(val uiThread: Boolean = true)
