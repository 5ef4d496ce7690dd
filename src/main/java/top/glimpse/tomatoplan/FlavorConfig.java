/*
 * Holds one public static string constant with the value "website".
 */
package top.glimpse.tomatoplan;

public class FlavorConfig {
    public static final String umengChannel = "website";
}
