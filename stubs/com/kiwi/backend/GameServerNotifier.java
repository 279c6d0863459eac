// Stand-in for the maker's client-library server callback (com.kiwi.backend.GameServerNotifier).
package com.kiwi.backend;

public interface GameServerNotifier {

	void onGameServerResponse(GameResponse response);

	void onGameServerRequestFailure();

	/** Lets the game rewrite a request URL just before it is sent. */
	String updateUserAssetIdInUrl(String url);
}
