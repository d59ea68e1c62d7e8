package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgINavigationRefPtr;

/**
 * This interface is used to notify creation or destruction of 
 * navigations.
 */
public	interface	VgMyNavigationListener
{

	/**
	 * Called with the navigation that was created or destroyed.
	 */
	void	notifyNavigationCreated(VgINavigationRefPtr pNavigation);
	void	notifyNavigationDestroyed(VgINavigationRefPtr pNavigation);
}
