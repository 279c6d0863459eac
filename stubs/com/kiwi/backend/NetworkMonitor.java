// Stand-in for the maker's client-library network monitor interface (com.kiwi.backend.NetworkMonitor); the game implements it.
package com.kiwi.backend;

public interface NetworkMonitor {

	boolean isConnectionError();

	void blockOnConnectionError(ConnectionErrorType type);

	void hideConnectionErrorPopup();
}
