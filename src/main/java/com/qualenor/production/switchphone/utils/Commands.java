/*
 * Plain enum of command names; ordinals follow declaration order, so inserting a constant shifts
 * all later ones.
 */
package com.qualenor.production.switchphone.utils;

public enum Commands {

    StartReciever,
    TotalDataSize,
    ImagesSize,
    VideosSize,
    AudiosSize,
    NumberOfContacts,
    NumberOfCallLogs,
    NumberOfCalenderEvents,
    NumberOfDocuments,
    NumberOfMessages,
    NumberOfApplications,


    SendingFailed,
    SendingComplete,

    CalculateTransfferTime


}
