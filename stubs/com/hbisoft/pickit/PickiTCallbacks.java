// Stand-in for the PickiT library, which no registry serves.
package com.hbisoft.pickit;

public interface PickiTCallbacks {
    void PickiTonStartListener();

    void PickiTonProgressUpdate(int progress);

    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason);
}
