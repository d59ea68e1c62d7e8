/*
 * Displayable overlay positioned by named anchor points and releasable.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

public interface VgMyAnchoredDisplay extends VgMyDisplayable {
	void setAnchorPosition(String pAnchorName, VgPosition pPosition);
	
	void release();
}
