// Stand-in for the maker's client-library desktop server queue (com.kiwi.backend.DesktopServerSyncManager):
// the plain queue, answers handed over on its own thread.
package com.kiwi.backend;

public class DesktopServerSyncManager extends ServerSyncManager {
}
