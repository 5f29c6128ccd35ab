/*
 * Streams a cached SVG through a pull parser into an SvgEntity. The root tag sets width and height
 * through XmlParserSizeUtils.readSize, and each filled path becomes an Android Path plus a colour.
 * For the painting screen each path is also flattened by toPolygons into polygons, with a bounding
 * box from getBounds. Parsing runs only while the shared sStartParseSvg flag stays set: a caller
 * must set it to true before parseSvg and can clear it from another thread to stop early, and the
 * entity then holds only the paths read so far. A missing file, bad path data or an unknown colour
 * propagates to the caller.
 */
package com.obtetro.coloringbynumber.tools;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import com.obtetro.coloringbynumber.svg.SvgEntity;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a cached SVG (root size, then every {@code <path d fill>}) into an {@link SvgEntity}.
 */
public class XmlParserUtils {

    /**
     * Set before each parse; clearing it stops a parse under way (the screen that asked is gone).
     */
    public static volatile boolean sStartParseSvg;

    /**
     * Reads the cached file of that name (texture or not, as the entity says). The share view
     * only draws, so it skips the outlines the painting screen needs to find a tapped region.
     */
    public static void parseSvg(SvgEntity svgEntity, String svgName, boolean isShare) throws Exception {
        // The file name follows the entity's texture flag, so that flag must be set before the
        // call; a missing file throws FileNotFoundException out of this method.
        try (InputStream in = new FileInputStream(Utils.getFileAbsolutePath(svgName, svgEntity.isTexture()))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            // The volatile flag is read before each token, so clearing it stops the parse within
            // one token. A flag that is false on entry means nothing is parsed.
            while (event != XmlPullParser.END_DOCUMENT && sStartParseSvg) {
                if (event == XmlPullParser.START_TAG) {
                    if ("svg".equals(parser.getName())) {
                        // A viewBox on the root wins over width and height; a root with none of
                        // them gives 0 by 0.
                        int[] size = XmlParserSizeUtils.readSize(parser);
                        svgEntity.setWidth(size[0]);
                        svgEntity.setHeight(size[1]);
                    } else if ("path".equals(parser.getName())) {
                        String d = parser.getAttributeValue(null, "d");
                        String fill = parser.getAttributeValue(null, "fill");
                        // Paths without d are skipped, as are fill="none" outlines. A missing fill
                        // counts as black, the SVG default.
                        if (d != null && !"none".equals(fill)) {
                            SvgEntity.SvgPath svgPath = new SvgEntity.SvgPath();
                            svgPath.path = PathParser.createPathFromPathData(d);
                            // Color.parseColor takes #RRGGBB, #AARRGGBB and a few colour names.
                            // Forms such as rgb(...) or three-digit hex throw
                            // IllegalArgumentException and end the parse.
                            svgPath.color = fill == null ? Color.BLACK : Color.parseColor(fill);
                            if (!isShare) {
                                // In share mode polygons and bounds are left unset.
                                svgPath.polygons = toPolygons(d);
                                svgPath.bounds = getBounds(svgPath.polygons);
                            }
                            svgEntity.addPath(svgPath);
                        }
                    }
                }
                event = parser.next();
            }
        }
    }

