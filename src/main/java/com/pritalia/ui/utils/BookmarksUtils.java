package com.pritalia.ui.utils;

import com.pritalia.datas.bean.Bookmark;
import com.pritalia.helper.Logger;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookmarksUtils {

	private static final Logger LOGGER = Logger.getLogger(BookmarksUtils.class);

	public static HashMap<String, Bookmark> parse(String bookmarksXml) 
	{
		LOGGER.d("parse bookmarks:" + bookmarksXml);
		HashMap<String, Bookmark> bookmarksList = new HashMap<>();

		// Lazy matching takes each B block up to its first closing tag. Because "." does not match
		// line breaks, a block split across lines is not found.
		Matcher m = Pattern.compile("<B>(.+?)</B>").matcher(bookmarksXml);

		while(m.find()) {
			String bookmarkXml=m.group(1);
			LOGGER.d(bookmarkXml);

			Matcher midtab=Pattern.compile("<I>(.+?)</I>").matcher(bookmarkXml);
			Matcher templatetab=Pattern.compile("<T>(.+?)</T>").matcher(bookmarkXml);

			if(midtab.find() && templatetab.find()){
				String id = StringUtils.parseBookmarkId(midtab.group(1));
				String templateId = StringUtils.parseBookmarkId(templatetab.group(1));
				bookmarksList.put(id, new Bookmark(id, templateId));
			}
		}
		return bookmarksList;
	}

	public static String format(HashMap<String, Bookmark> bookmarksList) {

		String bookmarksXml = "";
		if (bookmarksList != null) {
			// Output order follows HashMap iteration, which is not stable. A null map gives an
			// empty string.
			for (Bookmark bookmark : bookmarksList.values()) {
				bookmarksXml += "<B><I>" + StringUtils.formatBookmarkId(bookmark.getId()) + "</I><T>" + StringUtils.formatBookmarkId(bookmark.getTemplateId()) + "</T></B>";
			}
		}

		LOGGER.w("format bookmarks:" + bookmarksXml);
		return bookmarksXml;
	}
}
