/*
 * Shows the position along a navigation: updated with a navigation and a position, clearable, and
 * releasable.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgPosition;

/**
 * Interface for position along navigation display
 */
public	interface	VgMyNavigationPositionDisplay extends VgMyDisplayable
{

	void	updateWithPosition(VgINavigationConstRefPtr pNavigation, VgPosition pPosition);

	public void clear();

	void	release();
}
