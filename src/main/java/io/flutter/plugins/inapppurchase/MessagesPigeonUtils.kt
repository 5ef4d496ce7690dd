package io.flutter.plugins.inapppurchase

/** Deep equality and hashing for the values the Pigeon data classes hold. */
object MessagesPigeonUtils {
  /** Lists, maps and arrays are equal when their elements are, recursively; anything else by equals. */
  fun deepEquals(a: Any?, b: Any?): Boolean {
    if (a is ByteArray && b is ByteArray) return a.contentEquals(b)
    if (a is IntArray && b is IntArray) return a.contentEquals(b)
    if (a is LongArray && b is LongArray) return a.contentEquals(b)
    if (a is DoubleArray && b is DoubleArray) return a.contentEquals(b)
    if (a is Array<*> && b is Array<*>) return deepEquals(a.asList(), b.asList())
    if (a is List<*> && b is List<*>) {
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size && a.all { (key, value) -> b.containsKey(key) && deepEquals(value, b[key]) }
    }
    return a == b
  }

  /** A hash that agrees with deepEquals: equal values give equal hashes. */
  fun deepHash(value: Any?): Int {
    return when (value) {
      null -> 0
      is ByteArray -> value.contentHashCode()
      is IntArray -> value.contentHashCode()
      is LongArray -> value.contentHashCode()
      is DoubleArray -> value.contentHashCode()
      is Array<*> -> deepHash(value.asList())
      is List<*> -> value.fold(1) { hash, element -> 31 * hash + deepHash(element) }
      // Entries are summed, so the hash does not depend on the map's order.
      is Map<*, *> -> value.entries.sumOf { deepHash(it.key) xor deepHash(it.value) }
      else -> value.hashCode()
    }
  }
}
