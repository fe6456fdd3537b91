package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * Utility methods to create arcs of circles.
 */
public final class ArcPaths {

    /**
     * This is 2π, about 6.2832. All angle math below works in radians.
     */
    private static final double FULL_CIRCLE = Math.toRadians(360.0);


    /**
     * Prevent instances of {@code ArcPaths}.
     */
    private ArcPaths() {
    }

    /**
     * Draws an arc of a circle at the given {@code center} with the given {@code radius}. The arc will begin at {@code
     * startAngle} and sweep {@code sweepAngle} degrees, using 8 curves per full circle without splitting at their
     * boundaries.
     * <pre>0&deg; right, 90&deg; down, 180&deg; left, 270&deg; up.</pre>
     *
     * @param canvas     the Canvas the arc will be drawn onto.
     * @param center     the center of the arc.
     * @param radius     the radius of the arc.
     * @param startAngle angle in degrees where the arc begins, where zero degrees points right.
     * @param sweepAngle angle in degrees to sweep the arc.
     * @param paint      the paint used to draw the arc.
     */
    public static void drawArc(Canvas canvas, PointF center, float radius, float startAngle,
                               float sweepAngle, Paint paint) {
        // A full circle is split into eight parts of 45° each, so a sweep longer than 45° is drawn
        // as several equal curves.
        drawArc(canvas, center, radius, startAngle, sweepAngle, paint, 8, false);
    }

