/*
 * Builds routes: route points are set by position or by name at indices, can be reset and tested,
 * then request parameters are edited and computeRoute is called; width, marker height, style and
 * stair avoidance shape the result.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.VisioSample.Blocks.VgMyRouteStyler;
import com.renlevex.libVisioMove.VgIRouteRequestParameters;
import com.renlevex.libVisioMove.VgPosition;

public interface VgMyRouteCreator
{
	/**
	 * Route point indices: START is 0, stops run from STOP0 (1) through STOP_MAX (11), giving
	 * eleven stop slots, and END is 12.
	 */
	static	class	RoutePoint
	{
		static public final int START =		0x0	;
		static public final int STOP0 =		0x1	;
		static public final int STOP_MAX = 11	;
		static public final int END =		12	;
	}

	boolean	setRoutePoint(int pRoutePoint, VgPosition pPosition);

	boolean setRoutePoint(int pRoutePoint, String pPositionName);

	void	resetRoutePoint(int pRoutePoint);

	boolean isRoutePointSet(int pRoutePoint);

	void	resetRoutingRequestParameters();

	VgIRouteRequestParameters	editRoutingRequestParameters();

	void	computeRoute();

	void	setRouteWidth(float pRouteWidth);

	void	setRouteMarkerHeight(float pRouteMarkerHeight);

	void	setRouteStyle(VgMyRouteStyler.RouteStyle pRouteStyle, boolean pApplyOnCurrentRoute);

	void setAvoidStairs(boolean pAvoidStairs);

	VgMyRouteStyler.RouteStyle	getRouteStyle();

	void	release();
	
}
