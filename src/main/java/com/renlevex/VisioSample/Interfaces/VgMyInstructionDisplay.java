/*
 * Shows navigation instructions with a time value, can be cleared, and releases itself.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgINavigationConstRefPtr;

/**
 * Interface for navigation instructions display
 */
public	interface	VgMyInstructionDisplay extends VgMyDisplayable
{

	void	updateWithInstruction(VgINavigationConstRefPtr pInstruction, long pTime);

	public void clear();

	void	release();

}
