/*
 * Describes an app by xid, version numbers, name and description, plus the array of its page
 * models.
 */
package com.z28j.magsite.reactmodel;

public class MagSiteAppModel {
    public String xid;
    public long version = 0;
    public String version_name;
    public long min_sdk_version = 0;
    public String name;
    public String description;
    public BaseReactPageModel[] ReactPage;

    /**
     * Replaces each entry in place with its getRealModel result. A null array is left alone, but
     * every entry must be non-null.
     */
    public void setReactPage() {
        if (ReactPage != null) {
            for (int index = 0; index < ReactPage.length; index++) {
                ReactPage[index] = ReactPage[index].getRealModel();
            }
        }
    }
}
