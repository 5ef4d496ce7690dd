package top.glimpse.tomatoplan.widget

import com.google.gson.reflect.TypeToken
import top.glimpse.tomatoplan.bean.Category
import top.glimpse.tomatoplan.mmkvholder.MMKVHolder

object WidgetMMKV : MMKVHolder() {
    /**
     * Stored through the serializer. The default uses id -2, the first entry the picker offers.
     */
    var selectedCategory by bindToMMKVField(
        Category::class,
        object : TypeToken<Category>() {}.type,
        Category(-2, "全部任务", 0),
        null
    )
}
