/*
 * Folder node of the config tree that holds child nodes and stores their listing as a zipped JSON
 * file, named by ConfigConstants.fileName, under its own key folder. read fetches that listing
 * when the local file's MD5 differs from md5, turns each entry into its real subclass and reads it
 * recursively. getValue walks a slash-separated key down the children. write saves the children
 * first, then the listing, and then refreshes md5.
 */
package com.z28j.mango.config.node;

import com.google.gson.reflect.TypeToken;
import com.z28j.mango.config.ConfigConstants;
import com.z28j.mango.config.util.FileUtils;
import com.z28j.mango.config.util.JsonUtils;
import com.z28j.mango.config.util.Md5Utils;
import com.z28j.mango.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DbNode extends ConfigNode {

	public ArrayList<ConfigNode> children;

	public DbNode() {
		type = TYPE_DB;
	}

	@Override
	public ConfigNode getPureNode() {
		DbNode node = new DbNode();
		node.md5 = md5;
		node.key = this.key;
		return node;
	}

	@Override
	protected String getValue(String key, boolean delayText) {
		if (StringUtils.isEmpty(key)) {
			return null;
		}
		if (StringUtils.isEmpty(this.key)) {
			return null;
		}
		if (children == null) {
			return null;
		}
		// Example: "sub/attr" splits into ["sub", "attr"]; the child keyed "sub" receives "attr",
		// and a leaf child ignores that key and returns its own value.
		String[] keyInfo = key.split("/", 2);
		if (StringUtils.isEmpty(keyInfo[0])) {
			return null;
		}
		String subkey = null;
		if (keyInfo.length == 2) {
			subkey = keyInfo[1];
		}
		for (ConfigNode child : children) {
			if (StringUtils.equals(child.key, keyInfo[0])) {
				return child.getValue(subkey, delayText);
			}
		}
		return null;
	}

	@Override
	public boolean read(String localDir, String remoteDir) {
		// Keys that would step outside the node's folder are refused; a null key is let through.
		if (key != null && (key.equals("..") || key.contains("/") || key.contains("\\"))) {
			return false;
		}
		remoteDir = remoteDir + "/" + key;
		localDir = localDir + File.separator + key;
		File nodeFile = new File(localDir + File.separator + ConfigConstants.fileName);
		if (!StringUtils.isEqual(Md5Utils.fileMd5(nodeFile), md5)) {
			FileUtils.downloadFile(remoteDir + "/" + ConfigConstants.fileName, nodeFile, md5, null);
		}
		String fileText = FileUtils.readZipTxtFile(nodeFile);
		if (fileText == null) {
			return false;
		}
		ArrayList<ConfigNode> list = null;
		Type listType = new TypeToken<ArrayList<ConfigNode>>(){}.getType();
		try {
			list = JsonUtils.fromJson(fileText, listType);
		} catch (Exception e) {
			if (ConfigConstants.debugMode) {
				System.out.println(fileText);
				e.printStackTrace();
			}
		}

		if (list != null) {
			for (ConfigNode child : list) {
				ConfigNode node = child.getRealNode();
				if (node != null) {
					node.read(localDir, remoteDir);
					if (children == null) {
						children = new ArrayList<ConfigNode>();
					}
					children.add(node);
				}
			}
		}
		return true;
	}

	@Override
	public boolean write(String dir) {
		dir = dir + File.separator + key;
		if (children == null) {
			return true;
		}
		// Children are written first so that their md5 fields are set before getPureNode copies
		// them into this listing.
		for (ConfigNode child : children) {
			child.write(dir);
		}
		ArrayList<ConfigNode> list = new ArrayList<ConfigNode>();
		for (int i = 0; i < children.size(); i++) {
			list.add(children.get(i).getPureNode());
		}
		String fileText = JsonUtils.toJson(list);
		if (fileText == null) {
			return true;
		}
		File configFile = new File(dir + File.separator + ConfigConstants.fileName);
		boolean writeResult = FileUtils.writeZipTxtFile(configFile, fileText);
		if (writeResult) {
			this.md5 = Md5Utils.fileMd5(configFile);
			if (this.md5 == null) {
				writeResult = false;
			}
		}
		return writeResult;
	}

}
