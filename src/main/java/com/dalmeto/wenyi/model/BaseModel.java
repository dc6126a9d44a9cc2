/*
 * Holds a public, mutable SlideView reference, null until assigned, for subclasses.
 */
package com.dalmeto.wenyi.model;

import com.dalmeto.wenyi.view.SlideView;

public class BaseModel {

	  public SlideView slideView;
	  
	  
}
