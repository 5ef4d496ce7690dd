package top.glimpse.tomatoplan.mmkvholder

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.glimpse.tomatoplan.Launcher
import top.glimpse.tomatoplan.bean.Category

object SampleSettings : MMKVHolder("test_settings") {
    var count by bindToPreferenceField(5)
    var label by bindToPreferenceField("none", "labelStoredHere")
    var categories by bindToPreferenceField(listOf(Category(1, "a", 1)))
}

@RunWith(RobolectricTestRunner::class)
class MMKVFieldBinderTest {
    @Before
    fun newProcess() = Launcher.newProcess()

    @Test
    fun plainValuesReadTheirDefaultUntilSetAndAreStoredUnderTheirKey() {
        assertEquals(5, SampleSettings.count)
        assertEquals("none", SampleSettings.label)

        SampleSettings.count = 9
        SampleSettings.label = "x"

        val stored = MMKVHolder.getMMKVOrThrowError("test_settings")
        assertEquals(9, stored.getInt("countKey", 0))
        assertEquals("x", stored.getString("labelStoredHere", null))
        assertEquals(9, SampleSettings.count)
    }

    @Test
    fun customTypesGoThroughTheSerializerWithTheirGenericType() {
        assertEquals(listOf(Category(1, "a", 1)), SampleSettings.categories)

        SampleSettings.categories = listOf(Category(2, "b", 3), Category(4, "c", 5))

        assertEquals(Category(4, "c", 5), SampleSettings.categories[1])
        assertEquals(
            """[{"id":2,"name":"b","sortId":3},{"id":4,"name":"c","sortId":5}]""",
            MMKVHolder.getMMKVOrThrowError("test_settings").getString("categoriesKey", null)
        )
    }
}
