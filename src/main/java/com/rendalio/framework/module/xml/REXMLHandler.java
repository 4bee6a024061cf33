/*
 * SAX callbacks build the list. startDocument replaces the list, startElement clears the text
 * buffer and creates an item at each itemName, and characters gathers text. endElement then either
 * appends the finished item or copies the trimmed text into a matching String field by reflection.
 * Because the list is replaced on every parse, getList reflects only the latest document.
 */
package com.rendalio.framework.module.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * SAX解析：每个名为 itemName 的元素生成一个 T（须有无参构造），
 * 其子元素的文本写入 T 中同名的 String 字段，其他子元素忽略。
 * 
 * 
 */
public class REXMLHandler<T> extends DefaultHandler {
	private final Class<T> itemClass;
	private final String itemName;
	private final StringBuilder text = new StringBuilder();
	private List<T> list;
	private T item;

	public REXMLHandler(Class<T> itemClass, String itemName) {
		this.itemClass = itemClass;
		this.itemName = itemName;
	}

	/**
	 * 最近一次解析得到的列表
	 */
	public List<T> getList() {
		return list;
	}

	@Override
	public void startDocument() {
		list = new ArrayList<T>();
		item = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is cleared at every start tag, so for <song><title>A</title></song> the title
		// field receives "A".
		text.setLength(0);
		if (qName.equals(itemName)) {
			try {
				item = itemClass.newInstance();
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Elements outside an item are ignored. If an itemName element sits inside another item,
		// item is null after the inner one ends, so the outer item's later fields are skipped and
		// the outer item is never added.
		if (item == null) {
			return;
		}
		if (qName.equals(itemName)) {
			list.add(item);
			item = null;
			return;
		}
		try {
			// getDeclaredField searches only itemClass, not its superclasses. Fields that are not
			// Strings are left untouched.
			Field field = itemClass.getDeclaredField(qName);
			if (field.getType() == String.class) {
				// Needed so that private fields can be set.
				field.setAccessible(true);
				field.set(item, text.toString().trim());
			}
		} catch (NoSuchFieldException e) {
			// 没有同名字段，忽略
		} catch (IllegalAccessException e) {
			throw new SAXException(e);
		}
	}
}
