// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: only what this project calls.
package io.dcloud.uts

/**
 * A JS array: a real list, indexed by Number.
 */
open class UTSArray<T> : ArrayList<T>() {
    val length: Number
        get() = size

    operator fun get(index: Number): T = get(index.toInt())

    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }

    fun <R> map(callback: (value: T, index: Number, array: UTSArray<T>) -> R): UTSArray<R> {
        val result = UTSArray<R>()
        for (i in indices) {
            result.add(callback(get(i), i, this))
        }
        return result
    }

    companion object {
        @JvmStatic
        fun <T> fromNative(list: List<*>?): UTSArray<T> {
            val result = UTSArray<T>()
            @Suppress("UNCHECKED_CAST")
            list?.let { result.addAll(it as List<T>) }
            return result
        }
    }
}

/**
 * A JS Uint8Array: holds 0..255, so a byte -1 stored reads back 255.
 */
open class Uint8Array(size: Int) {
    private val values = IntArray(size)

    val length: Number
        get() = values.size

    operator fun get(index: Number): Number = values[index.toInt()]

    operator fun set(index: Number, value: Number) {
        values[index.toInt()] = value.toInt() and 0xFF
    }

    companion object {
        @JvmStatic
        fun from(items: List<Number>): Uint8Array {
            val array = Uint8Array(items.size)
            for (i in items.indices) {
                array[i] = items[i]
            }
            return array
        }
    }
}

/**
 * A JS Map: a java.util.Map that keeps insertion order.
 */
open class Map<K, V> : LinkedHashMap<K, V>()
