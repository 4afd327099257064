/*
 * Holds public icon and desc strings, both null until assigned.
 */
package com.telrazo.asking.model;

public class StaggeredModel {

	public StaggeredModel(){

	}

	public String icon;
	public String desc;

}
