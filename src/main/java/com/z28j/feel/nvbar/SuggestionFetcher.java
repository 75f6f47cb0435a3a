/*
 * Asks Baidu's suggestion service about a query and returns the suggested strings, or null when
 * the request, the trimming or the JSON parse fails.
 */
package com.z28j.feel.nvbar;

import com.z28j.gson.model.BaiduTips;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SuggestionFetcher {

	public static String[] fetch(String query) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("wd", query);
		
		String data = HttpUtil.fetchTextWithParams("http://unionsug.baidu.com/su", params, "utf-8", "gb2312");
		if (data == null) {
			return null;
		}
		
		final String startSign = "{";
		final String endSign = "}";
		
		// The slice runs from the first "{" to the last "}" inclusive and drops any text around
		// the object, e.g. "cb({a});" gives "{a}".
		int startIndex = data.indexOf(startSign);
		int endIndex = data.lastIndexOf(endSign);
		if(startIndex >= endIndex || startIndex < 0) {
			return null;
		}
		BaiduTips baiduTips = JsonUtils.fromJson(data.substring(startIndex, endIndex + 1), BaiduTips.class);
		if (baiduTips == null) {
			return null;
		}
		
		return baiduTips.s;
	}
	
}
