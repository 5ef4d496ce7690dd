/*
 * Chooses the storage key: the given one, or else the property name plus "Key", so "count" becomes
 * "countKey".
 */
package top.glimpse.tomatoplan.mmkvholder.bindings

import kotlin.reflect.KProperty

fun getKey(keySet: String?, property: KProperty<*>): String =
    keySet ?: property.name + "Key"
