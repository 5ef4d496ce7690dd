/*
 * Holds the outcome of an in-app message flow and converts it to and from a two-element list. The
 * list order is responseCode first and purchaseToken second, so fromList and toList must keep the
 * same order. Equality and hashing apply MessagesPigeonUtils.deepEquals and deepHash to each
 * field.
 */
package io.flutter.plugins.inapppurchase

/** Results of launching an in-app message flow. */
data class PlatformInAppMessageResult (
    val responseCode: PlatformInAppMessageResponse,
    /**
   * Purchase token for a subscription, if there is a subscription.
   */
val purchaseToken: String? = null
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PlatformInAppMessageResult {
      // A list shorter than two elements throws IndexOutOfBoundsException, and a wrong element
      // type throws ClassCastException; only the token may be null.
      val responseCode = pigeonVar_list[0] as PlatformInAppMessageResponse
      val purchaseToken = pigeonVar_list[1] as String?
      return PlatformInAppMessageResult(responseCode, purchaseToken)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      responseCode,
      purchaseToken,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != PlatformInAppMessageResult::class.java) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as PlatformInAppMessageResult
    return MessagesPigeonUtils.deepEquals(responseCode, that.responseCode) &&
      MessagesPigeonUtils.deepEquals(purchaseToken, that.purchaseToken)
  }

  override fun hashCode(): Int {
    // The hash is seeded with the class hash, then each field is folded in as 31 * hash +
    // fieldHash.
    var hash = PlatformInAppMessageResult::class.java.hashCode()
    hash = 31 * hash + MessagesPigeonUtils.deepHash(responseCode)
    hash = 31 * hash + MessagesPigeonUtils.deepHash(purchaseToken)
    return hash
  }
}
