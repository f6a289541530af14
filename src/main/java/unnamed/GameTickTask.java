/*
 * A TimerTask that, on each run while the canvas is not paused, advances the shared frame counter
 * and dispatches on the canvas state. State 90 counts down timeBonus, resolves collisions and
 * repaints; states 31 and 0 advance to 32 and 11; states 11, 12, 70 and 80 repaint at reduced
 * rates; state 20 waits two seconds and then destroys the midlet.
 */
package unnamed;

import java.util.TimerTask;

public final class GameTickTask extends TimerTask {

	private final KungFuCanvas game;

	public GameTickTask(KungFuCanvas game) {
		this.game = game;
	}

	@Override
	public final void run() {
		if (!this.game.paused) {
			KungFuCanvas.frame++;

			// wrap
			if (KungFuCanvas.frame == 9999) {
				// Wrapping to 49 rather than 0 keeps frame above the 48 and 60 thresholds, so the
				// countdown and the AI keep running after the wrap.
				KungFuCanvas.frame = 49;
			}
			if (KungFuCanvas.frame % 100 == 0) {
				System.gc();
			}

			if (this.game.state == 90) {
				if (!KungFuCanvas.roundOver) {
					if ((KungFuCanvas.frame > 48) && (KungFuCanvas.frame % 12 == 0)) {
						if (KungFuCanvas.timeBonus > 0) {
							KungFuCanvas.timeBonus--;
							KungFuCanvas.needsRedraw = true;
						} else {
							KungFuCanvas.endRound();
						}
					}
				}
				KungFuCanvas.stage.resolveCollisions();
				this.game.repaint();
				this.game.serviceRepaints();
				return;
			} // if

			else if (this.game.state == 31) {
				this.game.setState(32);
				return;
			} else if (this.game.state == 0) {
				this.game.setState(11);
				return;
			}

			if ((this.game.state == 11) || (this.game.state == 12) || (this.game.state == 70)) {
				if (KungFuCanvas.frame % 5 == 0) {
					this.game.repaint();
					this.game.serviceRepaints();
					return;
				}
			} else if (this.game.state == 80) {
				if (KungFuCanvas.frame % 3 == 0) {
					this.game.repaint();
					return;
				}
			} else if (this.game.state == 20) {
				try {
					Thread.sleep(2000L);
				} catch (Exception exception) {
				}
				try {
					this.game.midlet.destroyApp(false);
				} catch (Exception ex) {
					return;
				}
			}

			return;
		}

	}
}
