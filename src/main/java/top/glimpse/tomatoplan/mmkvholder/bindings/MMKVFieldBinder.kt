/*
 * Backs a delegated property of an MMKVHolder with an MMKV entry. Each read and each write fetches
 * the MMKV instance for configName, which throws if none is available, and then goes to the store.
 * The key comes from getKey. Values go through the putValue and getFromMMKV extensions, which
 * choose typed storage or serialized strings from the property's class.
 */
package top.glimpse.tomatoplan.mmkvholder.bindings

import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import top.glimpse.tomatoplan.mmkvholder.MMKVHolder

class MMKVFieldBinder<T : Any>(
    private val clazz: KClass<T>,
    private val type: Type,
    private val default: T,
    private val key: String?,
    private val configName: String
) :
    ReadWriteProperty<MMKVHolder, T> {

    var field: T? = null

    private fun readValue(property: KProperty<*>): T {
        return readFromMMKV(MMKVHolder.getMMKVOrThrowError(configName), property)
    }

    private fun saveNewValue(property: KProperty<*>, value: T) {
        MMKVHolder.getMMKVOrThrowError(configName).apply {
            putValue(clazz, value, getKey(key, property))
        }.apply()
    }

    private fun readFromMMKV(mmkv: MMKV, property: KProperty<*>): T {
        val key = getKey(key, property)
        // The !! turns a null result into an exception; for example, a custom value that
        // deserializes to null ends up here.
        return mmkv.getFromMMKV(clazz, type, default, key)!!
    }

    override fun getValue(thisRef: MMKVHolder, property: KProperty<*>): T {
        return readValue(property)
    }

    override fun setValue(thisRef: MMKVHolder, property: KProperty<*>, value: T) {
        saveNewValue(property, value)
    }
}
