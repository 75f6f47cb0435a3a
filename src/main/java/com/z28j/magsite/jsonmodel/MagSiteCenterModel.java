/*
 * Plain data holder with one public array field of default center strings.
 */
package com.z28j.magsite.jsonmodel;

public class MagSiteCenterModel {
	public String[] defaultCenters;
}
