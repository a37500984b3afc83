/*
 * Supplies the jsoup whitelist used to clean extracted HTML down to allowed tags and attributes.
 */
package org.apache.creeper.whitelist;

import org.jsoup.safety.Whitelist;

/**
 * @explain 结果集影响的css前缀提取的纯文本区域
 * @describe 提取html txt 暂未考虑到安全行与反跨站行
 *
 */
public class WhitelistRule {
	
	
	/**
	 * Builds on the relaxed preset, adds span, and allows style on div, p, span, a, ul and ol.
	 */
	public static Whitelist getRule(){
		/**
		 * 修改关于内容白名单属性提取的标签
		 */
		return Whitelist.relaxed().addTags("span").addAttributes("div", "style").addAttributes("p", "style").addAttributes("span", "style").addAttributes("a", "style").addAttributes("ul", "style").addAttributes("ol", "style");
	}

}
