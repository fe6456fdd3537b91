/*
 * Draws one menstrual cycle as a ring with a dot per day, colored arcs for the period and fertile
 * days, a small ovulation circle, a movable marker on the selected day, and a center disc with
 * that day's date, cycle day and a status text. setParams stores the cycle, derives the day
 * numbers and requests a redraw. Nothing is drawn until setParams has set a nonzero cycle length
 * and onMeasure has fixed the center. onDraw paints the arcs, then the marker, then the disc, and
 * the last two record the hit areas that onTouchEvent reads. Touches change currentDay and
 * currentColor, which all drawing and text steps share.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppUtils;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.ArcPaths;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.Logger;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.PeriodDates;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CircularPeriodView extends View {
    private static final String TAG = CircularPeriodView.class.getSimpleName();
    /**
     * All three constructors call init, which replaces the ring width and text sizes with
     * dimension resources; only cornerRadius keeps its value here.
     */
    private float ringStrokeWidth = 50f;
    private float cornerRadius = 10f;
    private Paint fillPaint, arcPaint, strokePaint;
    private float smallTextSize = 20f;
    private float mediumTextSize = 28f;
    private float largeTextSize = 35f;
    private TextPaint textPaint;
    /**
     * A zero cycle length means "not set": onDraw returns early while cycleLength equals it.
     */
    private final int originValue = 0;
    private final int startAngle = 270;
    private final int styleFill = 2;
    private final int styleStroke = 1;
    /**
     * init loads the unselected, period, fertile and ovulation colors from resources. currentColor
     * stays white until setParams or a touch calls updateCurrentColor.
     */
    private int unselectedColor = Color.WHITE;
    private int periodColor = Color.WHITE;
    private int fertileColor = Color.WHITE;
    private int currentColor = Color.WHITE;
    private int ovulationColor = Color.WHITE;
    private int cycleLength = originValue;
    private int periodLength = originValue;//day
    /**
     * setParams sets this to 360 / cycle, so a 28-day cycle gives about 12.86 degrees between
     * neighbouring day dots.
     */
    private float degreesPerDay = 0;
    /**
     * ringRadius and innerRadius are set once, in setCenter, from the measured width.
     */
    private float ringRadius = 0;
    private float innerRadius = 0;
    private PointF center = null;
    private Context context = null;
    private PointF touchPoint = new PointF();
    /**
     * 1 means idle, 0 means pressed on the marker and 2 means dragging outside the center disc.
     * drawDayMarker colors the marker outline with currentColor in states 0 and 2, and white
     * otherwise.
     */
    private int touchState = 1;
    /**
     * A square around the day marker, rewritten on every drawDayMarker call. ACTION_DOWN only
     * selects when it lands inside the last drawn square.
     */
    private RectF touchBounds = new RectF();
    /**
     * Built by the first drawCenterInfo call; until then onTouchEvent ignores every event.
     */
    private Region circleRegion = null;
    private String weekdayText = null;
    private String dayText = null;
    /**
     * Start of the cycle in epoch milliseconds; cycle day N is the start plus N - 1 whole days.
     */
    private long startTimeMillis = -1;
    /**
     * These are 1-based cycle days. todayDay is -1 when the cycle starts in the future.
     */
    private int currentDay = 0;
    private int todayDay = 0;
    private int fertileStartDay = 0;
    private int fertileEndDay = 0;
    private int ovulationDay = 0;

    public CircularPeriodView(Context context) {
        super(context);
        this.init(context);
    }

    public CircularPeriodView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public CircularPeriodView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    /**
     * Sizes and colors come from resources, so they follow the device's dimension and color
     * definitions.
     */
    private void init(Context context) {
        this.context = context;
        Resources resources = this.context.getResources();
        smallTextSize = resources.getDimension(R.dimen.font_size_xsmall);
        mediumTextSize = resources.getDimension(R.dimen.font_size_small);
        largeTextSize = resources.getDimension(R.dimen.font_size_normal);
        ringStrokeWidth = resources.getDimension(R.dimen.icon_size_xxsmall);
        unselectedColor = ContextCompat.getColor(this.context, R.color.tabUnselectedIconColor);
        periodColor = ContextCompat.getColor(this.context, R.color.colorPeriod);
        fertileColor = ContextCompat.getColor(this.context, R.color.colorFertile);
        ovulationColor = ContextCompat.getColor(this.context, R.color.colorOvulation);
        // fillPaint and strokePaint are shared by several drawing steps, which set the color
        // before each use and restore strokePaint's width afterwards.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ringStrokeWidth);
        // Round caps and joins plus a corner path effect give the period and fertile arcs rounded
        // ends.
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringStrokeWidth);
        arcPaint.setDither(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        arcPaint.setAntiAlias(true);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a cycle length or a center there is nothing to place, so drawing is skipped.
        if (cycleLength == originValue || center == null)
            return;
        Logger.debug(TAG, "draw:x=" + center.x + "_" + center.y);
        // The order matters: the marker is painted over the ring, and drawing the center disc
        // builds circleRegion for touch handling.
        drawCycleArcs(canvas);
        drawDayMarker(canvas);
        drawCenterInfo(canvas);
    }

    /**
     * The first call also builds circleRegion, the touch area of the center disc clipped to its
     * bounding square.
     */
    private void drawCenterInfo(Canvas canvas) {
        fillPaint.setColor(currentColor);
        String line1;
        String line2;
        String line3 = getInfoAtPosition();
        if (circleRegion == null) {
            circleRegion = new Region();
            Path circularPath = new Path();
            circularPath.addCircle(center.x, center.y, innerRadius, Path.Direction.CCW);
            circleRegion.setPath(circularPath, new Region((int) (center.x - innerRadius), (int) (center.y - innerRadius), (int) (center.x + innerRadius), (int) (center.y + innerRadius)));
        }
        // The disc is filled with the color of the selected day's phase.
        canvas.drawCircle(center.x, center.y, innerRadius, fillPaint);
        // A fifth of the inner radius stays free at the sides and around the status text. For
        // example, innerRadius 190 leaves a margin of 38 and a usable half-width of 152.
        float margin = innerRadius / 5;
        float innerRadiusMargin = innerRadius - margin;

        String dateText = DateFormatter.format(getDayAtPositionInLong(), "d MMM");
        // The "today" string appears only when the selected day is today's cycle day; otherwise
        // the formatted date is shown.
        line1 = currentDay == todayDay ? context.getString(R.string.today) : dateText;
        String string = context.getString(R.string.cycle_day);
        line2 = string + " " + currentDay;
        textPaint.setTextSize(mediumTextSize);
        // The first line is laid out with the bounds of the date text, also when "today" is shown
        Rect dateBounds = measureTextBounds(dateText);

        float left = center.x - dateBounds.width() / 2f;
        // The date line sits two thirds of the inner radius above the center, and the cycle-day
        // line the same distance below it.
        float dateTop = center.y - innerRadius * 2 / 3 + dateBounds.height() / 2;
        canvas.drawText(line1, left, dateTop, textPaint);


        Rect textBounds = measureTextBounds(line2);

        left = center.x - textBounds.width() / 2f;
        float top = center.y + innerRadius * 2 / 3 + dateBounds.height() / 2;
        canvas.drawText(line2, left, top, textPaint);

        fillPaint.setColor(Color.WHITE);
        // A white separator is drawn two text heights above the cycle-day baseline.
        float lineY = top - textBounds.height() * 2;
        canvas.drawLine(center.x - innerRadiusMargin, lineY, center.x + innerRadiusMargin, lineY, fillPaint);
        textPaint.setTextSize(largeTextSize);
        left = center.x;
        top = (lineY + dateTop) / 2;
        // The status text is wrapped to the disc's usable width at the large size, because
        // measureText uses the paint's current size.
        String[] lines = splitByWord(line3, textPaint, innerRadiusMargin * 2);
        // The span between the date line and the separator, minus one margin, is cut into equal
        // slots, one per wrapped line, and each line is centered in its slot. With two lines over
        // a 120-pixel span, the centers fall 30 and 90 pixels into it.
        float lineHeight = (lineY - dateTop - margin) / lines.length;
        for (int i = 0; i < lines.length; i++) {
            String s = lines[i];
            textBounds = measureTextBounds(s);
            canvas.drawText(s, center.x - textBounds.width() / 2f, textBounds.height() / 2f + ((i + 1) * lineHeight + (margin / 2 + dateTop) - lineHeight / 2), textPaint);
        }

    }

    /**
     * The checks run in this order, so earlier cases win. With period 5, fertile days 10 to 15,
     * ovulation on day 14 and a 28-day cycle: day 3 gives period, 9 "tomorrow is fertile", 7 "days
     * left to fertile", 14 ovulation rather than fertile, 12 fertile, 28 "tomorrow is period" and
     * 20 "days left to period". Any day left unmatched falls back to the period text.
     */
    private String getInfoAtPosition() {
        if (currentDay >= 1 && currentDay <= periodLength)
            return context.getString(R.string.period);
        else if (currentDay == ovulationDay) {
            return context.getString(R.string.ovulation);
        } else if (currentDay == fertileStartDay - 1)
            return context.getString(R.string.tomorrow_is_fertile);
        else if (currentDay > periodLength && currentDay < fertileStartDay)
            return context.getString(R.string.days_left_next_fertile);
        else if (currentDay >= fertileStartDay && currentDay <= fertileEndDay)
            return context.getString(R.string.fertile);
        else if (currentDay == cycleLength)
            return context.getString(R.string.tomorrow_is_period);
        else if (currentDay > fertileEndDay && currentDay < cycleLength)
            return context.getString(R.string.days_left_next_period);
        else return context.getString(R.string.period);
    }

    /**
     * Adds whole 24-hour days to the start; for example, day 3 gives the start plus 172,800,000
     * ms.
     */
    private long getDayAtPositionInLong() {
        return startTimeMillis + (24L * 60 * 60 * 1000) * (currentDay - 1);
    }

    private void drawDayMarker(Canvas canvas) {
        // Day 1 sits at 270 degrees, and each following day one degreesPerDay further round.
        float degrees = startAngle + (currentDay - 1) * degreesPerDay;
        PointF pointF = ArcPaths.pointOnCircleDegrees(center, ringRadius, degrees);
        // The shared stroke width is saved and restored because drawCycleArcs draws with
        // strokePaint at the full ring width.
        float strokeWidth = strokePaint.getStrokeWidth();
        float childStrokeWidth = ringStrokeWidth / 3;
        strokePaint.setStrokeWidth(childStrokeWidth);
        strokePaint.setColor((touchState == 0 || touchState == 2) ? currentColor : Color.WHITE);
        // The marker radius is 1.2 ring widths and touchBounds is the square around it. A ring
        // width of 40 gives radius 48 and a 96-pixel square.
        float childRadius = ringStrokeWidth * 1.2f;
        touchBounds.set(pointF.x - childRadius, pointF.y - childRadius, pointF.x + childRadius, pointF.y + childRadius);
        canvas.drawCircle(pointF.x, pointF.y, childRadius, strokePaint);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(Color.BLACK);
        // The black fill stops at the inner edge of the outline stroke, which is centered on the
        // original radius.
        childRadius -= childStrokeWidth / 2;
        canvas.drawCircle(pointF.x, pointF.y, childRadius, fillPaint);
        Logger.debug(TAG, "dateInLong id=" + currentDay + "_onDrawed=" + DateFormatter.format(getDayAtPositionInLong(), "EEE, d MMM yyyy"));
        weekdayText = DateFormatter.format(getDayAtPositionInLong(), "EEE");
        dayText = DateFormatter.format(getDayAtPositionInLong(), "d");
        // The weekday goes above the marker center and the day number below it, each at 90% of its
        // usual size.
        textPaint.setTextSize(smallTextSize * 90 / 100);
        Rect textBounds = measureTextBounds(weekdayText);
        float left = pointF.x - textBounds.width() / 2f;
        float top = pointF.y - childRadius / 2 + textBounds.height() / 2;
        canvas.drawText(weekdayText, left, top, textPaint);
        textPaint.setTextSize(mediumTextSize * 90 / 100);
        textBounds = measureTextBounds(dayText);
        left = pointF.x - textBounds.width() / 2f;
        top = pointF.y + childRadius / 2;
        canvas.drawText(dayText, left, top, textPaint);
    }

    /**
     * Bounds depend on textPaint's current text size, so callers must set the size first.
     */
    private Rect measureTextBounds(String text) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds;
    }

    /**
     * Runs only once; later measure passes keep the first center and radii.
     */
    private void setCenter(int width, int height) {
        if (this.center != null)
            return;
        this.center = new PointF();
        this.center.set(width * 1f / 2, height * 1f / 2);
        // Leaves room outside the ring for the larger marker. With width 600 and ring width 40,
        // ringRadius is 300 - 20 - 33.3 = 246.7 and innerRadius is 246.7 - 55 = 191.7.
        this.ringRadius = width * 1f / 2 - ringStrokeWidth / 2 - ringStrokeWidth * 5 / 6;
        this.innerRadius = ringRadius - ringStrokeWidth * 11 / 8;
    }

    private void drawCycleArcs(Canvas canvas) {
        // A full circle in the unselected color forms the ring background. Each colored arc runs
        // from the first to the last dot of its range, so a 5-day period in a 28-day cycle sweeps
        // 4 × 12.86 ≈ 51.4 degrees.
        strokePaint.setColor(unselectedColor);
        canvas.drawCircle(center.x, center.y, ringRadius, strokePaint);
        //draw Period
        drawArc(canvas, startAngle, (periodLength - 1) * degreesPerDay, periodColor);
        //draw Fertile

        drawArc(canvas, startAngle + (fertileStartDay - 1) * degreesPerDay, (fertileEndDay - fertileStartDay) * degreesPerDay, fertileColor);
        //draw Ovulation
        float width = strokePaint.getStrokeWidth();
        // The ovulation circle has a stroke of a quarter ring width and a radius of three eighths,
        // so its outer edge reaches exactly half the ring width and stays inside the ring band.
        float strokeWidth = ringStrokeWidth / 4;
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(ovulationColor);
        PointF pointF = ArcPaths.pointOnCircleDegrees(center, ringRadius, startAngle + (ovulationDay - 1) * degreesPerDay);
        canvas.drawCircle(pointF.x, pointF.y, ringStrokeWidth / 2 - strokeWidth / 2, strokePaint);
        strokePaint.setStrokeWidth(width);
        // draw one dot per day of the cycle
        fillPaint.setColor(Color.WHITE);
        // One white dot per day, drawn last so the dots lie on top of the arcs.
        for (int i = 0; i < cycleLength; i++) {
            pointF = ArcPaths.pointOnCircleDegrees(center, ringRadius, startAngle + i * degreesPerDay);
            canvas.drawCircle(pointF.x, pointF.y, ringStrokeWidth / 5, fillPaint);
        }
    }

    /**
     * The startAngle parameter shadows the field; the arc is drawn with the shared arcPaint in the
     * given color.
     */
    private void drawArc(Canvas canvas, float startAngle, float sweep, int color) {
        arcPaint.setColor(color);
        ArcPaths.drawArc(canvas, center, ringRadius, startAngle, sweep, arcPaint);
    }

    /**
     * Must run before the view can draw; it recomputes every day number from the cycle, period
     * length and start time.
     */
    public void setParams(int cycle, int period, long startLong) {
        this.startTimeMillis = startLong;
        this.cycleLength = cycle;
        this.periodLength = period;
        long millis = Calendar.getInstance().getTimeInMillis();

        // A start in the future gives today no cycle day, so -1 keeps todayDay from matching any
        // selectable day.
        if (startLong > millis) {
            this.todayDay = -1;
        } else {
            // Adding one makes the start day itself day 1.
            this.todayDay = DateFormatter.getDaysBetween(startLong, millis) + 1;//+1 for first
        }
        currentDay = todayDay;

        // If today falls outside the cycle, the selection starts at day 1.
        if (currentDay > this.cycleLength || currentDay <= 0)
            currentDay = 1;
        this.degreesPerDay = (360 * 1f) / cycle;
        // The fertile start, fertile end and ovulation days are each the day distance from the
        // start to a date derived by PeriodDates, plus one so they are 1-based like currentDay.
        fertileStartDay = DateFormatter.getDaysBetween(startLong, PeriodDates.shiftDateMillisBack(startLong, cycle)) + 1;
        fertileEndDay = DateFormatter.getDaysBetween(startLong, PeriodDates.shiftDateMillisForward(startLong, cycle)) + 1;
        ovulationDay = DateFormatter.getDaysBetween(startLong, PeriodDates.shiftDateMillis(startLong, cycle)) + 1;
        // Must come after the day computations, since the color depends on them.
        updateCurrentColor();
        Logger.debug(TAG, "setParams: mStartFetileDay=" + fertileStartDay + "_mEndFertileDay=" + fertileEndDay + "_mOvulationDay=" + ovulationDay);
        Logger.debug(TAG, "setParams: cycle=" + cycle + "_period=" + period + "_diffDays=" + currentDay);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is square, with its side taken from the width spec; the height spec is not
        // used.
        int size = resolveSizeAndState(
                getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
                widthMeasureSpec, 1);
        Logger.debug(TAG, "onMeasure=" + size + "_" + size);
        // The center and radii are fixed from this first measured size.
        setCenter(size, size);
        setMeasuredDimension(size, size);
    }

    /**
     * Wraps greedily. Each word is measured with its trailing space and appended while the running
     * width stays within width; otherwise the current line is closed and the word starts a new
     * one. The last word always closes the final line. Three words of width 60 with width 130 give
     * one line of two words and one line of one word.
     */
    private String[] splitByWord(@NonNull String content, @NonNull Paint textPaint, float width) {
        Logger.debug(TAG, "autoSplitByWord: content=" + content);
        ArrayList<String> lines = new ArrayList<>();
        String[] words = content.split(" ");
        float textWidth = 0;
        String text = "";
        for (int i = 0; i < words.length; i++) {
            float wordWidth = textPaint.measureText(words[i] + " ");
            textWidth += wordWidth;
            if (Float.compare(textWidth, width) <= 0) {
                text += words[i] + " ";
            } else {
                lines.add(text.trim());
                text = words[i] + " ";
                textWidth = wordWidth;
            }
            if (i == words.length - 1)
                lines.add(text.trim());
        }
        Logger.debug(TAG, "numLines=" + lines.size());
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Wraps by character. Text that fits is returned as one line. Otherwise it allocates
     * ceil(textWidth / width) slots and grows each slice one character at a time, closing it at
     * the first end index whose slice measures wider than width. The remainder is written once the
     * end reaches the content length.
     */
    private String[] splitByChar(@NonNull String content, @NonNull Paint textPaint, float width) {
        Logger.debug(TAG, "autoSplit: content=" + content);
        int length = content.length();
        float textWidth = textPaint.measureText(content);
        Logger.debug(TAG, "autoSplit: textWidth=" + textWidth + "_width=" + width);
        if (textWidth <= width) {
            return new String[]{content};
        } else {
            int lineCount = (int) Math.ceil(textWidth / width);
            String[] lines = new String[lineCount];
            int startIndex = 0;
            int endIndex = 1;
            for (int i = 0; startIndex < length && i < lineCount; endIndex++) {
                if (textPaint.measureText(content, startIndex, endIndex) > width) {
                    lines[i++] = (String) content.subSequence(startIndex, endIndex);
                    startIndex = endIndex;
                }
                if (startIndex < endIndex && endIndex == length) {
                    lines[i] = (String) content.subSequence(startIndex, endIndex);
                    break;
                }
            }
            return lines;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No touch handling happens until the center disc has been drawn once.
        if (this.circleRegion == null || this.touchPoint == null || this.touchBounds == null)
            return false;
        // Every event that gets this far returns true, so move events arrive even when the press
        // missed the marker.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A press only counts if it lands on the marker as last drawn.
                if (this.touchBounds.contains(event.getX(), event.getY())) {
                    this.touchState = 0;
                    this.touchPoint.set(event.getX(), event.getY());
                    currentDay = getDayAtTouch(event);
                    updateCurrentColor();
                    Logger.debug(TAG, "" + currentDay);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX() - this.touchPoint.x;
                float y = event.getY() - this.touchPoint.y;
                Logger.debug(TAG, "MOVE:X=" + x + "_y=" + y);
                // Moves inside the center disc are ignored. Anywhere else, the touch angle selects
                // a day, with a vibration only when the day changes.
                if (!circleRegion.contains((int) event.getX(), (int) event.getY())) {
                    Logger.debug(TAG, "isOnCircle:x=" + event.getX() + "_y=" + event.getY());
                    this.touchState = 2;
                    int i = getDayAtTouch(event);
                    if (i != currentDay) {
                        AppUtils.vibrateTwice(context);
                        currentDay = i;
                        updateCurrentColor();
                        Logger.debug(TAG, "mCurrentDay=" + currentDay);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing returns the marker outline to white on the next draw.
                this.touchState = 1;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Uses the same priority as getInfoAtPosition for period, ovulation and fertile days; every
     * other day gets the unselected color.
     */
    private void updateCurrentColor() {
        if (this.currentDay >= 1 && this.currentDay <= periodLength)
            this.currentColor = periodColor;
        else if (this.currentDay == ovulationDay) {
            this.currentColor = ovulationColor;
        } else if (this.currentDay >= fertileStartDay && this.currentDay <= fertileEndDay)
            this.currentColor = fertileColor;
        else {
            this.currentColor = unselectedColor;
        }
    }

    /**
     * Scans the days in order for the pair of neighbouring dots whose angles enclose the touch
     * angle. A touch strictly between dot i and dot i + 1 picks dot i, because preAngle - angle is
     * negative there. If no range matches, index 0, and so day 1, is used.
     */
    private int getDayAtTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float angle = getAngle(center, x, y);
        Logger.debug(TAG, "dayAngle=" + angle);
        int i = 0;
        for (i = 0; ; i++) {
            // no matching day range: fall back to the first day
            if (i >= cycleLength) {
                i = 0;
                break;
            }
            PointF preCircle = ArcPaths.pointOnCircleDegrees(center, ringRadius, startAngle + (i) * degreesPerDay);
            PointF nextCircle = ArcPaths.pointOnCircleDegrees(center, ringRadius, startAngle + (i + 1) * degreesPerDay);
            float preAngle = getAngle(center, preCircle.x, preCircle.y);
            float nextAngle = getAngle(center, nextCircle.x, nextCircle.y);
            Logger.debug(TAG, "rage " + (i) + ": pre=" + preAngle + "_next=" + nextAngle);

            if (angle == preAngle) {
                break;
            } else if (angle == preAngle) {
                i = i + 1;
                break;
            } else if (angle > preAngle && angle < nextAngle) {
                if (preAngle - angle < nextAngle - angle)
                    i = i;
                else i = i + 1;
                break;
            }
        }
        // Converts the 0-based dot index into a 1-based day.
        i++;
        return i;
    }

    /**
     * atan2 on screen coordinates grows clockwise, and negative results are moved into 0 to 360
     * before the 90-degree shift. The final modulo of 360 plus one day's span lets angles just
     * past a full turn stay above 360 instead of wrapping to 0.
     */
    private float getAngle(PointF point, float x, float y) {
        double atan2 = Math.atan2(y - point.y, x - point.x);
        float goalAngle = (float) Math.toDegrees(atan2);
        if (Float.compare(goalAngle, 0f) < 0) goalAngle += 360f;
        // Draw our starting angle from the top of the circle instead of from side.
        return (goalAngle + 90f) % (360f + degreesPerDay);
    }

    /**
     * True when the distance from the center lies within half a ring width of ringRadius. With
     * ringRadius 246.7 and ring width 40, that means 226.7 to 266.7.
     */
    private boolean isOnRing(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx = x - this.center.x;
        float dy = this.center.y - y;
        // Check if event occured within the ring.
        float left = (float) (Math.pow(dy, 2) + Math.pow(dx, 2));
        float right = (float) (Math.pow(this.ringRadius, 2));
        double lefts = Math.sqrt(left);
        double rights = Math.sqrt(right);
        Logger.debug(TAG, "cal:left=" + lefts + "_right=" + rights + "_dis=" + ringStrokeWidth / 2);
        return Double.compare(lefts, rights - ringStrokeWidth / 2) >= 0 &&
                Double.compare(lefts, rights + ringStrokeWidth / 2) <= 0;
    }
}
