/*
 * Base record for one config-tree entry: JSON parsing fills a plain ConfigNode, and getRealNode
 * rebuilds it as the subclass its type names. By default read and write do nothing and getValue
 * returns the inline value; subclasses override these to fetch or store files.
 */
package com.z28j.mango.config.node;

import com.z28j.mango.util.StringUtils;

public class ConfigNode {

	public static final String TYPE_VALUE = null;
	public static final String TYPE_TEXT = "t";
	public static final String TYPE_TEXT_DELAY = "td";		// delay load text
	public static final String TYPE_DB = "d";

	public String type = TYPE_VALUE;

	public String key = null;
	public String value = null;

	public String md5 = null;

	public ConfigNode() {
	}

	/**
	 * An unknown type yields null, and DbNode.read skips such entries; key, value and md5 are
	 * copied across to the new node.
	 */
	public ConfigNode getRealNode() {
		ConfigNode node = null;
		if (type == null) {
			node = new ValueNode();
		} else if (StringUtils.equals(type, TYPE_TEXT)) {
			node = new TextNode();
		} else if (StringUtils.equals(type, TYPE_DB)) {
			node = new DbNode();
		} else if (StringUtils.equals(type, TYPE_TEXT_DELAY)) {
			node = new DelayTextNode();
		}
		if (node != null) {
			node.key = this.key;
			node.value = this.value;
			node.md5 = this.md5;
		}
		return node;
	}

	public ConfigNode getPureNode() {
		return this;
	}

	public boolean read(String localDir, String remoteDir) {
		return true;
	}

	public boolean write(String dir) {
		return true;
	}

	protected String getValue(String remoteDir, boolean delayText) {
		return this.value;
	}

	@Override
	public String toString() {
		return key;
	}
}
