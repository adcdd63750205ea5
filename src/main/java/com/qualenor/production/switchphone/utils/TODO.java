/*
 * Declares an empty public class in the utils package.
 */
package com.qualenor.production.switchphone.utils;

public class TODO {
}
