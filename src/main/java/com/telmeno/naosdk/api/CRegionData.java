/*
 * Holds the identifiers, name and category describing one geofence region; all four fields are set
 * once by the constructor and are only read afterward, through the getters and toString.
 */
package com.telmeno.naosdk.api;

/**
 * N.A.O. geofence region data
 */
public final class CRegionData {
    
    /*package*/ final int regionId;
    
    /*package*/ final int siteId;
    
    /*package*/ final String name;
    
    /*package*/ final String category;
    
    public CRegionData(int regionId, int siteId, String name, String category) {
        this.regionId = regionId;
        this.siteId = siteId;
        this.name = name;
        this.category = category;
    }
    
    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getSiteId() {
        return siteId;
    }

    @Override
    public String toString() {
        // A null name or category prints as the text null instead of failing, since string
        // concatenation converts null references.
        return "CRegionData{" +
                "regionId=" + regionId +
                ",siteId=" + siteId +
                ",name=" + name +
                ",category=" + category +
        "}";
    }
}
