// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: only what this project calls.
package io.dcloud.uts

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * A JS object: entries by key. The fields that a subclass or an `object :` declares count as entries.
 */
open class UTSJSONObject : UTSObject() {
    private val entries = LinkedHashMap<String, Any?>()

    private fun fields(): List<Field> {
        val found = ArrayList<Field>()
        var type: Class<*>? = javaClass
        while (type != null && type != UTSJSONObject::class.java) {
            type.declaredFields.filterTo(found) { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            type = type.superclass
        }
        return found
    }

    operator fun get(key: String): Any? {
        val field = fields().firstOrNull { it.name == key } ?: return entries[key]
        field.isAccessible = true
        return field.get(this)
    }

    operator fun set(key: String, value: Any?) {
        val field = fields().firstOrNull { it.name == key }
        if (field == null) {
            entries[key] = value
        } else {
            field.isAccessible = true
            field.set(this, value)
        }
    }

    /** Every entry, declared fields first. */
    fun toMap(): kotlin.collections.Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        for (field in fields()) {
            field.isAccessible = true
            map[field.name] = field.get(this)
        }
        map.putAll(entries)
        return map
    }
}
