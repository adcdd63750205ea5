/*
 * Holds fixed English category labels, matching the localized ones in Constants by field name,
 * plus key names for an address and port and a settings request code.
 */
package com.qualenor.production.switchphone.utils;

public class Consts
{
    public static String IP="ip_address";
    public static String PORT="port";
    public static String contacts="Contacts";
    public static String messages="Messages";
    public static String callLogs="Call Logs";
    public static String calendarData="Calender Data";

    public static String videos="Videos";
    public static String audios="Audio";
    public static String pictures="Pictures";
    public static String documents="Documents";
    public static String applications="Applications";

    public static final int SYSTEM_SETTINGS_REQUEST_CODE = 5522;
}
