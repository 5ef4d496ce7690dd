/*
 * Converts values to strings and back, given the target reflected Type.
 */
package top.glimpse.tomatoplan.mmkvholder.bindings

import java.lang.reflect.Type

interface Serializer {
    fun deserialize(serialized: String?, type: Type): Any?
    fun serialize(toSerialize: Any?): String?
}
