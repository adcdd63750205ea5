/*
 * Plain enum of nine data kinds: four CSV types, then five media, document and app types.
 */
package com.qualenor.production.switchphone.utils;

public enum FileTypes {

    ContactsCsv,
    MessagesCsv,
    CallLogsCsv,
    CalendarCsv,
    VideoType,
    AudioType,
    ImageType,
    DocumentType,
    ApplicationType

}