    /**
     * Flattens the path data into one polygon per sub-path; curves become 8 points each.
     */
    private static List<float[]> toPolygons(String d) {
        List<float[]> polygons = new ArrayList<>();
        List<Float> points = new ArrayList<>();
        // cx, cy hold the current point, the end of the last command, which relative coordinates
        // are added to; sx, sy keep the start of the sub-path for Z.
        float cx = 0, cy = 0, sx = 0, sy = 0;
        for (PathParser.PathDataNode node : PathParser.createNodesFromPathData(d)) {
            float[] p = node.mParams;
            // Lower-case commands are relative to the current point; upper-casing the type lets
            // one case handle both forms.
            boolean rel = Character.isLowerCase(node.mType);
            char type = Character.toUpperCase(node.mType);
            switch (type) {
                case 'M':
                case 'L':
                    // Coordinates are taken in pairs, so an M with several pairs goes on as lines
                    // after the first: "M 0 0 10 0" adds (0,0) and then (10,0).
                    for (int i = 0; i + 1 < p.length; i += 2) {
                        float x = rel ? cx + p[i] : p[i];
                        float y = rel ? cy + p[i + 1] : p[i + 1];
                        // Only the first pair of an M starts a new sub-path: the points gathered
                        // so far are closed off as a polygon, and the start is saved for Z.
                        if (type == 'M' && i == 0) {
                            addPolygon(polygons, points);
                            sx = x;
                            sy = y;
                        }
                        cx = x;
                        cy = y;
                        points.add(x);
                        points.add(y);
                    }
                    break;
                case 'H':
                case 'V':
                    // H changes only x and V only y, keeping the other coordinate: at (5,5), "h 3"
                    // gives (8,5).
                    for (float v : p) {
                        if (type == 'H') {
                            cx = rel ? cx + v : v;
                        } else {
                            cy = rel ? cy + v : v;
                        }
                        points.add(cx);
                        points.add(cy);
                    }
                    break;
                case 'C':
                case 'Q':
                    // C carries two control points and an end point (6 numbers); Q carries one
                    // control point and an end point (4).
                    int step = type == 'C' ? 6 : 4;
                    for (int i = 0; i + step - 1 < p.length; i += step) {
                        float[] c = new float[step];
                        for (int k = 0; k < step; k++) {
                            // Even indexes are x and get cx added in relative mode; odd ones are y
                            // and get cy. Every offset uses the current point from before the
                            // segment, as SVG requires.
                            c[k] = p[i + k] + (rel ? (k % 2 == 0 ? cx : cy) : 0);
                        }
                        // Samples t = 1/8 through 8/8, skipping t = 0 because that is the current
                        // point, already in the list. Example: a Q from (0,0) through control
                        // (4,0) to (4,4) gives (3,1) at t = 0.5.
                        for (int s = 1; s <= 8; s++) {
                            float t = s / 8f, u = 1 - t;
                            float x, y;
                            if (type == 'C') {
                                x = u * u * u * cx + 3 * u * u * t * c[0] + 3 * u * t * t * c[2] + t * t * t * c[4];
                                y = u * u * u * cy + 3 * u * u * t * c[1] + 3 * u * t * t * c[3] + t * t * t * c[5];
                            } else {
                                x = u * u * cx + 2 * u * t * c[0] + t * t * c[2];
                                y = u * u * cy + 2 * u * t * c[1] + t * t * c[3];
                            }
                            points.add(x);
                            points.add(y);
                        }
                        // The last pair, the end point, becomes the current point for the next
                        // segment.
                        cx = c[step - 2];
                        cy = c[step - 1];
                    }
                    break;
                case 'Z':
                    // Z closes the current polygon and moves back to the sub-path start. That
                    // start is added to the new list, so a following command without an M
                    // continues from it.
                    addPolygon(polygons, points);
                    cx = sx;
                    cy = sy;
                    points.add(cx);
                    points.add(cy);
                    break;
                default:
                    // Other commands (S, T, A) are taken as a line to their end point.
                    if (p.length >= 2) {
                        cx = p[p.length - 2] + (rel ? cx : 0);
                        cy = p[p.length - 1] + (rel ? cy : 0);
                        points.add(cx);
                        points.add(cy);
                    }
                    break;
            }
        }
        // Flushes the last sub-path, which may have no closing Z.
        addPolygon(polygons, points);
        return polygons;
    }

    private static void addPolygon(List<float[]> polygons, List<Float> points) {
        // Fewer than three points (six floats) enclose no area and are dropped. The list is
        // cleared either way, so the next sub-path starts empty.
        if (points.size() >= 6) {
            float[] polygon = new float[points.size()];
            for (int i = 0; i < polygon.length; i++) {
                polygon[i] = points.get(i);
            }
            polygons.add(polygon);
        }
        points.clear();
    }

    private static RectF getBounds(List<float[]> polygons) {
        // Stays null when no polygon survived, so a path's bounds can be null.
        RectF bounds = null;
        for (float[] p : polygons) {
            for (int i = 0; i < p.length; i += 2) {
                if (bounds == null) {
                    // The first point seeds a zero-size rectangle, and union grows it point by
                    // point.
                    bounds = new RectF(p[i], p[i + 1], p[i], p[i + 1]);
                } else {
                    bounds.union(p[i], p[i + 1]);
                }
            }
        }
        return bounds;
    }
}
