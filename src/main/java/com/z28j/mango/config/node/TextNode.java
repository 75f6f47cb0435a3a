/*
 * Text leaf whose contents are kept in a zipped file named by its key. read downloads the file
 * when its local MD5 differs from md5 and loads it at once; write stores the value and records the
 * new file's MD5.
 */
package com.z28j.mango.config.node;

import com.z28j.mango.config.util.FileUtils;
import com.z28j.mango.config.util.Md5Utils;
import com.z28j.mango.util.StringUtils;

import java.io.File;

public class TextNode extends ValueNode {

	public TextNode() {
		type = TYPE_TEXT;
	}

	@Override
	public ConfigNode getPureNode() {
		TextNode node = new TextNode();
		node.md5 = md5;
		node.key = this.key;
		return node;
	}

	@Override
	public boolean read(String localDir, String remoteDir) {
		if (key != null && (key.equals("..") || key.contains("/") || key.contains("\\"))) {
			return false;
		}
		String remoteInfo = remoteDir + "/" + key;
		String localInfo = localDir + File.separator + key;
		File dataFile = new File(localInfo);
		String localMd5 = Md5Utils.fileMd5(dataFile);
		if (!StringUtils.isEqual(localMd5, md5)) {
			FileUtils.downloadFile(remoteInfo, dataFile, md5, null);
		}
		String json = FileUtils.readZipTxtFile(dataFile);
		this.value = json;
		return this.value != null;
	}

	@Override
	public boolean write(String dir) {
		dir = dir + File.separator + key;
		File dataFile = new File(dir);
		boolean writeResult = FileUtils.writeZipTxtFile(dataFile, this.value);
		if (writeResult) {
			this.md5 = Md5Utils.fileMd5(dataFile);
			if (this.md5 == null) {
				writeResult = false;
			}
		}
		return writeResult;
	}

}
