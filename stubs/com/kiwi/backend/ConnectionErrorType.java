// Stand-in for the maker's client-library connection error kinds (com.kiwi.backend.ConnectionErrorType).
package com.kiwi.backend;

public enum ConnectionErrorType {
	NO_ERROR, NO_CONNECTION, SERVER_IMPROPER_RESPONSE
}
