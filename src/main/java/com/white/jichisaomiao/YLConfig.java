/*
 * Declares an empty class with no members.
 */
package com.white.jichisaomiao;

public class YLConfig {
}
