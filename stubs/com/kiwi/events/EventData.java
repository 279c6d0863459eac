// Stand-in for the maker's client-library event record (com.kiwi.events.EventData): a priority and the
// name-value pairs the game's logger built.
package com.kiwi.events;

import org.apache.http.NameValuePair;

import java.util.List;

public class EventData {
	public final int priority;
	public final List<NameValuePair> params;

	public EventData(int priority, List<NameValuePair> params) {
		this.priority = priority;
		this.params = params;
	}
}
