/*
 * Tells a listener when a sync task begins and when it finishes.
 */
package com.dallevik.entretiempos.util.helper;

public interface ISyncTaskListener {
    void newSyncTask();
    void finishSyncTask();
}
