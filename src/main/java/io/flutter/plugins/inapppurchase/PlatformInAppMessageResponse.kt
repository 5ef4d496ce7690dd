package io.flutter.plugins.inapppurchase

/** Errors that occurred while launching an in-app message. */
enum class PlatformInAppMessageResponse(val raw: Int) {
  /** User did not take any action. */
  NO_ACTION_NEEDED(0),
  /** User changed the subscription status. */
  SUBSCRIPTION_STATUS_UPDATED(1);

  companion object {
    /**
     * Returns null when no constant has the given raw value, so callers must handle codes they
     * don't know.
     */
    fun ofRaw(raw: Int) = values().firstOrNull { it.raw == raw }
  }
}
