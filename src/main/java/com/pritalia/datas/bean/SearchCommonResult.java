/*
 * Holds a search hit's id, shop name, logo, zone, value and level as private strings.
 */
package com.pritalia.datas.bean;

public class SearchCommonResult
{

	private String id;
	private String nomBoutique;
	private String logo;
	private String zone;
	private String value;
	private String level;

    public SearchCommonResult()
    {
    }

}
