/*
 * Parses nothing: every call returns a new empty list of Parking, whatever the input, including
 * null.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Parking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@Deprecated
public class ParkingParser extends Parser<List<Parking>> {

	@Override
	public List<Parking> parse(Object persistedContent) throws JSONException {
		ArrayList<Parking> parkings = new ArrayList<Parking>();

		return parkings;
	}
}
