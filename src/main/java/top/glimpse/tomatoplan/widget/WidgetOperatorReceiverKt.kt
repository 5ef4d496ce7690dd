/*
 * Holds a private TAG string under a fixed Java facade class name.
 */
@file:JvmName("WidgetOperatorReceiverKt")

package top.glimpse.tomatoplan.widget

private val TAG = "MyBroadcastReceiver"
