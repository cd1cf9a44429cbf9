package peltatec.bplev;

/*
 * Список возможных состояний игры.
 */
enum GameState {
	/**
	 * InputHandler acts only in GAME, MENU and RECORDS, so touches made in either PREGAME state
	 * are dropped.
	 */
	PREGAME1,
	PREGAME2,
	GAME,
	MENU,
	RECORDS
};
