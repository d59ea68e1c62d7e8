/*
 * Common base for web-service beans, holding an id, a name, a name-match flag and an optional
 * generic name. Equality and hashing depend on the id alone, together with the exact runtime
 * class.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

public class WSBean implements Serializable, Cloneable {
	protected String id;
	protected String name;
	protected boolean nameMatch;
	protected String genericName;

      public WSBean()
      {

      }

        public WSBean(String id)
        {
            this.id = id;
        }
	public void setId(String id) {
		this.id = id;

	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameMatch(boolean nameMatch) {
		this.nameMatch = nameMatch;
	}
        
	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public boolean isNameMatch() {
		return nameMatch;
	}

	public String getGenericName() {
		// Falls back to name when no generic name was set.
		return (genericName != null ? genericName : name);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requires the same concrete class, so two different subclasses with equal ids are not
		// equal.
		if (o == null || getClass() != o.getClass())
			return false;

		WSBean wsBean = (WSBean) o;

		if (id != null ? !id.equals(wsBean.id) : wsBean.id != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: uses the id only, and 0 for a null id.
		return id != null ? id.hashCode() : 0;
	}
}
