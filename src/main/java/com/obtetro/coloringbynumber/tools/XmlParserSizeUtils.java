/*
 * Opens the cached SVG of a name, the plain file first and the texture file as fallback, and reads
 * tokens only until the root svg tag, whose size readSize returns. XmlParserUtils calls readSize
 * too when it meets the root tag, so both parsers read the size the same way. Any failure, a
 * missing file included, ends in a log line and {0, 0}.
 */
package com.obtetro.coloringbynumber.tools;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads only the size of a cached SVG, without its paths.
 */
public class XmlParserSizeUtils {

    /**
     * Returns {width, height} of the cached SVG of that name (plain or texture), or {0, 0} when
     * there is no readable file.
     */
    public static int[] parseSvg(String svgName) {
        File file = new File(Utils.getFileAbsolutePath(svgName, false));
        if (!file.exists()) {
            // When neither file exists, FileInputStream throws FileNotFoundException, which the
            // catch below handles.
            file = new File(Utils.getFileAbsolutePath(svgName, true));
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            // Stops at the first svg start tag, so the rest of the file is never read.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "svg".equals(parser.getName())) {
                    return readSize(parser);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            LogUtils.log("parse svg size failed: " + e.getMessage());
        }
        return new int[2];
    }

    /**
     * The size of the root tag the parser stands on: the viewBox, else width and height.
     */
    static int[] readSize(XmlPullParser parser) {
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (viewBox != null) {
            // Splits on runs of spaces or commas: "0 0 800.5,600" gives [0, 0, 800.5, 600], so the
            // size is 800 by 600 after truncation. min-x and min-y are ignored.
            String[] values = viewBox.trim().split("[\\s,]+");
            // Fewer than four values throw. parseSvg turns that into {0, 0}, while in
            // XmlParserUtils the exception reaches the caller.
            return new int[]{(int) Float.parseFloat(values[2]), (int) Float.parseFloat(values[3])};
        }
        return new int[]{toInt(parser.getAttributeValue(null, "width")), toInt(parser.getAttributeValue(null, "height"))};
    }

    private static int toInt(String value) {
        // Strips units and any other non-digits: "512px" gives 512 and "12.5mm" gives 12. A minus
        // sign is stripped too, and a value with no digits left throws NumberFormatException.
        return value == null ? 0 : (int) Float.parseFloat(value.replaceAll("[^0-9.]", ""));
    }
}
