package com.telmeno.advertisement;

import java.util.HashMap;

/**
 * The AD structures of an advertisement, by AD type.
 */
public final class AdvertisementMap extends HashMap<Integer, AdvertisementData> {
}
