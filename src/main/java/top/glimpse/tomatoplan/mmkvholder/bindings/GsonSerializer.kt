/*
 * Adapts a Gson instance to Serializer, turning values into JSON strings and parsing them back by
 * reflected Type.
 */
package top.glimpse.tomatoplan.mmkvholder.bindings

import com.google.gson.Gson
import java.lang.reflect.Type

class GsonSerializer(val gson: Gson) : Serializer {
    override fun serialize(toSerialize: Any?): String? {
        return gson.toJson(toSerialize)
    }

    override fun deserialize(serialized: String?, type: Type): Any? {
        try {
            return gson.fromJson(serialized, type)
        } catch (e: Throwable) {
            // Any parse failure becomes an Error that names the target type and the raw string.
            throw Error("Error in parsing to $type. The string to parse: \"$serialized\"", e)
        }
    }
}
