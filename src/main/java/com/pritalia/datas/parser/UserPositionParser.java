/*
 * Turns a JSON object with optional total_count and positions keys into a UserPositions
 * collection. Each position entry becomes a UserPosition. Its fields are set only for keys that
 * are present, and its coordinates and precision are read from a nested position object.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.UserPosition;
import com.pritalia.datas.bean.UserPositions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPositionParser 
	extends Parser<UserPositions> {

	@Override
	public UserPositions parse(Object json) throws JSONException {
		JSONObject object = ( JSONObject ) json;
        UserPositions listPositions = new UserPositions();
		
        if ( object.has ( "total_count" ) )
        {
        	// Without total_count, setCount is never called, so the count keeps the value
        	// UserPositions starts with.
        	listPositions.setCount(object.getInt("total_count"));
        }
        
        if ( object.has ( "positions" ) )
        {
	         JSONArray array = object.getJSONArray ( "positions" );
	         for ( int i = 0; i < array.length ( ); i++ )
	         {    
	        	 UserPosition position = new UserPosition();
	        	 // getJSONObject throws JSONException when an element is not an object, which
	        	 // aborts the whole parse.
	        	 JSONObject positionJson = array.getJSONObject(i);
		         if ( positionJson.has ( "customerId" ) )
		         {
		           position.setCustomerId(positionJson.getString("customerId"));
		         }
		         if ( positionJson.has ( "lastUpdated" ) )
		         {
		           // lastUpdated and precision are read as longs, while x, y and z are read as
		           // doubles.
		           position.setLastUpdated(positionJson.getLong("lastUpdated"));
		         }
		         if ( positionJson.has ( "position" ) )
		         {
		        	JSONObject details = positionJson.getJSONObject("position");
		        	if ( details.has ( "x" ) )
			        {
		        		position.setX(details.getDouble("x"));
			        }
		        	if ( details.has ( "y" ) )
			        {
		        		position.setY(details.getDouble("y"));
			        }
		        	if ( details.has ( "z" ) )
			        {
		        		position.setZ(details.getDouble("z"));
			        }
		        	if ( details.has ( "precision" ) )
			        {
		        		position.setPrecision(details.getLong("precision"));
			        }
		         }       	 
	        	 // An entry is added even when none of its keys matched, leaving a UserPosition
	        	 // with unset fields.
	        	 listPositions.add(position);
        	 }
         }
        
        return listPositions;
	}	
}
