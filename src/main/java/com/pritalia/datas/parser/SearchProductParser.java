/*
 * Builds one SearchProductResult from a JSON object, used by the list parsing inherited from
 * SearchCommonListParser, copying id, value, logo, price, sale_price and parentId.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchProductResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialise un objet SearchProductResult a partir d'un document JSON.
 */
public class SearchProductParser
    extends SearchCommonListParser<SearchProductResult>
{

    @Override
    protected SearchProductResult createResultFromJson(JSONObject jso)
            throws JSONException
    {
        // Each field is read through the inherited getString/getInt helpers with false and a last
        // argument of null (0 for parentId). The JSON key sale_price feeds setSalePrice.
        SearchProductResult p = new SearchProductResult();
        p.setId(getString(jso, "id", false, null));
        p.setValue(getString(jso, "value", false, null));
        p.setLogo(getString(jso, "logo", false, null));
        p.setPrice(getString(jso, "price", false, null));
        p.setSalePrice(getString(jso, "sale_price", false, null));
        p.setParentId(getInt(jso, "parentId", false, 0));
        return p;
    }
    
    
}
