// Stand-in for the maker's client-library request description (com.kiwi.backend.ServerRequestParam).
package com.kiwi.backend;

public class ServerRequestParam {
	public final ServerAction action;
	public final String url;
	public final GameServerNotifier notifier;

	public ServerRequestParam(ServerAction action, String url, GameServerNotifier notifier) {
		this.action = action;
		this.url = url;
		this.notifier = notifier;
	}
}
