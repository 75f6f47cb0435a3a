/*
 * Top-level index of the config tree: a small zipped JSON file holding the remote base path, the
 * root folder key, the root listing's MD5 and refresh settings. read loads the cached index and
 * downloads a new one when it is missing, stale or forced, then builds the root DbNode from
 * remotePath/targetMd5. getValue resolves keys through that root, and write saves a whole tree and
 * its index.
 */
package com.z28j.mango.config.node;

import com.z28j.mango.config.ConfigConstants;
import com.z28j.mango.config.util.FileUtils;
import com.z28j.mango.config.util.JsonUtils;
import com.z28j.mango.util.StringUtils;

import java.io.File;

public class IndexConfig {

	public String remotePath = null;
	public String rootDb = null;

	public String targetMd5 = null;

	public boolean mobileUpdate = true;

	/**
	 * Milliseconds between refreshes; the default of 600000 is ten minutes.
	 */
	public long checkTime = 600000L;

	public DbNode rootNode;

	public IndexConfig() {
	}

	public IndexConfig(boolean mobileUpdate, long checkTime) {
		this.mobileUpdate = mobileUpdate;
		this.checkTime = checkTime;
	}

	public String getJson() {
		// A fresh copy is serialized so that only the index fields, not the loaded tree, go into
		// the JSON.
		IndexConfig obj = new IndexConfig(this.mobileUpdate, this.checkTime);
		obj.remotePath = remotePath;
		if (rootNode != null) {
			obj.targetMd5 = rootNode.md5;
			obj.rootDb = rootNode.key;
		}
		return JsonUtils.toJson(obj);
	}

	// db/subdb/attrname
	public String getValue(String key, boolean delayText) {
		if (StringUtils.isEmpty(this.rootDb)) {
			return null;
		}
		// Example: "db/subdb/attrname" gives ["db", "subdb/attrname"]; "db" must equal rootDb, and
		// the rest goes to the root node.
		String[] arr = key.split("/", 2);
		if (arr.length != 2) {
			return null;
		}
		if (!StringUtils.equals(arr[0], this.rootDb)) {
			return null;
		}
		if (rootNode == null) {
			return null;
		}
		return rootNode.getValue(arr[1], delayText);
	}

	public boolean read(String localDir, final String remoteDir, final boolean mobileNetwork, boolean forceUpdate) {
		if (localDir == null || remoteDir == null) {
			return false;
		}
		String path = localDir + File.separator + ConfigConstants.fileName;
		File f = new File(path);
		String value = FileUtils.readZipTxtFile(f);
		IndexConfig tmp = null;
		if (value != null) {
			try {
				tmp = JsonUtils.fromJson(value, IndexConfig.class);
			} catch (Exception e) {
				tmp = null;
			}
		}
		if (tmp == null) {
			if (FileUtils.downloadFile(remoteDir, f, null, IndexConfig.class)) {
				value = FileUtils.readZipTxtFile(f);
				if (value == null) {
					return false;
				}
				try {
					tmp = JsonUtils.fromJson(value, IndexConfig.class);
				} catch (Exception e) {

				}
				if (tmp == null) {
					return false;
				}
			}
		} else {
			// The cache is stale once checkTime has passed since the file was last written, and on
			// a mobile network only if mobileUpdate allows it; e.g. with 600000 ms, a file written
			// 11 minutes ago off a mobile network is refreshed.
			long lastModified = f.lastModified();
			// a forced update skips the mobile network check
			forceUpdate = forceUpdate || ((System.currentTimeMillis() - lastModified) >= tmp.checkTime
					&& (!mobileNetwork || (mobileNetwork && tmp.mobileUpdate)));
			if (forceUpdate) {
				// If this download fails, the cached index already parsed into tmp is still used.
				if (FileUtils.downloadFile(remoteDir, f, null, IndexConfig.class)) {
					value = FileUtils.readZipTxtFile(f);
					if (value == null) {
						return false;
					}
					try {
						tmp = JsonUtils.fromJson(value, IndexConfig.class);
					} catch (Exception e) {

					}
					if (tmp == null) {
						return false;
					}
				}
			}
		}
		if (tmp == null || StringUtils.isEmpty(tmp.remotePath) || StringUtils.isEmpty(tmp.rootDb) || StringUtils.isEmpty(tmp.targetMd5)) {
			return false;
		}
		targetMd5 = tmp.targetMd5;
		rootDb = tmp.rootDb;
		remotePath = tmp.remotePath;
		checkTime = tmp.checkTime;
		targetMd5 = tmp.targetMd5;
		mobileUpdate = tmp.mobileUpdate;
		if (this.rootDb != null) {
			DbNode item = new DbNode();
			item.key = this.rootDb;
			item.md5 = this.targetMd5;
			// The tree is read from a remote folder named by the root MD5, so a new targetMd5
			// points at a different folder; DbNode.read appends rootDb to both paths.
			item.read(localDir, tmp.remotePath + "/" + tmp.targetMd5);
			rootNode = item;
		} else {
			rootNode = null;
		}
		return true;
	}

	public boolean write(String dir, DbNode dbNode) {
		// The target folder is wiped first so that files from an older tree do not remain.
		FileUtils.deleteRecursively(new File(dir));
		dbNode.write(dir);
		targetMd5 = dbNode.md5;
		rootDb = dbNode.key;
		String indexPath = dir + File.separator + ConfigConstants.fileName;
		String value = getJson();
		FileUtils.writeZipTxtFile(new File(indexPath), value);
		return true;
	}

	@Override
	public String toString() {
		return "index";
	}

}
