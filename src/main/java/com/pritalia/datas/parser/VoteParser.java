/*
 * Builds a Vote from a JSON object holding code, message and vote.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Vote;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class VoteParser extends Parser<Vote> {
    private final SimpleDateFormat _dateformat = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    public Vote parse(Object json) throws JSONException {
        JSONObject voteObj = (JSONObject) json;
        Vote vote = new Vote();
        // code and message are required and throw JSONException when missing. vote falls back to 0
        // through optInt.
        vote.setCode(voteObj.getInt("code"));
        vote.setMessage(voteObj.getString("message"));
        vote.setNote(voteObj.optInt("vote"));
        return vote;
    }
}
