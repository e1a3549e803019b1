/*
 * Mutable menu entry model: an icon URL, an id, an integer index, a display name, a menu path, a
 * project id and two authorization flags. Unlike the other entities here, every field has a
 * setter. Instances can therefore be built in code as well as deserialized.
 */
package com.dratavia.commonservice.commondata;

import com.dratavia.commonlib.BaseEntity;

public class CompEntity implements BaseEntity {

	public void setNeedAuth(boolean needAuth) {
		this.needAuth = needAuth;
	}

	public void setNeedOwnerAuth(boolean needOwnerAuth) {
		this.needOwnerAuth = needOwnerAuth;
	}

	public boolean isNeedAuth() {

		return needAuth;
	}

	public boolean isNeedOwnerAuth() {
		return needOwnerAuth;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public void setMenuPath(String menuPath) {
		this.menuPath = menuPath;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * iconPath : url
	 * id : string
	 * index : int
	 * menuName : Name
	 * menuPath : XX_XX_XX rmp:XX_XX_XX book:/book/index
	 * projectId : string
	 */

	private String iconPath;
	private String id;
	/**
	 * Defaults to 0 when never set or missing from JSON.
	 */
	private int index;
	private String menuName;
	private String menuPath;
	private String projectId;
	/**
	 * Both flags default to false when never set or absent from the JSON.
	 */
	private boolean needAuth;
	private boolean needOwnerAuth;

	public String getIconPath() {
		return iconPath;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getMenuPath() {
		return menuPath;
	}

	public String getProjectId() {
		return projectId;
	}
}
