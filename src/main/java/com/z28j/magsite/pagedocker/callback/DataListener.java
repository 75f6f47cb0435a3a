/*
 * Three calls that the slots use to hand over a parsed page data object, each posted through
 * postToUiThread.
 */
package com.z28j.magsite.pagedocker.callback;

public interface DataListener<Data> {
    void appendData(Data data);

    void insertData(Data data);

    void setData(Data data);
}
