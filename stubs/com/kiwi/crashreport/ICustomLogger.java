// Stand-in for the maker's client-library crash-report logger interface (com.kiwi.crashreport.ICustomLogger).
package com.kiwi.crashreport;

public interface ICustomLogger {

	void log(String tag, String message);

	void initCustomData(String userId, String level, String payerFlag);
}
