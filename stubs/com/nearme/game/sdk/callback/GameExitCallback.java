// Stand-in for the game-center SDK (a sign-in and billing service): the called members only.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
	void exitGame();
}
