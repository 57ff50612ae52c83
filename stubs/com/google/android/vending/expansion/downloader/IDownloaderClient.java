// Stand-in for the APK expansion downloader library (IDownloaderClient): the client told of download
// state and progress.
package com.google.android.vending.expansion.downloader;

/**
 * The library's interface also has onServiceConnected and the state constants, which this stub
 * lacks.
 */
public interface IDownloaderClient {

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
