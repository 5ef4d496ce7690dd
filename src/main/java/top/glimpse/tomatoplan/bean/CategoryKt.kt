/*
 * Defines two negative id constants, reachable from Java as static members of CategoryKt.
 */
@file:JvmName("CategoryKt")

package top.glimpse.tomatoplan.bean

const val CATEGORY_COLLECTION:Int = -1
const val CATEGORY_ALL:Int = -2
