/*
 * Seeds the database from the bundled XML resource. Each column element becomes one Column saved
 * through FinalDb. isNeedCreatDB checks only whether the database file exists.
 */
package com.norvania.bstong.utils;

import android.content.Context;
import android.util.Xml;

import com.norvania.bstong.R;
import com.norvania.bstong.bean.Column;
import com.norvania.bstong.constants.Constant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.FinalDb;

import org.xmlpull.v1.XmlPullParser;

public class ConfiglUtils {

	private static final String ENCODING = "UTF-8";

	/**
	 * Returns true when the Constant.DB_NAME database file, the same name DBHelper passes
	 * to FinalDb.create, does not exist yet.
	 */
	public static boolean isNeedCreatDB(Context context) {
		String path = context.getDatabasePath(Constant.DB_NAME).getAbsolutePath();
		File localFile = new File(path);
		if (localFile.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns false on any parse, number or I/O failure. Columns already saved before the failure
	 * stay in the database.
	 */
	public static boolean readConfigsAndCreatDB(Context context, FinalDb db) {
		XmlPullParser parser = Xml.newPullParser();
		InputStream in = null;
		Column column = null;
		try {
			in = context.getResources().openRawResource(R.raw.config);
			parser.setInput(in, ENCODING);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// A new column start begins a fresh record. Its own tag name matches none of
					// the field names below.
					if ("column".equals(parser.getName().trim())) {
						column = new Column();
					}
					// Field tags outside a column element are ignored.
					if (column == null) {
						break;
					}
					if ("name".equals(parser.getName().trim())) {
						// nextText reads the element text and leaves the parser on that field's
						// end tag. Field end tags therefore never reach the END_TAG case.
						column.setName(parser.nextText().trim());
					} else if ("type".equals(parser.getName().trim())) {
						// A non-numeric type or sid throws NumberFormatException, which ends
						// parsing and returns false.
						column.setType(Integer.parseInt(parser.nextText()
								.trim()));
					} else if ("url".equals(parser.getName().trim())) {
						column.setUrl(parser.nextText().trim());
					} else if ("icon".equals(parser.getName().trim())) {
						column.setIcon(parser.nextText().trim());
					} else if ("pinyin".equals(parser.getName().trim())) {
						column.setPinyin(parser.nextText().trim());
					} else if ("size".equals(parser.getName().trim())) {
						column.setSize(parser.nextText().trim());
					} else if ("details".equals(parser.getName().trim())) {
						column.setDetails(parser.nextText().trim());
					} else if ("parents_id".equals(parser.getName().trim())) {
						column.setParentsId(parser.nextText().trim());
					} else if ("isSub".equals(parser.getName().trim())) {
						column.setIsSub(parser.nextText().trim());
					} else if ("package_name".equals(parser.getName().trim())) {
						column.setPackageName(parser.nextText().trim());
					} else if ("folder_id".equals(parser.getName().trim())) {
						column.setFolderId(parser.nextText().trim());
					} else if ("rate".equals(parser.getName().trim())) {
						column.setRate(parser.nextText().trim());
					} else if ("sid".equals(parser.getName().trim())) {
						column.setSid(Integer.parseInt(parser.nextText()
								.trim()));
					} else if ("abbr".equals(parser.getName().trim())) {
						column.setAbbr(parser.nextText().trim());
					}
					break;

				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					if ("column".equals(parser.getName().trim())) {
						// Saves the finished record. Clearing it makes stray field tags after it
						// ignored until the next column starts.
						db.save(column);
						column = null;
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// The raw stream is closed whether parsing succeeded or not.
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

}
