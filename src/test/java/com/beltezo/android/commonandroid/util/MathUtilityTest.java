/*
 * Checks the geometry helpers against hand-computed cases: point-in-polygon on a triangle and an L
 * shape, point-in-rect on a square, the a·x + b·y + c = 0 form of a line through two points, and a
 * point measured along a line and clamped to bounds.
 */
package com.beltezo.android.commonandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MathUtilityTest {

    @Test
    public void pointsInsideAndOutside() {
        List<PointF> triangle = Arrays.asList(new PointF(0, 0), new PointF(10, 0), new PointF(0, 10));
        assertTrue(MathUtility.isPointInPolygon(2, 2, triangle));
        // (2,2) is inside because 2 + 2 < 10 keeps it below the hypotenuse x + y = 10, while (8,8)
        // sums to 16 and lies outside.
        assertFalse(MathUtility.isPointInPolygon(8, 8, triangle));
        List<PointF> ell = Arrays.asList(new PointF(0, 0), new PointF(6, 0), new PointF(6, 2),
                new PointF(2, 2), new PointF(2, 6), new PointF(0, 6));
        assertTrue(MathUtility.isPointInPolygon(5, 1, ell));
        assertTrue(MathUtility.isPointInPolygon(1, 5, ell));
        assertFalse(MathUtility.isPointInPolygon(4, 4, ell));
        assertTrue(MathUtility.isPointInRect(5, 5, new Rect(0, 0, 10, 10)));
        assertFalse(MathUtility.isPointInRect(11, 5, new Rect(0, 0, 10, 10)));
    }

    @Test
    public void lineThroughTwoPoints() {
        PointF start = new PointF(1, 2);
        PointF end = new PointF(4, -1);
        Param line = MathUtility.calParam(start, end);
        assertTrue(line.b > 0);
        assertEquals(0, line.a * start.x + line.b * start.y + line.c, 1e-9);
        assertEquals(0, line.a * end.x + line.b * end.y + line.c, 1e-9);
    }

    @Test
    public void pointOnTheLineAtADistance() {
        RectF wide = new RectF(-100, -100, 100, 100);
        // The expected values place the point 2.5 back from end toward start: (3,4) minus 2.5 ×
        // (0.6, 0.8) gives (1.5, 2), and the third case agrees, since (0,4) minus 2.5 gives (0,
        // 1.5).
        PointF point = MathUtility.getLinePointb(new PointF(0, 0), new PointF(3, 4), 2.5, wide);
        assertEquals(1.5, point.x, 1e-4);
        assertEquals(2, point.y, 1e-4);

        // Ten back from (-3,4) along (-0.6, 0.8) reaches (3,-4); y = -4 is past the bounds edge at
        // -1 and becomes -1, while x = 3 is inside and stays, so each coordinate is clamped on its
        // own, not along the line.
        point = MathUtility.getLinePointb(new PointF(0, 0), new PointF(-3, 4), 10, new RectF(-1, -1, 10, 10));
        assertEquals(3, point.x, 1e-4);
        assertEquals(-1, point.y, 1e-4);

        point = MathUtility.getLinePointb(new PointF(0, 0), new PointF(0, 4), 2.5, wide);
        assertEquals(0, point.x, 1e-4);
        assertEquals(1.5, point.y, 1e-4);

        // Equal start and end points give no direction, and the result is null.
        assertNull(MathUtility.getLinePointb(new PointF(1, 1), new PointF(1, 1), 2, wide));
    }
}
