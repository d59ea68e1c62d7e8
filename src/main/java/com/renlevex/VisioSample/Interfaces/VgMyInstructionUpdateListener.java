package com.renlevex.VisioSample.Interfaces;

/**
 * Interface for instruction update
 */
public	interface	VgMyInstructionUpdateListener
{

	/**
	 * pIndexInstruction selects which navigation instruction to move to.
	 */
	void	goToInstruction(int pIndexInstruction);
}
