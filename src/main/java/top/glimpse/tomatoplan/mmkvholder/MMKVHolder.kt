/*
 * Lets subclasses declare properties stored in MMKV. Each declaration becomes an MMKVFieldBinder
 * delegate tied to a config name. The companion caches one MMKV instance per config name and
 * creates it on first request. Creation opens a multi-process MMKV, imports the SharedPreferences
 * file of the same name into it, and then clears that file. setContext must run MMKV.initialize
 * before any instance is opened.
 */
package top.glimpse.tomatoplan.mmkvholder

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import top.glimpse.tomatoplan.MyApplication
import top.glimpse.tomatoplan.mmkvholder.bindings.GsonSerializer
import top.glimpse.tomatoplan.mmkvholder.bindings.MMKVFieldBinder
import top.glimpse.tomatoplan.mmkvholder.bindings.Serializer

abstract class MMKVHolder(private val configName: String = defaultSharedPreferencesName) {

    /**
     * The anonymous TypeToken subclass keeps the full generic type, such as List<String>, which
     * T::class alone would reduce to List.
     */
    inline fun <reified T : Any> bindToPreferenceField(default: T, key: String? = null): ReadWriteProperty<MMKVHolder, T> =
        bindToMMKVField(T::class, object : TypeToken<T>() {}.type, default, key)

    fun <T : Any> bindToMMKVField(
        clazz: KClass<T>,
        type: Type,
        default: T,
        key: String?,
        configId: String = configName
    ): ReadWriteProperty<MMKVHolder, T> =
        MMKVFieldBinder(
            clazz, type, default, key, configId
        )

    companion object {
        var serializer: Serializer = GsonSerializer(Gson())
        fun setContext(context: Context) {
            MMKV.initialize(context)
        }

        val defaultSharedPreferencesName: String
            get() = "floating_app_preferences"

        private val spMap: MutableMap<String, MMKV> = ConcurrentHashMap()
        private fun initMMKV(
            configFileName: String
        ): MMKV {
            val defaultMmkv = MMKV.mmkvWithID(configFileName, MMKV.MULTI_PROCESS_MODE)
            val fromPreferences =
                MyApplication.instance.getSharedPreferences(configFileName, Context.MODE_PRIVATE)
            defaultMmkv.importFromSharedPreferences(fromPreferences)
            // Clearing after the import means a later initialization finds nothing to import, so
            // old preference values cannot overwrite newer MMKV values.
            fromPreferences.edit().clear().apply()
            return defaultMmkv
        }

        fun getMMKVOrThrowError(configFileName: String): MMKV {
            return if (spMap[configFileName] != null) {
                spMap[configFileName]!!
            } else {
                spMap[configFileName] = initMMKV(configFileName)
                spMap[configFileName]!!
            }
        }
    }
}
