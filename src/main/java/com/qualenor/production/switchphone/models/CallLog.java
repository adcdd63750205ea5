/*
 * Empty model class with no fields or methods.
 */
package com.qualenor.production.switchphone.models;

public class CallLog {
}
