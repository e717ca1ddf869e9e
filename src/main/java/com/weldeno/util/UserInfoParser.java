/*
 * Reads UserID, SourceID and Version from an XML stream into a SourceInfo, using a namespace-aware
 * pull parser. Parsing stops after Version. An XmlPullParserException is caught, so malformed XML
 * returns whatever fields were filled before the error. IOException and number-format errors
 * propagate to the caller.
 */
package com.weldeno.util;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.weldeno.moduel.account.SourceInfo;

public class UserInfoParser
{

	public static SourceInfo parse(InputStream in) throws IOException
	{
		SourceInfo obj = new SourceInfo();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{

				if (eventType == XmlPullParser.START_TAG)
				{
					if (obj == null)
					{
						obj = new SourceInfo();
					}

					String tag = xpp.getName();
					if (tag.equals("UserID"))
					{
						// Integer.valueOf throws NumberFormatException on non-numeric text; it is
						// not caught here.
						obj.userId = Integer.valueOf(readText(xpp));
					}
					else if (tag.equals("SourceID"))
					{
						obj.sourceId = Integer.valueOf(readText(xpp));
					}
					else if (tag.equals("Version"))
					{
						obj.version = Float.valueOf(readText(xpp));
						// Breaking at Version means any tag after it, for example a later UserID,
						// is never read.
						break;
					}
				}
				eventType = xpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
		}
		return obj;
	}

	/**
	 * nextText leaves the parser on the element's end tag, so nextTag runs only if the parser has
	 * stopped elsewhere.
	 */
	private static String readText(XmlPullParser parser) throws XmlPullParserException,
			IOException
	{
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG)
		{
			parser.nextTag();
		}
		return result;
	}

}
