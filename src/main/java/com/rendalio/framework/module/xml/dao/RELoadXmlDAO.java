/*
 * Runs a new SAX parser over the document at url with the given handler and returns the handler's
 * list. Any parse or I/O failure is printed and gives null rather than a partial list.
 */
package com.rendalio.framework.module.xml.dao;

import com.rendalio.framework.module.xml.REXMLHandler;

import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * 读取XML
 * 
 * 
 */
public class RELoadXmlDAO<T> {
	/**
	 * 用 handler 解析 url 处的XML文档
	 * 
	 * @return 解析得到的列表，出错时返回null
	 */
	public List<T> readXML(REXMLHandler<T> handler, String url) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(url, handler);
			return handler.getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
