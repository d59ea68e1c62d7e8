/*
 * Read-only holder of one services space entry: id, type code, texts, URL, action and button
 * labels, icon flag and URL buttons.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A service of the services space. type 0 opens an info page, 1 a URL, 3 a list of URL buttons.
 */
public class ServicesSpaceService implements Serializable {

	/**
	 * The id that ServicesSpaceArea.getServices lists.
	 */
	private int serviceId;
	/**
	 * An int, so an unset type reads 0, the same as the info page type.
	 */
	private int type;
	private String title;
	private String subtitle;
	private String content;
	private String url;
	private String actionTitle;
	private String buttonName;
	/**
	 * Read through hasLeftIcon; false when unset.
	 */
	private boolean leftIcon;
	private List<BoutonEspaceService> buttons;

	public int getServiceId() {
		return serviceId;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getActionTitle() {
		return actionTitle;
	}

	public String getButtonName() {
		return buttonName;
	}

	public boolean hasLeftIcon() {
		return leftIcon;
	}

	public List<BoutonEspaceService> getButtons() {
		return buttons;
	}
}
