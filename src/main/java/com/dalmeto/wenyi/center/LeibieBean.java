/*
 * Serializable holder for a catalog name, a folder name and a list of ShiCaiBean items, with plain
 * getters and setters; the list is stored and returned as the same reference that was given.
 */
package com.dalmeto.wenyi.center;

import java.io.Serializable;
import java.util.List;

public class LeibieBean implements Serializable{

	private String catalogName;
	private String folderName;
	private List <ShiCaiBean> FoodList;
	
	public String getCatalogName() {
		return catalogName;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public List<ShiCaiBean> getFoodList() {
		return FoodList;
	}
	public void setFoodList(List<ShiCaiBean> foodList) {
		FoodList = foodList;
	}
	
	
}
