// Stand-in for the maker's client-library log level (com.kiwi.Log.LOG_LEVEL), given to Utilities.initializeKiwiLibrary.
package com.kiwi.Log;

public enum LOG_LEVEL {
	LOG_LVL1
}
