/*
 * Declares an abstract class whose static setup method does nothing when called.
 */
package top.glimpse.tomatoplan.notification;

public abstract class ChannelSetup {
    public static void setup() {}
}
