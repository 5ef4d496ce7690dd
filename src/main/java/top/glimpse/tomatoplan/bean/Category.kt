/*
 * Holds a category's id, name and sortId as mutable properties.
 */
package top.glimpse.tomatoplan.bean

data class Category(var id:Int,var name:String,var sortId:Int)
