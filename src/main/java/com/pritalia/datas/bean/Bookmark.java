/*
 * Holds a bookmark's id and template id in public fields; the two-argument constructor or the
 * setters fill them, and callers may also assign them directly.
 */
package com.pritalia.datas.bean;

public class Bookmark {
	public String mId;
	public String mTemplateId;

	public Bookmark(){
		// empty constructor
	}
	public Bookmark(String id, String templateId){
		mId = id;
		mTemplateId = templateId;
	}


	public void setId(String id){
		mId = id;
	}

	public void setTemplateId(String templateId){
		mTemplateId= templateId;
	}

	//////////////
	// Getters //
	//////////////

	public String getId(){
		return mId;
	}

	public String getTemplateId(){
		return mTemplateId;
	}
}