    /**
     * Draws an arc of a circle at the given {@code center} with the given {@code radius}. The arc will begin at {@code
     * startAngle} and sweep {@code sweepAngle} degrees. When {@code sweepAngle} is zero, a single point is drawn.
     *
     * @param canvas                 the Canvas the arc will be drawn onto.
     * @param center                 the center of the arc.
     * @param radius                 the radius of the arc.
     * @param startAngle             angle in degrees where the arc begins, The y-axis is flipped in Canvas—0&deg; sweep
     *                               right, 90&deg; sweep down.
     * @param sweepAngle             angle in degrees to sweep the arc.
     * @param paint                  the paint used to draw the arc.
     * @param numQuadrants           the number of equal parts of a full circle; no curve of the path spans more than
     *                               one part.
     * @param splitAtEveryQuadrant   when {@code true}, the curves end at every boundary between the parts; when
     *                               {@code false}, the arc is split into equal curves.
     */
    public static void drawArc(Canvas canvas, PointF center, float radius, float startAngle,
                               float sweepAngle, Paint paint, int numQuadrants, boolean splitAtEveryQuadrant) {
        if (sweepAngle == 0) {
            // In this case there is no arc to draw, but draw a point so the width and stroke progress is non-zero at this
            // angle.
            final PointF p = pointOnCircleDegrees(center, radius, startAngle);
            canvas.drawPoint(p.x, p.y, paint);

        } else {
            final Path path = appendArcPathDegrees(center, radius, startAngle, sweepAngle,
                    numQuadrants, splitAtEveryQuadrant, null);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Returns the given angle normalized to a non-negative value less than 2π, a full circle.
     *
     * @param angleRad angle in radians.
     * @return angle normalized to a non-negative value less than 2π.
     */
    public static double normalizeAngle(double angleRad) {
        // Java's % keeps the sign of the dividend, so -π/2 stays -π/2 here and becomes 3π/2 below.
        angleRad %= FULL_CIRCLE;
        if (angleRad < 0) {
            angleRad += FULL_CIRCLE;
        }

        // Guard against a tiny negative angle rounding up to a full circle
        if (angleRad == FULL_CIRCLE) {
            return 0;
        }
        return angleRad;
    }

    /**
     * Returns a point a circumference around a circle of {@code radius} at the given {@code center}.
     *
     * @param center the center of a circle.
     * @param radius the radius of a circle.
     * @param angle  the angle in radians where zero radians is positive x-axis, and angle increases clockwise.
     * @return a point around a circle of radius R, from the center.
     */
    public static PointF pointOnCircle(PointF center, float radius, double angle) {
        // Canvas y grows downward, so a growing angle moves clockwise on screen. 90° gives
        // (center.x, center.y + radius), which is below the center.
        return new PointF((float) (center.x + radius * Math.cos(angle)),
                (float) (center.y + radius * Math.sin(angle)));
    }

    /**
     * Returns a point a circumference around a circle of {@code radius} at the given {@code center}. <b>Remember!</b>
     * Canvas, right, and down are positive, while left and up are negative.
     *
     * @param center the center of a circle.
     * @param radius the radius of a circle.
     * @param degree the angle in degrees where zero degrees is positive x-axis, and angle increases clockwise.
     * @return a point around a circle of radius R, from the center.
     */
    public static PointF pointOnCircleDegrees(PointF center, float radius, float degree) {
        return pointOnCircle(center, radius, Math.toRadians(degree));
    }

    /**
     * Creates a smooth curve tangent between {@code start} and {@code end} from the {@code center} of a circle.
     *
     * @param path     the Path to add this curve to.
     * @param center   the center of circle around which this curve will be formed.
     * @param start    the start point of a curve.
     * @param end      the end point of a curve.
     * @param forceNew when {@code true}, the path is moved to {@code start} before the curve. When {@code false},
     *                 the curve continues from the current point of the path.
     */
    public static void addSmoothCurve(Path path, PointF center, PointF start, PointF end, boolean forceNew) {


        // The move happens before the equality check, so a zero-length curve still starts a
        // contour at start.
        if (forceNew) {
            path.moveTo(start.x, start.y);
        }

        if (start.equals(end)) {
            return;
        }

        final double dx1 = start.x - center.x;
        final double dy1 = start.y - center.y;
        final double dx2 = end.x - center.x;
        final double dy2 = end.y - center.y;

        final double dx1dx1pdy1dy1 = dx1 * dx1 + dy1 * dy1;
        final double k2 = dx1dx1pdy1dy1 + dx1 * dx2 + dy1 * dy2;
        // k1 / k3 is the tangent length factor of the usual cubic approximation of a circular arc.
        // For center (0,0), start (1,0) and end (0,1): k2 = 1, k1 = (√2 − 1)·4/3 ≈ 0.5523 and k3 =
        // 1. That gives control points (1, 0.5523) and (0.5523, 1).
        final double k1 = (Math.sqrt(2 * dx1dx1pdy1dy1 * k2) - k2) * (4.0 / 3.0);
        // k3 is the cross product of the two radius vectors. Its sign follows the turn direction,
        // which puts the control points on the arc's side for either direction. k1 and k3 both
        // grow with radius squared, so scale does not depend on radius.
        final double k3 = dx1 * dy2 - dy1 * dx2;
        // Distance factor of the control points along the tangents
        final double scale = k1 / k3;

        final float ctrl1X = (float) (center.x + dx1 - scale * dy1);
        final float ctrl1Y = (float) (dx1 * scale + (dy1 + center.y));
        final float ctrl2X = (float) (center.x + dx2 + scale * dy2);
        final float ctrl2Y = (float) (center.y + dy2 - dx2 * scale);

        path.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, end.x, end.y);
    }

    /**
     * Appends an arc of a circle to the given Path.
     *
     * @param center                 the center of the arc.
     * @param radius                 the radius of the arc.
     * @param startAngle             the angle in radians where the arc begins, where zero radians is
     *                               positive x-axis, and angle increases clockwise.
     * @param sweepAngle             the angle in radians to sweep the arc.
     * @param numQuadrants           the number of equal parts of a full circle; no curve of the path spans more than
     *                               one part.
     * @param limitCurvesToQuadrants when {@code true}, the curves end at every boundary between the parts; when
     *                               {@code false}, the arc is split into equal curves.
     * @param dst                    the destination path to append the arc. When {@code null}, a new Path will be
     *                               created.
     * @return the given {@code dst} Path with the added arc.
     */
    public static Path appendArcPath(PointF center, float radius, double startAngle,
                                     double sweepAngle, int numQuadrants, boolean limitCurvesToQuadrants, Path dst) {

        if (dst == null) {
            dst = new Path();
        }

        // A zero sweep adds nothing, not even a moveTo, whereas drawArc draws a point for it.
        if (sweepAngle == 0) {
            return dst;
        }

        // When the number of parts is less than 1, or the sweep angle fits into one part,
        // a single curve is used.
        if (numQuadrants < 1 || !(Math.abs(sweepAngle) > FULL_CIRCLE / numQuadrants)) {
            // This single curve starts a new contour at the un-normalized startAngle. The
            // multi-curve path also begins with a move, so an arc appended to an existing dst is
            // never joined to its last point.
            addSmoothCurve(dst, center, pointOnCircle(center, radius, startAngle), pointOnCircle(center,
                    radius, startAngle + sweepAngle), true);
            return dst;
        }

        // Normalizing to [0, 2π) makes the part boundaries multiples of radianStep counted from
        // angle 0. sweepEnd may still fall outside that range; ceil and floor keep stepping past
        // 2π or below 0.
        startAngle = normalizeAngle(startAngle);
        PointF start = pointOnCircle(center, radius, startAngle);

        dst.moveTo(start.x, start.y);

        final double radianStep = FULL_CIRCLE / numQuadrants;
        final double sweepEnd = startAngle + sweepAngle;
        double sweepStart = startAngle;

        if (limitCurvesToQuadrants) {
            final boolean clockwise = sweepAngle > 0;

            // With 8 parts (45°), a start of 10° and a sweep of 100°, the curves run 10°→45°,
            // 45°→90° and 90°→110°.
            while (true) {
                // Next multiple of radianStep in the sweep direction.
                double step = (clockwise ? Math.ceil(sweepStart / radianStep)
                        : Math.floor(sweepStart / radianStep)) * radianStep;
                // When sweepStart already sits on a boundary, ceil or floor returns it unchanged.
                // Advancing one part here avoids a zero-length curve.
                if (sweepStart == step) {
                    step += (clockwise ? 1.0 : -1.0) * radianStep;
                }

                // The last curve stops at sweepEnd instead of at the boundary once the end is
                // reached or passed.
                final boolean steppedLast = clockwise ? sweepEnd <= step : sweepEnd >= step;
                final PointF next = pointOnCircle(center, radius, steppedLast ? sweepEnd : step);
                addSmoothCurve(dst, center, start, next, false);
                if (steppedLast) {
                    return dst;
                }
                start = next;
                sweepStart = step;
            }
        }

        // Split the sweep into equal curves.
        final int curveCount = (int) Math.ceil(Math.abs(sweepAngle) / radianStep);
        // With 8 parts and a sweep of 100°, ceil(100 / 45) = 3 curves of about 33.3° each.
        // The count is taken from the sweep's size, so curveSweep carries the sign of sweepAngle.
        final double curveSweep = sweepAngle / curveCount;
        for (int i = 0; i < curveCount; i++) {
            sweepStart += curveSweep;
            final PointF next = pointOnCircle(center, radius, sweepStart);
            addSmoothCurve(dst, center, start, next, false);
            start = next;
        }
        return dst;
    }


    /**
     * Appends an arc of a circle to the given Path.
     *
     * @param center                 the center of the arc.
     * @param radius                 the radius of the arc.
     * @param startAngle             the angle in degrees where the arc begins. The y-axis is flipped in Canvas—0&deg;
     *                               sweep right, 90&deg; sweep down.
     * @param sweepAngle             the angle in degrees to sweep the arc.
     * @param numQuadrants           the number of equal parts of a full circle; no curve of the path spans more than
     *                               one part.
     * @param limitCurvesToQuadrants when {@code true}, the curves end at every boundary between the parts; when
     *                               {@code false}, the arc is split into equal curves.
     * @param dst                    the destination path to append the arc. When {@code null}, a new Path will be
     *                               created.
     * @return the given {@code dst} Path with the added arc.
     */
    public static Path appendArcPathDegrees(PointF center, float radius, float startAngle,
                                            float sweepAngle, int numQuadrants, boolean limitCurvesToQuadrants, Path dst) {
        return appendArcPath(center, radius, Math.toRadians(startAngle), Math.toRadians(sweepAngle),
                numQuadrants, limitCurvesToQuadrants, dst);
    }
}
