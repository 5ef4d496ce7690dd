/*
 * Checks the in-app message result class: a value rebuilt from its list form equals the original
 * and has the same hash, and changing the response or the token breaks equality. ofRaw maps 1 to
 * SUBSCRIPTION_STATUS_UPDATED and returns null, rather than throwing, for a raw value such as 7.
 */
package io.flutter.plugins.inapppurchase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlatformInAppMessageResultTest {
    @Test
    fun aResultSurvivesItsListFormAndDiffersByEachField() {
        val result = PlatformInAppMessageResult(PlatformInAppMessageResponse.SUBSCRIPTION_STATUS_UPDATED, "token")
        val copy = PlatformInAppMessageResult.fromList(result.toList())

        assertEquals(result, copy)
        assertEquals(result.hashCode(), copy.hashCode())
        assertNotEquals(result, PlatformInAppMessageResult(PlatformInAppMessageResponse.SUBSCRIPTION_STATUS_UPDATED, "other"))
        assertNotEquals(result, PlatformInAppMessageResult(PlatformInAppMessageResponse.NO_ACTION_NEEDED, "token"))
        // The one-argument form must also differ from a result that carries a token.
        assertNotEquals(result, PlatformInAppMessageResult(PlatformInAppMessageResponse.SUBSCRIPTION_STATUS_UPDATED))
    }

    @Test
    fun ofRawFindsTheResponseOrNull() {
        assertEquals(PlatformInAppMessageResponse.SUBSCRIPTION_STATUS_UPDATED, PlatformInAppMessageResponse.ofRaw(1))
        assertNull(PlatformInAppMessageResponse.ofRaw(7))
    }
}
