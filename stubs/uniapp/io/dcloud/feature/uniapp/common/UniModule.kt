// Stand-in for the uni-app runtime (io.dcloud.feature.uniapp), which no registry serves: only what this project calls.
package io.dcloud.feature.uniapp.common

/**
 * Base of the classic modules that the host loads and whose @UniJSMethod methods JS calls.
 */
open class UniModule
