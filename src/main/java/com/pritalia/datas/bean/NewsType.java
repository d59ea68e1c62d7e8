/*
 * Maps the integer codes of content types to enum values, with a readable label and an analytics
 * label. Codes 0 to 4 and 6 are content types with lowercase labels. Negative codes cover other
 * kinds, with -1 used as the fallback.
 */
package com.pritalia.datas.bean;

public enum NewsType {
    PROMOTIONS(0), CENTER_NEWS(1), NEWS(2), FIDELITY_OFFERS(3), VIP_FIDELITY_OFFERS(4), COUPONING(
            6), UNKNOWN(-1), RESTAURANTS(-2), MOVIES(-3), PARKING(-4), SMARTPARK(-5), NOTIFICATION(
            -6), SPECIAL(-7), EVENT(-8);

    private int code;

    NewsType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan over values(). An unmatched code, such as 5, which no constant uses, returns
     * UNKNOWN.
     */
    public static NewsType getByCode(int code) {
        for (NewsType t : NewsType.values()) {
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
            case PROMOTIONS:
                type = "promotions";
                break;
            case CENTER_NEWS:
                type = "center news";
                break;
            case NEWS:
                type = "news";
                break;
            case FIDELITY_OFFERS:
                type = "fidelity offers";
                break;
            case VIP_FIDELITY_OFFERS:
                type = "vip fidelity offers";
                break;
            case COUPONING:
                type = "couponing";
                break;
            default:
                // Types without a label here, such as MOVIES, print their constant name in upper
                // case.
                type = this.name();
                break;
        }
        return type;
    }

    /**
     * Translates items type for GA events.
     *
     * @return The corresponding GA event type for given type.
     */
    public String toStringGA() {
        String gaVal;
        // Only UNKNOWN, RESTAURANTS, MOVIES, PARKING, SMARTPARK, NOTIFICATION and SPECIAL get
        // labels.
        switch (this) {
            case UNKNOWN: {
                gaVal = "Unknown";
                break;
            }
            case RESTAURANTS: {
                gaVal = "Food teaser";
                break;
            }
            case MOVIES: {
                gaVal = "Movies";
                break;
            }
            case PARKING: {
                gaVal = "Parking";
                break;
            }
            case SMARTPARK: {
                gaVal = "SmartPark";
                break;
            }
            case NOTIFICATION: {
                gaVal = "MMF Notification";
                break;
            }
            case SPECIAL: {
                gaVal = "Birthday";
                break;
            }
            default:
                // EVENT and every positive-coded type reach this branch, so callers must handle a
                // null result.
                gaVal = null;
                break;
        }

        return gaVal;
    }
}
