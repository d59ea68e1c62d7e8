/*
 * A serializable list of Service entries under its own type name.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Services extends ArrayList<Service> implements Serializable
{

	public Services()
	{
	}

}
