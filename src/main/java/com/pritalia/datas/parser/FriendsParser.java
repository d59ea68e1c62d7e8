/*
 * Reads the "friends" array of a JSON object and converts each entry's "profile" object into a
 * User through UtilisateurParser. Entries without a profile are skipped, and a missing "friends"
 * key yields an empty list, not null.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsParser extends Parser<List<User>> {

    @Override
    public List<User> parse(Object o) throws JSONException {

        JSONObject object = (JSONObject)o;

        List<User> listUsers = new ArrayList<User>();
        if (object.has("friends")) {
            JSONArray friends = object.getJSONArray("friends");

            for (int i = 0 ; i < friends.length() ; i++) {

                JSONObject friend = (JSONObject) friends.get(i);
                if (friend.has("profile")) {
                    // Parsing des infos utilisateur.
                    JSONObject profile = friend.getJSONObject("profile");
                    User user = new User();
                    // A new User and parser are made for each friend, and the list receives
                    // whatever the parser returns.
                    UtilisateurParser parser = new UtilisateurParser(user);

                    user = parser.parse(profile);
                    listUsers.add(user);
                }

            }

        }

        return listUsers;
    }
}
