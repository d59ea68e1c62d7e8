/*
 * Parser kept for SearchStoresResult; createResultFromJson returns null whatever the input object
 * holds.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchStoresResult;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SearchStoresResultParser extends SearchCommonParser<SearchStoresResult>
{

    @Override
    protected SearchStoresResult createResultFromJson( JSONObject jso ) throws JSONException
    {
        return null;
    }
}
