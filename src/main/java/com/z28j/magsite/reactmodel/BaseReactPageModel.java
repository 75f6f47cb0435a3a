/*
 * Describes one page of an app that starts out with a generic type string. getRealModel turns it
 * into the matching typed subclass by copying the shared fields. link then loads the page's src
 * file from the app's install directory into srcCode, and refuses any path that resolves outside
 * that directory.
 */
package com.z28j.magsite.reactmodel;

import android.text.TextUtils;

import com.z28j.magsite.cache.AppInstaller;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class BaseReactPageModel {
    public static final String TYPE_GRID = "grid";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_IMAGE_LIST = "imagelist";
    public static final String TYPE_WEB = "web";

    public String type;
    public String pid;
    public boolean export;
    public String[] filters;
    public String name;
    public LauncherModel launcher;
    public String src;
    public String srcCode;
    public String ua;

    /**
     * Copies the shared fields only. The subclass constructor sets type, and srcCode is not
     * carried over, so link has to run on the returned model.
     */
    private void copyContent(BaseReactPageModel src, BaseReactPageModel dst) {
        if (dst == null || src == null) return;
        dst.pid = src.pid;
        dst.src = src.src;
        dst.launcher = src.launcher;
        dst.export = src.export;
        dst.filters = src.filters;
        dst.name = src.name;
        dst.ua = src.ua;
    }

    /**
     * A null or unknown type returns this unchanged. For example, type "list" yields a new
     * ListReactPageModel with pid, src, name and the other shared fields copied in.
     */
    public BaseReactPageModel getRealModel() {
        if (type == null) return this;
        BaseReactPageModel result = null;
        if (StringUtils.equals(type, TYPE_GRID)) {
            result = new GridReactPageModel();
        } else if (StringUtils.equals(type, TYPE_LIST)) {
            result = new ListReactPageModel();
        } else if (StringUtils.equals(type, TYPE_IMAGE_LIST)) {
            result = new ImageListReactPageModel();
        } else if (StringUtils.equals(type, TYPE_WEB)) {
            result = new WebReactPageModel();
        }
        if (result == null) return this;
        copyContent(this, result);
        return result;
    }

    /**
     * Returns true when there is nothing to load, either because src is empty or srcCode is
     * already set. Otherwise it needs a model, and it fails on a path outside the install
     * directory or on a file that cannot be read.
     */
    public boolean link(MagSiteAppModel model) {
        if (!TextUtils.isEmpty(src) && srcCode == null) {
            if (model == null) return false;
            String dir = AppInstaller.getInstance().getInstallDir(model) + File.separator;
            File file = new File(dir + src);
            if (!isInside(new File(dir), file)) return false;
            String code = FileUtils.readText(file);
            if (code == null) return false;
            srcCode = code;
            return true;
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator stops a file under /apps/a2 from matching a base of /apps/a. An IOException counts
     * as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

}
