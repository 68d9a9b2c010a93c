/*
 * Parses one device response at construction time. Every Status element sets status and
 * resultString to its text, and result becomes true if any of them equals Const.Success. An empty
 * response or one equal to NetworkGet.RESP_GOON skips parsing, leaving status "" and result false,
 * with resultString set to the raw response so isRespGoon can detect it.
 */
package com.teltelix.sportdv.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlParserModel {
	private boolean result;
	private String status = "";
	private String requestResponse;
	public String resultString;

	public XmlParserModel(String response) {
		requestResponse = response;
		parserXml();
	}

	public boolean isResult() {
		return result;
	}

	public String getStatus() {
		return status;
	}

	public boolean isRespGoon() {
		return NetworkGet.RESP_GOON.equals(resultString);
	}

	private void parserXml() {
		if (!TextUtils.isEmpty(requestResponse)
				&& !requestResponse.equals(NetworkGet.RESP_GOON)) {
			Log.i("xmlParser", requestResponse);
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
					requestResponse.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(tInputStringStream, "UTF-8");
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
						.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String startName = parser.getName();
						if ("Status".equals(startName)) {
							// With several Status elements, the last one wins for status and
							// resultString, while result stays true once set.
							status = parser.nextText();
							if (status.equals(Const.Success)) {
								result = true;
							}
							resultString = status;
						}
						break;
					}
				}
			} catch (Exception e) {
				// After a parse error, the values read before the failure are kept.
				e.printStackTrace();
			}
		} else {
			result = false;
			resultString = requestResponse;
		}
	}
}
