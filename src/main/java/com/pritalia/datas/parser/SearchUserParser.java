/*
 * Turns the objects array of a JSON object into a list of User, one per element, each parsed by
 * UtilisateurParser.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserParser 
	extends Parser<List<User>> {

	@Override
	public List<User> parse(Object json) throws JSONException {
		JSONObject object = ( JSONObject ) json;
        List<User> listUsers = new ArrayList<User>();
		
        // Without an objects key the result is an empty list, not null.
        if ( object.has ( "objects" ) )
        {
	         JSONArray array = object.getJSONArray ( "objects" );
	         for ( int i = 0; i < array.length ( ); i++ )
	         {    
        		 // A fresh User per element keeps entries from sharing state or touching the
        		 // current user. An element with an error key yields null, and that null is still
        		 // added to the list.
        		 User u = new UtilisateurParser(new User()).parse(array.getJSONObject(i));
        		 listUsers.add(u);
        	 }
         }
        return listUsers;
	}
	
}
