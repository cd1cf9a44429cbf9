/*
 * Queues raw touch events and later dispatches them according to the game state. onPress, onDrag
 * and onRelease add events to a MoveHistory queue, and processQueue takes them off and sends
 * presses and drags to handlePress and handleDrag. The accepting flag is shared by both sides.
 * lockInput clears it and drops every queued event except releases, and the next processed UP
 * turns accepting back on and stops both repeaters. So after a board touch, the rest of that
 * gesture is ignored until the finger is lifted.
 */
package peltatec.bplev;

class InputHandler 
{
	final GameBoard game;
	private MoveHistory queue;
	private boolean accepting;
	
	InputHandler(GameBoard gameBoard) 
	{
		this.game = gameBoard;
		this.queue = new MoveHistory(50);
		this.accepting = true;
	}
	
	/**
	 * Drags matter only on the records screen, where they scroll the view.
	 */
	private void handleDrag(int tx, int ty) 
	{
		if (this.game.state == GameState.RECORDS)
		{
			this.game.recordsView.dragBy(this.game.gameSettings.mode, ty);
			return;
		}		
	}

	private void handlePress(int tx, int ty)
	{
		// A press on the records panel returns to menu page 1. A press anywhere else starts a
		// scroll drag.
		if (this.game.state == GameState.RECORDS)
		{
			if(this.game.recordsView.panel.contains(tx, ty))
			{
				this.game.soundPlayer.play(3);
				this.game.buttonPanel.scene.setCurrent(1);
				this.game.state = GameState.MENU;
			}
			else
			{
				this.game.recordsView.startDrag(ty);
			}
			return;
		}
		if (this.game.state == GameState.MENU
				|| this.game.state == GameState.GAME) {
			int button = this.game.buttonPanel.hitTest(tx, ty);
			// Button 8 is handled the same way in both MENU and GAME.
			if (button == 8) 
			{
				this.game.handleButton(button, false);
				return;					
			}
			else if (this.game.state == GameState.MENU) 
			{
				int code = this.game.handleTouch(tx, ty);
				if (code != -1) 
				{
					if(this.game.buttonPanel.scene.isSpecial(code))
					{
						this.game.menuRepeater.start(this.game.clock.now, code, tx, ty, 0.2f, Config.repeatRate);
					}
				} else 
				{
					this.game.handleBack();
				}
			}
			else 
			{
				if (PuzzleBoard.isNonNegative(button)) 
				{
					this.game.handleButton(button, false);
					if (PuzzleBoard.repeatsWhenHeld(button)) 
					{
						this.game.buttonRepeater.start(this.game.clock.now, button, tx, ty, 0.2f, Config.repeatRate);
					}
				} 
				else 
				{
					// Sound 3 or 6 depends on whether the board accepted the touch. Input then
					// locks until release.
					if (this.game.gameLogic.onTouch(tx,ty))
						this.game.soundPlayer.play(3);
					else
						this.game.soundPlayer.play(6);
					lockInput();
				}
			}
		}
	}
	void lockInput() 
	{
		this.accepting = false;
		filterQueue(true);
	}

	void onPress(int tx, int ty) 
	{
		if (this.accepting && this.game.menuVisible) 
		{
			GridPosition pos = new GridPosition(TouchAction.DOWN, tx, ty);
			this.queue.push(pos);
		}
	}

	void filterQueue(boolean allowRelease) 
	{
		if (!allowRelease) 
			this.queue.clear();
		else 
		{
			// Walks backwards so that removeAt does not shift entries that have not been checked
			// yet.
			for (int i = this.queue.size() - 1; i >= 0; i--)
				if (this.queue.moveAt(i).action != TouchAction.UP)
					this.queue.removeAt(i);
		}
	}

	void processQueue() 
	{
		while (!this.queue.isEmpty())
		{
			GridPosition pos = this.queue.first();
			if (this.queue.size() >= 2)
			{
				// consecutive moves collapse to the latest one
				GridPosition next = this.queue.second();
				if (pos.action == TouchAction.MOVE && next.action == TouchAction.MOVE)
				{
					this.queue.removeFirst();
					continue;
				}
			}
			// While input is locked, events are still removed from the queue, but only UP has any
			// effect.
			if(this.accepting)
			{	
				if (pos.action == TouchAction.MOVE)
					handleDrag(pos.x, pos.y);
				else if (pos.action == TouchAction.DOWN)
					handlePress(pos.x, pos.y);
			}
			
			if (pos.action == TouchAction.UP)
			{
				this.game.buttonRepeater.stop();
				this.game.menuRepeater.stop();
				this.accepting = true;
			}
			// lockInput may already have removed pos with the rest of its gesture.
			if (this.queue.first() == pos)
				this.queue.removeFirst();
		}
	}

	void onDrag(int tx, int ty) 
	{
		if (this.accepting && this.game.menuVisible)
		{
			GridPosition pos = new GridPosition(TouchAction.MOVE, tx, ty);
			this.queue.push(pos);
		}		
	}

	void onRelease(int tx, int ty) 
	{
		// Releases are queued even while input is locked, because only a processed UP sets
		// accepting back to true.
		if (this.game.menuVisible) 
		{
			GridPosition pos = new GridPosition(TouchAction.UP, tx, ty);
			this.queue.push(pos);
		}
	}	
}
