/*
 * Scans an XML resource for the text of a string element that has an attribute valued client_id,
 * and returns that text or null. Without a resource id nothing is read.
 */
package com.teltatro.friday.platform.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class HfXmlParserUtils {

	public static String getClient(Context ctx, Integer resId) {

		String clientId = null;

		if (resId != null) {
			XmlResourceParser parser = ctx.getResources().getXml(resId);
			if (parser == null)
				throw new ExceptionInInitializerError(
						"Resource friday_platform.xml is nullable!!");
			try {
				// The first next() moves past START_DOCUMENT, so the loop starts at the first
				// element.
				parser.next();
				boolean isContinue = true;
				boolean isClientId = false;
				int eventType = parser.getEventType();

				while (isContinue) {
					switch (eventType) {
					case XmlResourceParser.START_DOCUMENT:
						break;
					case XmlResourceParser.START_TAG:
						String tagName = parser.getName();
						int attrCount = parser.getAttributeCount();
						// Any attribute whose value is client_id marks the element; for example,
						// <string name="client_id">abc</string> makes the next TEXT event return
						// abc.
						if (tagName.equals("string") && attrCount > 0) {
							for (int index = 0; index < attrCount; index++) {
								if (parser.getAttributeValue(index).equals(
										"client_id")) {
									isClientId = true;
									break;
								}
							}
						}
						break;
					case XmlResourceParser.TEXT:
						if (isClientId) {
							clientId = parser.getText();
						}
						break;
					case XmlResourceParser.END_TAG:
						// Closing any tag clears the mark, so text after it is not taken.
						isClientId = false;
						break;
					case XmlResourceParser.END_DOCUMENT:
						isContinue = false;
						break;
					}
					
					// 如果能找到client_id的話則馬上return，不再往後搜尋節點
					if(clientId != null)
						return clientId;
					
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				// parse errors fall through to return whatever was found
			} catch (IOException e) {
				// read errors fall through to return whatever was found
			} finally {
				// Runs on the early return too, so once opened the parser is closed on every path.
				parser.close();
			}
		}

		return clientId;
	}
}
