// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: only what this project calls.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import java.io.File

/**
 * The Android side of the runtime: the application and the Activity that the host hands it.
 */
object UTSAndroid {
    private var appContext: Context? = null
    private var uniActivity: Activity? = null

    /** The host's part: hands in the application and the current Activity. */
    @JvmStatic
    fun attach(application: Context, activity: Activity?) {
        appContext = application
        uniActivity = activity
    }

    @JvmStatic
    fun getAppContext(): Context? = appContext

    @JvmStatic
    fun getUniActivity(): Activity? = uniActivity

    /** A page path such as /static/a.png, as a file under the app's files folder. */
    @JvmStatic
    fun getResourcePath(path: String): String = File(appContext!!.filesDir, path.trimStart('/')).absolutePath
}

object JSON {
    @JvmStatic
    fun stringify(value: Any?): String =
        com.alibaba.fastjson.JSON.toJSONString(if (value is UTSJSONObject) value.toMap() else value)
}

object console {
    @JvmStatic
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

/**
 * A JS regular expression; the g flag makes match return every match.
 */
open class UTSRegExp(pattern: String, flags: String) {
    val global = flags.contains('g')
    val regex = Regex(pattern, if (flags.contains('i')) setOf(RegexOption.IGNORE_CASE) else emptySet())
}

/** JS String.match: every match with g, else the first match and its groups; null when nothing matches. */
fun String.match(regExp: UTSRegExp): UTSArray<String?>? {
    val result = UTSArray<String?>()
    if (regExp.global) {
        regExp.regex.findAll(this).forEach { result.add(it.value) }
    } else {
        regExp.regex.find(this)?.groups?.forEach { result.add(it?.value) }
    }
    return if (result.isEmpty()) null else result
}

private fun Number.isIntegral() = this is Int || this is Long || this is Short || this is Byte

private fun integral(value: Long): Number = if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

/** JS parseInt: the leading digits in the radix; NaN when there are none. */
fun parseInt(string: String, radix: Number = 10): Number {
    val text = string.trim()
    val sign = if (text.startsWith("-")) -1 else 1
    val digits = text.removePrefix("-").removePrefix("+").takeWhile { Character.digit(it, radix.toInt()) >= 0 }
    return if (digits.isEmpty()) Double.NaN else integral(sign * digits.toLong(radix.toInt()))
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = this + 1

operator fun Number.plus(other: Number): Number =
    if (isIntegral() && other.isIntegral()) integral(toLong() + other.toLong()) else toDouble() + other.toDouble()
