/*
 * Adds to the piece-of-art result an int telling which screen asked for it, so a single bus
 * subscriber can tell push loads from detail loads.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.PieceOfArt;

public class EventSmartArt extends EventBase<PieceOfArt> {

    /** Loaded for a location push. */
    public static final int TYPE_PUSH = 0;
    /** Loaded for the detail screen. */
    public static final int TYPE_DETAIL = 1;

    /**
     * Meant to be TYPE_PUSH or TYPE_DETAIL; the constructor does not check it.
     */
    private final int type;

    public EventSmartArt(Exception e, PieceOfArt pieceOfArt, int type) {
        super(e, pieceOfArt);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
