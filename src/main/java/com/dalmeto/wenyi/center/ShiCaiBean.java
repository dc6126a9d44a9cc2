/*
 * Holds one ingredient's name, picture name and URL, whether it is chosen, and an int flag; it is
 * Serializable so it can travel in an Intent or Bundle.
 */
package com.dalmeto.wenyi.center;

import java.io.Serializable;

/** One ingredient of the kitchen, with its pan slot. */
public class ShiCaiBean implements Serializable {

	/**
	 * Kept fixed so a serialized copy still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String foodName;
	private String imageName;
	private String imageUrl;
	/**
	 * Selection state, set and read through setChose and isChose.
	 */
	private boolean chose;
	private int flag;

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isChose() {
		return chose;
	}

	public void setChose(boolean chose) {
		this.chose = chose;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
