/*
 * Holds one parsed picture for painting. Regions are appended with addPath, which builds the
 * palette and assigns numbers as it goes, and findPath maps a touch in picture coordinates to a
 * region index. Each SvgPath carries the drawable path along with its flattened polygons and
 * bounds, which contains uses for hit tests.
 */
package com.obtetro.coloringbynumber.svg;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed SVG picture: its size (the viewBox), its regions in drawing order and its palette.
 * A region's number is its colour's place in the palette plus one, so equal colours share a number.
 */
public class SvgEntity {
    private int width;
    private int height;
    private boolean isTexture;
    private final List<SvgPath> paths = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isTexture() {
        return isTexture;
    }

    public void setTexture(boolean texture) {
        isTexture = texture;
    }

    public List<SvgPath> getPaths() {
        return paths;
    }

    /**
     * The palette: number n has the colour at n - 1.
     */
    public List<Integer> getColors() {
        return colors;
    }

    /**
     * Adds a region and gives it the number of its colour, adding the colour to the palette when
     * it is new.
     */
    public void addPath(SvgPath svgPath) {
        // indexOf compares boxed Integers with equals, so equal ARGB values match. For example,
        // with the palette [red, blue], a blue region gets 2, while a new green one is appended
        // and gets 3.
        int index = colors.indexOf(svgPath.color);
        if (index < 0) {
            colors.add(svgPath.color);
            index = colors.size() - 1;
        }
        svgPath.number = index + 1;
        paths.add(svgPath);
    }

    /**
     * The index of the top-most region holding the point (picture coordinates), or -1.
     */
    public int findPath(float x, float y) {
        // Walks from the last region, which is drawn on top, so overlapping regions resolve to the
        // visible one.
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (paths.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public static class SvgPath {
        public Path path;
        public int color;
        public int number;
        /**
         * The outline as flat polygons (x0, y0, x1, y1, ...), one per sub-path, for hit tests.
         */
        public List<float[]> polygons;
        public RectF bounds;

        /**
         * Even-odd ray test over every sub-path.
         */
        public boolean contains(float x, float y) {
            // Regions without polygons or bounds never match, and the bounds check rejects most
            // points cheaply.
            if (polygons == null || bounds == null || !bounds.contains(x, y)) {
                return false;
            }
            boolean inside = false;
            // inside is toggled across all sub-paths together. A point inside an inner hole
            // therefore crosses an even number of edges and counts as outside.
            for (float[] p : polygons) {
                int n = p.length / 2;
                for (int i = 0, j = n - 1; i < n; j = i++) {
                    float xi = p[i * 2], yi = p[i * 2 + 1], xj = p[j * 2], yj = p[j * 2 + 1];
                    // The first test holds only when yi and yj differ, and && skips the division
                    // otherwise, so it never divides by zero.
                    if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                        inside = !inside;
                    }
                }
            }
            return inside;
        }
    }
}
