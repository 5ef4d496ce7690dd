/*
 * Reads and writes MMKV values by Kotlin class, dispatching on the class's simple name. String,
 * Int, Long, Float and Boolean use MMKV's typed methods. Any other class is stored as a string
 * made by MMKVHolder.serializer and is read back through that serializer using the reflected Type.
 * The serializer must therefore be set before a custom type is stored or read.
 */
package top.glimpse.tomatoplan.mmkvholder.bindings

import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import kotlin.reflect.KClass
import top.glimpse.tomatoplan.mmkvholder.MMKVHolder

fun MMKV.putValue(kClass: KClass<*>, value: Any, key: String) {
    when (kClass.simpleName) {
        "String" -> putString(key, value as String)
        "Int" -> putInt(key, value as Int)
        "Long" -> putLong(key, value as Long)
        "Float" -> putFloat(key, value as Float)
        "Boolean" -> putBoolean(key, value as Boolean)
        else -> {
            putString(key, serialize<Any?>(value))
        }
    }
}


/**
 * Throws with Errors.serializerNotSet when MMKVHolder.serializer is null, so only the custom-type
 * paths need a serializer.
 */
private fun getSerializer(): Serializer {
    return MMKVHolder.serializer
        ?: throw Error(Errors.serializerNotSet)
}

private fun <T> serialize(value: T): String? {
    return getSerializer().serialize(value)
}

private fun <T> deserialize(string: String, type: Type): T? {
    return getSerializer().deserialize(string, type) as? T
}


fun <T : Any> MMKV.getFromMMKV(
    kClass: KClass<T>,
    type: Type,
    key: String
): T? {
    return getFromMMKV(kClass, type, getDefault(kClass), key)
}

/**
 * Fallback defaults for the key-only overload are -1 for numbers, false for Boolean, and null for
 * String and custom types.
 */
private fun <T : Any> getDefault(kClass: KClass<T>) = when (kClass.simpleName) {
    "Int" -> -1
    "Long" -> -1L
    "Float" -> -1f
    "Boolean" -> false
    else -> null
} as? T


fun <T : Any> MMKV.getFromMMKV(
    kClass: KClass<T>,
    type: Type,
    defaultValue: T?,
    key: String
): T? {
    return when (kClass.simpleName) {
        "String" -> this.getString(key, defaultValue as? String)
        "Int" -> this.getInt(key, defaultValue as Int)
        "Long" -> this.getLong(key, defaultValue as Long)
        "Float" -> this.getFloat(key, defaultValue as Float)
        "Boolean" -> this.getBoolean(key, defaultValue as Boolean)
        else -> {
            // Custom types are stored as serialized strings
            this.getString(key, serialize(defaultValue))?.let {
                // A missing key falls back to the serialized default, which is then parsed back. A
                // null string skips parsing and yields null.
                deserialize<T>(it, type)
            }
        }
    } as T?
}
