/*
 * Starts a navigation from navigation request parameters; release frees the creator.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgINavigationRequestParameters;

/**
 * Interface for navigation creation
 */
public	interface	VgMyNavigationCreator
{
	void	createNavigation(VgINavigationRequestParameters pNavigationRequestParameters);

	void release();

}
