/*
 * A News item with selection and burnt flags, and a builder for the analytics name that describes
 * it.
 */
package com.pritalia.datas.bean;

import com.pritalia.helper.Utils;
import com.pritalia.ui.utils.GAUtils;

import java.util.ArrayList;
import java.util.List;

public class Couponing extends News{

	private boolean isSelected;
	private boolean isBurnt;
	
	public boolean isSelected(){ return isSelected; }
	public void setIsSelected(boolean isSelected){ this.isSelected = isSelected; }
	public boolean isBurnt(){ return isBurnt; }
	public void setIsBurnt(boolean isBurnt){ this.isBurnt = isBurnt; }
	
	/**
	 * Collects the generic name of each store category in order, then storeGenericName, then
	 * sticker, and passes them with an empty base name to GAUtils. The category step is skipped
	 * when Utils.isNotEmptyList reports the list empty.
	 */
	public String getAnalyticsDetails() {
		List<String> params = new ArrayList<String>();

		if(Utils.isNotEmptyList(storeCategories)){
			for(WSBean cat : storeCategories){
				params.add(cat.getGenericName());
			}
		}
		params.add(storeGenericName);
		params.add(sticker);

		return GAUtils.getAnalyticsNameWithParams("", params);
	}

}
