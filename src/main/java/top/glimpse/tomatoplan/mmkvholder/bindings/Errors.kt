/*
 * Holds the message thrown when a custom type is stored without a serializer.
 */
package top.glimpse.tomatoplan.mmkvholder.bindings

object Errors {
    val serializerNotSet = "Serializer needs to be set if you want to use custom types"
}
