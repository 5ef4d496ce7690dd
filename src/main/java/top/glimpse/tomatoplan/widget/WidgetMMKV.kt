package top.glimpse.tomatoplan.widget

import com.google.gson.reflect.TypeToken
import top.glimpse.tomatoplan.bean.CATEGORY_ALL
import top.glimpse.tomatoplan.bean.Category
import top.glimpse.tomatoplan.mmkvholder.MMKVHolder

object WidgetMMKV : MMKVHolder() {
    /**
     * Stored through the serializer. The default is CATEGORY_ALL, the first entry the picker
     * offers.
     */
    var selectedCategory by bindToMMKVField(
        Category::class,
        object : TypeToken<Category>() {}.type,
        Category(CATEGORY_ALL, "全部任务", 0),
        null
    )
}
