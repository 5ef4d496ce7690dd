/*
 * Declares a class with no fields or methods, so instances hold no state.
 */
package top.glimpse.tomatoplan

class CalendarReminder {

}
