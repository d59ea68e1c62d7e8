/*
 * Holds the data for one search result row: a name, a type, an id, an image URL and the id and
 * name of a parent item. The constructor sets every field once and the getters return them, and it
 * implements Serializable so a row can go through Java serialization.
 */
package com.pritalia.ui.fragment.recherche;

import java.io.Serializable;

public class SearchRow implements Serializable {
    
    private String _type;
    private String _id;
    private String _imgUrl;
    public String _name;
    private String _parentId;
    private String _parentName;
    
    /**
     * Arguments come in a different order from the fields: name first, then type and id.
     */
    public SearchRow( String name, String type, String Id, String imgUrl, String  parentId, String  parentName ) {
        _name = name;
        _type = type;
        _id = Id;
        _imgUrl = imgUrl;
        _parentId = parentId;
        _parentName = parentName;
    }
    
    public String getType() {
        return _type;
    }
    
    public String getId() {
        return _id;
    }
    
    public String getImgUrl() {
        return _imgUrl;
    }
    
    public String getName() {
        return _name;
    }
    
    public String getParentId() {
        return _parentId;
    }
    
    public String getParentName() {
        return _parentName;
    }
}
