/*
 * Leaf node whose value is stored inline in its parent's listing.
 */
package com.z28j.mango.config.node;

/**
 * 介绍：
 *    字符串类型节点
 */
public class ValueNode extends ConfigNode {

	public ValueNode() {
		this.type = TYPE_VALUE;
	}

}
