/*
 * Geometry helpers for screen coordinates: a rectangle hit test, a polygon hit test that sums edge
 * angles, and a routine that finds the point a given distance from one point back toward another.
 * calParam turns two points into line coefficients A, B and C with Ax + By + C = 0. getLinePointb
 * feeds those coefficients into a quadratic to get the two points on that line at the distance,
 * keeps the one lying toward pCenter and clamps it into a rectangle. All methods are static and
 * keep no state.
 */
package com.beltezo.android.commonandroid.util;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class MathUtility {

    /**
     * Edges count as inside on all four sides, unlike Rect.contains, which leaves out the right
     * and bottom edges; for a rect (0,0,10,10) the point (10, 10) gives true.
     */
    public static boolean isPointInRect(double x, double y, Rect rect) {
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    /**
     * Angle-sum test: adds the signed angle each edge subtends at (x, y). The vertices are taken
     * in list order, and the last one wraps back to the first.
     */
    public static boolean isPointInPolygon(double x, double y, List<PointF> pArr) {
        // Example: for the square (0,0), (10,0), (10,10), (0,10) and the point (5,5), each edge
        // subtends π/2, the sum is 2π and the result is true; for (20,5) the edge angles cancel
        // and the result is false. Tracing the vertices the other way round only flips the sign of
        // the sum, which the outer abs removes.
        int nCount = pArr.size();
        float sum = 0;
        for (int i = 0; i < nCount; i++) {
            int iNext = (i + 1) % nCount;
            PointF p1 = new PointF(pArr.get(i).x, pArr.get(i).y);
            PointF p2 = new PointF(pArr.get(iNext).x, pArr.get(iNext).y);
            // atan2 takes y first and gives the direction from (x, y) to the vertex.
            float angle1 = (float) Math.atan2(p1.y - y, p1.x - x);
            float angle2 = (float) Math.atan2(p2.y - y, p2.x - x);
            double angle = angle2 - angle1;
            // Takes the shorter way round, so each edge adds a signed value in (-π, π] whatever
            // the atan2 branch cut does.
            if (angle > Math.PI) {
                angle -= 2 * Math.PI;
            } else if (angle <= -Math.PI) {
                angle += 2 * Math.PI;
            }
            sum += angle;
        }
        // Inside, the edge angles add up to ±2π; outside, they cancel to nearly 0. The 0.001
        // tolerance absorbs float rounding. An empty list sums to 0 and gives false.
        return Math.abs(Math.abs(sum) - Math.PI * 2) <= 0.001;
    }


    /**
     * @param pStart 线段点
     * @param pEnd   线段点
     * @describe 生成直线参数
     */
    public static Param calParam(PointF pStart, PointF pEnd) {
        // A is Δy and B is -Δx, and C is chosen so that pStart satisfies the equation. The signs
        // are then normalized so that B is never negative, and when B is 0, A is not negative.
        // Example: pStart (0,0) and pEnd (6,8) give A = 8, B = -6, C = 0, which is flipped to A =
        // -8, B = 6, C = 0, the line y = 4x/3. Two identical points give all zeros.
        double A = 0, B = 0, C = 0;

        A = (double) pEnd.y - pStart.y;
        B = (double) pStart.x - pEnd.x;
        C = pStart.y * ((double) pEnd.x - pStart.x) - pStart.x * A;

        if (B < 0) {
            A = -A;
            B = -B;
            C = -C;
        } else if (B == 0) {
            if (A < 0) {
                A = -A;
                C = -C;
            }
        }

        return new Param(A, B, C);
    }

    /**
     * @param pCenter 点中心
     * @param pEnd    点
     * @describe 返回圆和直线由圆中心产生的射线的交点
     */
    public static PointF getLinePointb(PointF pCenter, PointF pEnd, double distance, RectF rectContainer) {
        // Substituting y = -(A/B)x - C/B into (x - pEnd.x)² + (y - pEnd.y)² = distance² gives the
        // quadratic ax² + bx + c = 0 below; its two roots are the points on the line at that
        // distance on either side of pEnd.
        Param param = calParam(pCenter, pEnd);
        float a = (float) (param.a * param.a / (param.b * param.b) + 1);
        float b = (float) (2 * (param.a / param.b)
                * (param.c / param.b + pEnd.y)
                - 2 * pEnd.x);
        float c = (float) (pEnd.x * pEnd.x + (param.c / param.b + pEnd.y)
                * (param.c / param.b + pEnd.y) - distance
                * distance);
        float d;
        // The circle is centered on the line, so d is mathematically never negative; a negative
        // value from float rounding, or NaN, leads to null. When pCenter equals pEnd, all
        // coefficients are 0, the divisions give NaN and the method returns null.
        d = b * b - 4 * a * c;
        // A vertical ray (B is 0) has no y for each x: its two points lie straight below and
        // above pEnd.
        boolean vertical = param.b == 0 && param.a != 0;
        if (vertical || d >= 0) {
            // In the vertical case a, b and d come from dividing by B = 0, but they are not used
            // there.
            float x1 = vertical ? pEnd.x : (float) ((-b + Math.sqrt(d)) / (2 * a));
            float y1 = vertical ? (float) (pEnd.y + distance) : (float) (-(param.a * x1 / param.b) - param.c
                    / param.b);
            // The four branches pick the quadrant of pEnd around pCenter and accept a root only if
            // it lies from pEnd toward pCenter on both axes, so the result is the point distance
            // back along the line toward pCenter. Ties on x or y go to the first branch that
            // matches. Example: pCenter (0,0), pEnd (6,8) and distance 5 give the roots (9, 12)
            // and (3, 4); the second branch applies, (9, 12) fails x ≤ 6, and (3, 4) is returned.
            if (pEnd.x >= pCenter.x && pEnd.y <= pCenter.y) {
                if (x1 <= pEnd.x && y1 >= pEnd.y) {
                    // Each axis is clamped into rectContainer on its own, so a clamped point may
                    // no longer lie on the line.
                    if (x1 < rectContainer.left) {
                        x1 = rectContainer.left;
                    } else if (x1 > rectContainer.right) {
                        x1 = rectContainer.right;
                    }
                    if (y1 < rectContainer.top) {
                        y1 = rectContainer.top;
                    } else if (y1 > rectContainer.bottom) {
                        y1 = rectContainer.bottom;
                    }
                    return new PointF(x1, y1);
                }
            } else if (pEnd.x >= pCenter.x && pEnd.y >= pCenter.y) {
                if (x1 <= pEnd.x && y1 <= pEnd.y) {
                    if (x1 < rectContainer.left) {
                        x1 = rectContainer.left;
                    } else if (x1 > rectContainer.right) {
                        x1 = rectContainer.right;
                    }
                    if (y1 < rectContainer.top) {
                        y1 = rectContainer.top;
                    } else if (y1 > rectContainer.bottom) {
                        y1 = rectContainer.bottom;
                    }
                    return new PointF(x1, y1);
                }
            } else if (pEnd.x <= pCenter.x && pEnd.y >= pCenter.y) {
                if (x1 >= pEnd.x && y1 <= pEnd.y) {
                    if (x1 < rectContainer.left) {
                        x1 = rectContainer.left;
                    } else if (x1 > rectContainer.right) {
                        x1 = rectContainer.right;
                    }
                    if (y1 < rectContainer.top) {
                        y1 = rectContainer.top;
                    } else if (y1 > rectContainer.bottom) {
                        y1 = rectContainer.bottom;
                    }
                    return new PointF(x1, y1);
                }
            } else {
                if (x1 >= pEnd.x && y1 >= pEnd.y) {
                    if (x1 < rectContainer.left) {
                        x1 = rectContainer.left;
                    } else if (x1 > rectContainer.right) {
                        x1 = rectContainer.right;
                    }
                    if (y1 < rectContainer.top) {
                        y1 = rectContainer.top;
                    } else if (y1 > rectContainer.bottom) {
                        y1 = rectContainer.bottom;
                    }
                    return new PointF(x1, y1);
                }
            }
            // This point is reached only when the first root lay beyond pEnd; if the second root
            // fails too, the result is null. Vertical example: pCenter (0,0) and pEnd (0,10) give
            // (0, 10 + distance) first, which fails y ≤ 10, and then (0, 10 - distance), which is
            // returned.
            float x2 = vertical ? pEnd.x : (float) ((-b - Math.sqrt(d)) / (2 * a));
            float y2 = vertical ? (float) (pEnd.y - distance) : (float) (-(param.a * x2 / param.b) - param.c
                    / param.b);
            if (pEnd.x >= pCenter.x && pEnd.y <= pCenter.y) {
                if (x2 <= pEnd.x && y2 >= pEnd.y) {
                    if (x2 < rectContainer.left) {
                        x2 = rectContainer.left;
                    } else if (x2 > rectContainer.right) {
                        x2 = rectContainer.right;
                    }
                    if (y2 < rectContainer.top) {
                        y2 = rectContainer.top;
                    } else if (y2 > rectContainer.bottom) {
                        y2 = rectContainer.bottom;
                    }
                    return new PointF(x2, y2);
                }
            } else if (pEnd.x >= pCenter.x && pEnd.y >= pCenter.y) {
                if (x2 <= pEnd.x && y2 <= pEnd.y) {
                    if (x2 < rectContainer.left) {
                        x2 = rectContainer.left;
                    } else if (x2 > rectContainer.right) {
                        x2 = rectContainer.right;
                    }
                    if (y2 < rectContainer.top) {
                        y2 = rectContainer.top;
                    } else if (y2 > rectContainer.bottom) {
                        y2 = rectContainer.bottom;
                    }
                    return new PointF(x2, y2);
                }
            } else if (pEnd.x <= pCenter.x && pEnd.y >= pCenter.y) {
                if (x2 >= pEnd.x && y2 <= pEnd.y) {
                    if (x2 < rectContainer.left) {
                        x2 = rectContainer.left;
                    } else if (x2 > rectContainer.right) {
                        x2 = rectContainer.right;
                    }
                    if (y2 < rectContainer.top) {
                        y2 = rectContainer.top;
                    } else if (y2 > rectContainer.bottom) {
                        y2 = rectContainer.bottom;
                    }
                    return new PointF(x2, y2);
                }
            } else {
                if (x2 >= pEnd.x && y2 >= pEnd.y) {
                    if (x2 < rectContainer.left) {
                        x2 = rectContainer.left;
                    } else if (x2 > rectContainer.right) {
                        x2 = rectContainer.right;
                    }
                    if (y2 < rectContainer.top) {
                        y2 = rectContainer.top;
                    } else if (y2 > rectContainer.bottom) {
                        y2 = rectContainer.bottom;
                    }
                    return new PointF(x2, y2);
                }
            }
        }
        return null;
    }

}
