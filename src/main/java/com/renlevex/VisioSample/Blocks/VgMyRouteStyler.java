/*
 * Names the route styles; eDefault is the only one defined.
 */
package com.renlevex.VisioSample.Blocks;

/**
 * Route styles. The route display of this app draws one style.
 */
public class VgMyRouteStyler {
    public enum RouteStyle {
        eDefault
    }
}
