/*
 * Holds one step picture's fields as given; width and height arrive as strings, and nothing here
 * parses or checks them.
 */
package com.dalmeto.wenyi.model;

/** One step picture of a recipe. */
public class CaipuZuofaPicture {

	private String id;
	private String guid;
	private String recipeGuid;
	private String stepGraph;
	private String imageWidth;
	private String imageHeight;

	public void setId(String id) {
		this.id = id;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setRecipeGuid(String recipeGuid) {
		this.recipeGuid = recipeGuid;
	}

	/**
	 * Returns stepGraph as stored, null until setStepGraph is called.
	 */
	public String getStepGraph() {
		return stepGraph;
	}

	public void setStepGraph(String stepGraph) {
		this.stepGraph = stepGraph;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}
}
