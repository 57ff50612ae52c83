// Stand-in for the Skobbler maps SDK: callbacks about offline map versions.
package com.skobbler.ngx.versioning;

public interface SKMapUpdateListener {

    void onNewVersionDetected(int version);

    void onMapVersionSet(int version);

    void onNoNewVersionDetected();

    void onVersionFileDownloadTimeout();
}
