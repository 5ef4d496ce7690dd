/*
 * Declares an abstract class with no members; being abstract, it cannot be instantiated.
 */
package top.glimpse.tomatoplan.notification;

public abstract class EmptyBaseA {
}
