/*
 * Maps integer codes of offer categories to enum values and labels. Codes are 0 to 2, with -1 as
 * the fallback.
 */
package com.pritalia.datas.bean;

public enum OfferType {
    ALL(0), FIDELITY_OFFERS(1), VIP_FIDELITY_OFFERS(2),  UNKNOWN(-1);

    private int code;

    OfferType(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    /**
     * Linear scan; any code outside 0, 1, 2 and -1 returns UNKNOWN.
     */
    public static OfferType getByCode(int code) {
        for (OfferType t : OfferType.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return UNKNOWN;
    }
    @Override
    public String toString() {
        String type;
        switch (this) {
            case ALL:
                // Capitalized, unlike the other labels; UNKNOWN falls to the default and prints
                // "UNKNOWN".
                type = "All";
                break;
            case FIDELITY_OFFERS:
                type = "fidelity offers";
                break;
            case VIP_FIDELITY_OFFERS:
                type = "vip fidelity offers";
                break;
            default:
                type = this.name();
                break;
        }
        return type;
    }

    /**
     * Translates items type for GA events.
     * @return The corresponding GA event type for given type.
     */
    public String toStringGA() {
        // Same as toString, so unlike NewsType this never returns null.
        return toString();
    }
}
