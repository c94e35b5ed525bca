// Stand-in for the uni-app runtime (io.dcloud.feature.uniapp), which no registry serves: only what this project calls.
package io.dcloud.feature.uniapp.bridge

/**
 * A JS callback handed to a UniModule method.
 */
fun interface UniJSCallback {
    fun invoke(data: Any?)
}
