/*
 * Wrapper holding the array of installed app models.
 */
package com.z28j.magsite.reactmodel;

public class InstalledModel {
    public MagSiteAppModel[] installed;
}
