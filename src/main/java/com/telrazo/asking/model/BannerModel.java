/*
 * Holds two public string lists, imgs and tips, with no logic.
 */
package com.telrazo.asking.model;

import java.util.List;

public class BannerModel {
	public List<String> imgs;
	public List<String> tips;
}
