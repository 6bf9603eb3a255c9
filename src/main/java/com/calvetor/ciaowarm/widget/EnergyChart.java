/*
 * Draws a smoothed line chart of day or month values, with five horizontal grid lines, a gradient
 * stroke and fill under the curve, and a draggable selected point that carries a tooltip bubble.
 * Every constructor calls initPaints, which builds the paints and seeds placeholder data through
 * setData and updateData; those derive the y ticks, store the arrays and request a redraw.
 * onSizeChanged fixes the plot origin and every width-relative size before onDraw runs. onDraw
 * recomputes both scales, then draws the grid, axis text, curve (from buildSmoothPath), fill and
 * selected point. A drag that starts on the selected dot moves the selection through indexAt and
 * reports each new index to the listener.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calvetor.ciaowarm.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import util.DateUtil;
import util.DensityUtil;

public class EnergyChart extends View {
    /**
     * Set only when ACTION_DOWN lands on the selected dot and cleared on ACTION_UP, so only a drag
     * that began on the dot moves the selection.
     */
    protected boolean touching = false;

    /**
     * The colour and position arrays pair by index: lineColors with linePositions, fillColors with
     * fillPositions, labelColors with labelPositions, so each pair must keep equal lengths.
     */
    protected int[] lineColors, fillColors, labelColors;
    protected float[] linePositions, fillPositions, labelPositions;
    /**
     * Field initializers run after the View super constructor, so getContext() already returns the
     * context here.
     */
    protected int lineColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_chart_level_line);
    protected int axisTextColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_chart_axis_text);
    protected int markLineColor = ContextCompat.getColor(getContext(), R.color.ciaowarm_chart_mark_line);

    public interface ChosenIndexListener {
        void onIndexChosen(int index);
    }

    /**
     * yLabels always holds five ticks and yLabels[0] is the baseline for every pixel conversion;
     * xLabels[0] plus a value's index gives the date shown for that value.
     */
    protected int[] yLabels;
    protected int[] xLabels;
    /**
     * One reusable PointF per value; updateData only resizes the list, and onDraw fills in the
     * pixel coordinates on every draw.
     */
    protected List<PointF> points;
    protected float[] values;

    /**
     * Pixel width used for wrap_content measuring; showUnit appends the unit to the y tick text,
     * unitEnabled turns on date suffixes.
     */
    protected int defaultWidth;
    protected boolean showUnit;
    protected boolean unitEnabled;

    protected float paddingX, paddingY;
    /**
     * plotLeft and plotBottom are the pixel origin and are set only in onSizeChanged; the scales
     * are pixels per data unit and are set at the start of each onDraw.
     */
    protected float plotLeft, plotBottom;
    protected float yScale, xScale;

    protected ChosenIndexListener listener;
    /**
     * Index into values of the selected point; drawSelectedPoint clamps it to the last index when
     * it is too large.
     */
    protected int chosenIndex;

    //paints
    protected Paint linePaint;
    protected Paint curvePaint;
    protected Paint fillPaint;
    protected Paint dotPaint;
    protected Paint glowPaint;
    protected Paint dashPaint;
    protected Paint labelPaint;
    protected Paint axisTextPaint;
    protected Paint leftTextPaint, rightTextPaint;


    /**
     * All five sizes are proportional to the view width and are set in onSizeChanged.
     */
    protected float curveWidth;
    protected float bubbleHeight;
    protected float dotRadius;
    protected float haloRadius;
    protected float glowRadius;

    protected Path path;
    protected LinearGradient lineGradient, fillGradient, labelGradient;
    protected RadialGradient glowGradient;

    /**
     * Pixel position of the selected point from the last draw; isTouchOnSelected hit-tests against
     * it and drawTooltip anchors the bubble on it.
     */
    protected float selectedX, selectedY;

    protected int unitType;
    protected String unit;



    /**
     * unitType 0 formats a day number; any other value formats a month. In English the suffix
     * follows the last digit, except that 11 to 13 take the day unit. Other non-Chinese languages
     * put a space before the unit.
     */
    private String formatDate(int date) {
        String dateString;
        if (unitEnabled) {
            if (unitType == 0) {
                if (getResources().getString(R.string.app_language).equals("en")) {
                    // The modulo-100 test sends 11, 12 and 13 to the unit string, while 21 becomes
                    // "21st" and 22 becomes "22nd".
                    if (date % 10 == 1 && date % 100 != 11) {
                        dateString = date + "st";
                    } else if (date % 10 == 2 && date % 100 != 12) {
                        dateString = date + "nd";
                    } else if (date % 10 == 3 && date % 100 != 13) {
                        dateString = date + "rd";
                    } else {
                        dateString = date + getResources().getString(R.string.statistics_date_unit);
                    }
                } else if (getResources().getString(R.string.app_language).equals("zh")) {
                    dateString = date + getResources().getString(R.string.statistics_date_unit);
                } else {
                    dateString = date + " " + getResources().getString(R.string.statistics_date_unit);
                }
            } else {
                if (getResources().getString(R.string.app_language).equals("zh")) {
                    dateString = date + getResources().getString(R.string.public_month);
                } else {
                    dateString = DateUtil.getMonthText(date);
                }
            }
        } else {
            // With units off, the bare number is returned for both day and month.
            dateString = date + "";
        }
        return dateString;
    }

    /**
     * Axis-label version of formatDate: for English it tests only the last digit, Italian gets the
     * bare number, and every other language appends the day unit with no space.
     */
    private String formatAxisLabel(int date) {
        String dateString;
        if (unitEnabled) {
            if (unitType == 0) {
                if (getResources().getString(R.string.app_language).equals("en")) {
                    if (date % 10 == 1) {
                        dateString = date + "st";
                    } else if (date % 10 == 2) {
                        dateString = date + "nd";
                    } else if (date % 10 == 3) {
                        dateString = date + "rd";
                    } else {
                        dateString = date + getResources().getString(R.string.statistics_date_unit);
                    }
                } else if (getResources().getString(R.string.app_language).equals("it")) {
                    dateString = date + "";    // 일 단위 생략
                } else {
                    dateString = date + getResources().getString(R.string.statistics_date_unit);
                }
            } else {
                if (getResources().getString(R.string.app_language).equals("zh")) {
                    dateString = date + getResources().getString(R.string.public_month);
                } else {
                    dateString = DateUtil.getMonthText(date);
                }
            }
        } else {
            dateString = date + "";
        }

        return dateString;
    }

    /**
     * Both vertical gradients run from plotBottom up to the pixel height of the largest value, so
     * the first colour sits on the baseline and the last colour sits at the curve's peak. This
     * needs yScale, so onDraw calls it after computing the scales.
     */
    private void updateGradients() {
        float maxValue = 0;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] > maxValue) {
                    maxValue = values[i];
                }
            }
        }
        float baseline = 0f;
        if (yLabels != null && yLabels.length > 0) {
            baseline = yLabels[0];
        }
        // Example: plotBottom 500, yScale 2, max value 100, baseline 0 gives minY = 300. With no
        // values, minY equals plotBottom.
        float minY = plotBottom - (maxValue - baseline) * yScale;

        lineGradient = new LinearGradient(
                0, plotBottom, 0, minY, lineColors, linePositions,
                Shader.TileMode.CLAMP
        );
        curvePaint.setShader(lineGradient);

        fillGradient = new LinearGradient(
                0, plotBottom, 0, minY,
                fillColors, fillPositions,
                Shader.TileMode.CLAMP
        );
        fillPaint.setShader(fillGradient);
    }

    /**
     * Draws in layers: glow, dashed drop line, white halo, coloured dot, then the tooltip. Each
     * later draw covers the earlier ones. It records selectedX and selectedY before drawing, and
     * drawTooltip and the touch hit-test depend on them.
     */
    protected void drawSelectedPoint(Canvas canvas, int selectedIndex) {
        // An empty chart returns here, which covers the placeholder index 8 that initPaints passes
        // with empty values.
        if (values == null || values.length <= 0) return;
        if (selectedIndex >= values.length) {
            selectedIndex = values.length - 1;
        }
        selectedX = plotLeft + selectedIndex * xScale;
        selectedY = plotBottom - (values[selectedIndex] - yLabels[0]) * yScale;
        // The radial shader fades from a translucent colour at the centre to fully transparent (0)
        // at glowRadius.
        glowGradient = new RadialGradient(selectedX, selectedY, glowRadius, 0x330561D2, 0, Shader.TileMode.CLAMP);
        glowPaint.setShader(glowGradient);
        canvas.drawCircle(selectedX, selectedY, glowRadius, glowPaint);
        canvas.drawLine(selectedX, selectedY, selectedX, plotBottom, dashPaint);
        dotPaint.setColor(Color.WHITE);
        canvas.drawCircle(selectedX, selectedY, haloRadius, dotPaint);
        dotPaint.setColor(markLineColor);
        canvas.drawCircle(selectedX, selectedY, dotRadius, dotPaint);
        drawTooltip(canvas, selectedIndex);
    }

    /**
     * Bubble width is the date text plus the value text plus 12dp. The date is drawn left-aligned
     * 4dp inside the left edge and the value right-aligned 4dp inside the right edge, leaving
     * about 4dp between them.
     */
    protected void drawTooltip(Canvas canvas, int selectedIndex) {
        //1. 计算气泡尺寸
        // 1.1 使用DecimalFormat，当整数时自动去掉小数点后的0
        DecimalFormat df = new DecimalFormat("0.###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Forcing '.' keeps the decimal point the same in every locale; "0.###" also rounds to
        // three places, so 3.14159 shows as "3.142".
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        // The date comes from the first x label plus the index, because values are plotted one x
        // unit apart starting at xLabels[0].
        String dateString = formatDate(xLabels[0] + selectedIndex);
        String valueString = df.format(values[selectedIndex]) + " " + unit;
        // Example: selectedY 200, glowRadius 20, bubbleHeight 33 gives a rectangle from y 167 to
        // 194.5 and a pointer tip at 200, sitting on the glow's top edge.
        float bubbleWidth = leftTextPaint.measureText(dateString) + rightTextPaint.measureText(valueString) + DensityUtil.dp2px(getContext(), 12);
        //2. 绘制气泡
        //2.1 计算气泡位置
        RectF bubbleRect = new RectF(selectedX - bubbleWidth / 2, selectedY - glowRadius - bubbleHeight, selectedX + bubbleWidth / 2, selectedY - glowRadius - bubbleHeight / 6);
        //2.2 创建路径
        Path path = new Path();
        path.addRoundRect(bubbleRect, 5, 5, Path.Direction.CCW);
        // The triangle runs from the tip up to the rectangle's bottom edge, 1/6 of bubbleHeight
        // wide on each side, so bubble and pointer fill as one path.
        path.moveTo(selectedX, selectedY - glowRadius);
        path.lineTo(selectedX - bubbleHeight / 6, selectedY - glowRadius - bubbleHeight / 6);
        path.lineTo(selectedX + bubbleHeight / 6, selectedY - glowRadius - bubbleHeight / 6);
        path.lineTo(selectedX, selectedY - glowRadius);
        // labelColors[0] sits at the pointer tip and the last colour at the bubble top. The shader
        // is rebuilt on every draw, so setLabelColor takes effect on the next redraw.
        labelGradient = new LinearGradient(
                0, selectedY - glowRadius, 0, selectedY - glowRadius - bubbleHeight,
                labelColors, labelPositions,
                Shader.TileMode.CLAMP);
        labelPaint.setShader(labelGradient);
        canvas.drawPath(path, labelPaint);
        float leftTextX = selectedX - bubbleWidth / 2 + DensityUtil.dp2px(getContext(), 4);
        float rightTextX = selectedX + bubbleWidth / 2 - DensityUtil.dp2px(getContext(), 4);
        // The text baseline sits 20/33 of bubbleHeight below the bubble top; with bubbleHeight 33
        // that is 20 px down.
        float textY = selectedY - glowRadius - bubbleHeight + bubbleHeight * 20 / 33;
        canvas.drawText(dateString, leftTextX, textY, leftTextPaint);
        canvas.drawText(valueString, rightTextX, textY, rightTextPaint);
    }

    /**
     * Builds one cubic Bezier per gap between consecutive points. controlPointLeft always holds
     * the first control point of the segment being drawn and controlPointRight the second. The
     * list must not be empty, because get(0) is read unconditionally; onDraw checks the size
     * before calling.
     */
    public Path buildSmoothPath(List<PointF> inputPoints, float tension) {
        Path path = new Path();
        //1. 控制点
        PointF controlPointLeft;  //左控制点
        PointF controlPointRight;//右控制点
        //2. 默认设置i=0的左控制点
        controlPointLeft = new PointF();
        // The first control point sits right of the first point by tension/2 of the first gap, at
        // the same y, so the curve leaves the first point horizontally.
        controlPointLeft.x = inputPoints.get(0).x + (inputPoints.size() > 1 ? ((inputPoints.get(1).x - inputPoints.get(0).x) * tension / 2) : 0);
        controlPointLeft.y = inputPoints.get(0).y;
        //3. 起点
        PointF startPoint = new PointF();
        startPoint.x = inputPoints.get(0).x;
        startPoint.y = inputPoints.get(0).y;
        path.moveTo(startPoint.x, startPoint.y);
        // Around each middle point the incoming and outgoing controls are offset by the same
        // amount in opposite directions, so the curve passes through the point with a continuous
        // slope. At a peak, valley or flat step the controls keep the point's y, which gives a
        // horizontal tangent that does not overshoot the data.
        for (int i = 1; i < inputPoints.size() - 1; i++) {      // 遍及所有中间点,调整斜率连续
            //设置当前点的右控制点；
            controlPointRight = new PointF();
            /* 控制点横坐标按前后两点横坐标差值 * 拟合程度偏移。
             * 若当前点纵坐标处于前后点之间，控制点纵坐标按相邻纵向差值偏移；
             * 否则控制点纵坐标取当前点 y 坐标。 */
            controlPointRight.x = inputPoints.get(i).x - (inputPoints.get(i + 1).x - inputPoints.get(i - 1).x) * tension;
            //point前数点的纵坐标与point点比 ，与point点后  比，  如果处于中间
            if (inputPoints.get(i - 1).y < inputPoints.get(i).y && inputPoints.get(i).y < inputPoints.get(i + 1).y) {
                // On a monotonic run the y offset is tension/2 times the smaller of the two
                // neighbouring steps. Example with tension 0.2 and points (0,100), (10,80),
                // (20,50): the incoming control is (6, 82) and the outgoing control is (14, 78).
                controlPointRight.y = inputPoints.get(i).y - (Math.min(inputPoints.get(i + 1).y - inputPoints.get(i).y, inputPoints.get(i).y - inputPoints.get(i - 1).y)) * tension / 2;
            } else if (inputPoints.get(i - 1).y > inputPoints.get(i).y && inputPoints.get(i).y > inputPoints.get(i + 1).y) {
                controlPointRight.y = inputPoints.get(i).y - Math.max((inputPoints.get(i + 1).y - inputPoints.get(i).y), inputPoints.get(i).y - inputPoints.get(i - 1).y) * tension / 2;
            } else {
                controlPointRight.y = inputPoints.get(i).y;
            }
            //point的左控制点  是   上一段贝塞尔曲线的右控制点,在运行前为 横坐标=横坐标,纵坐标和首点一致
            path.cubicTo(controlPointLeft.x, controlPointLeft.y, controlPointRight.x, controlPointRight.y, inputPoints.get(i).x, inputPoints.get(i).y);
            // 下一段贝塞尔曲线的左控制点
            controlPointLeft = new PointF();
            // This outgoing control becomes the first control of the next segment once the loop
            // advances.
            controlPointLeft.x = inputPoints.get(i).x + (inputPoints.get(i + 1).x - inputPoints.get(i - 1).x) * tension;
            if (inputPoints.get(i - 1).y < inputPoints.get(i).y && inputPoints.get(i).y < inputPoints.get(i + 1).y) {
                controlPointLeft.y = (inputPoints.get(i).y + Math.min((inputPoints.get(i + 1).y - inputPoints.get(i).y), inputPoints.get(i).y - inputPoints.get(i - 1).y) * tension / 2);
            } else if (inputPoints.get(i - 1).y > inputPoints.get(i).y && inputPoints.get(i).y > inputPoints.get(i + 1).y) {
                controlPointLeft.y = (inputPoints.get(i).y + Math.max((inputPoints.get(i + 1).y - inputPoints.get(i).y), inputPoints.get(i).y - inputPoints.get(i - 1).y) * tension / 2);
            } else {
                controlPointLeft.y = inputPoints.get(i).y;
            }
            Log.d("Energy Chart", i + "---Lx:" + controlPointRight.x + " Ly:" + controlPointRight.y + " Rx:" + controlPointLeft.x + " Ry:" + controlPointLeft.y + " Px:" + inputPoints.get(i).x + " Py:" + inputPoints.get(i).y);
        }

        //4. 终点的控制点
        controlPointRight = new PointF();
        // The last control sits tension/2 of the final gap left of the last point, at its y, so
        // the curve arrives horizontally. With a single point, both controls equal that point and
        // the segment collapses.
        controlPointRight.x = (inputPoints.size() > 1 ? (inputPoints.get(inputPoints.size() - 1).x - ((inputPoints.get(inputPoints.size() - 1).x - inputPoints.get(inputPoints.size() - 2).x) * tension / 2)) : inputPoints.get(inputPoints.size() - 1).x);
        controlPointRight.y = inputPoints.get(inputPoints.size() - 1).y;
        path.cubicTo(controlPointLeft.x, controlPointLeft.y, controlPointRight.x, controlPointRight.y, inputPoints.get(inputPoints.size() - 1).x, inputPoints.get(inputPoints.size() - 1).y);
        return path;
    }

    /**
     * Compares squared distances, so no square root is taken; the touch area is twice the halo
     * radius, e.g. 30 px for a 15 px halo.
     */
    protected boolean isTouchOnSelected(float touchX, float touchY) {
        return Math.pow(touchX - selectedX, 2) + Math.pow(touchY - selectedY, 2) < Math.pow(haloRadius * 2, 2);
    }

    /**
     * Creates every paint, so it must run before any draw or size callback; each constructor calls
     * it. It ends with placeholder data so onDraw has x and y labels before real data arrives.
     * Empty values give y ticks 0, 1, 2, 3, 4.
     */
    public void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, dashPaint);
        points = new ArrayList<>();
        defaultWidth = DensityUtil.dp2px(getContext(), 325);
        showUnit = true;
        unitEnabled = true;
        //画线的画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1));
        //画坐标文字的画笔
        axisTextPaint = new TextPaint();
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setColor(axisTextColor);
        //画曲线的画笔
        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        //线条位置
        lineColors = new int[]{0xFF61F7EB, 0xFF1DBCF9, 0xFF0AACFC};
        linePositions = new float[]{0.0f, 0.5f, 1.0f};
        //画填充面积的画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The fill colours share the line colours' hues but have low alpha, so the area under the
        // curve stays faint.
        fillColors = new int[]{0x0061F7EB, 0x141DBCF9, 0x290AACFC};
        fillPositions = new float[]{0.0f, 0.5f, 1.0f};
        //画选中点圆点的画笔
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        //画选择点光晕的画笔
        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL);
        //画虚线的画笔
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(markLineColor);
        // Dashes are 3dp on and 2dp off.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{DensityUtil.dp2px(getContext(), 3), DensityUtil.dp2px(getContext(), 2)}, 0));
        dashPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1));
        //画气泡的画笔
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        //画气泡文字的画笔
        leftTextPaint = new TextPaint();
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setColor(Color.WHITE);
        leftTextPaint.setTextAlign(Paint.Align.LEFT);
        rightTextPaint = new TextPaint();
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setColor(Color.WHITE);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        labelColors = new int[]{0xFF3AFAA6, 0xFF00EA9A};
        labelPositions = new float[]{0.0f, 1.0f};
        setData(new int[]{0, 5, 10, 15, 20}, new float[]{}, "m³", 0, 8);
    }


    /**
     * Maps a touch x to the nearest value index, clamped to the first and last index. Example:
     * plotLeft 50, xScale 30, x = 95 gives a remainder of 15, which is not over half a step, so it
     * returns 1; x = 96 returns 2. It depends on xScale from the last onDraw.
     */
    protected int indexAt(float x) {
        int index;
        int max = values.length - 1;
        float spacing = xScale;
        int[] label = xLabels;
        float leftEdge = plotLeft;
        if (x < leftEdge) return 0;
        // The right cut-off uses the x label span, while the returned maximum comes from the
        // number of values.
        if (x > leftEdge + (label[label.length - 1] - label[0]) * spacing)
            return max;

        index = (int) ((x - leftEdge) / spacing);
        if ((x - leftEdge) % spacing > spacing / 2) {
            index++;
        }
        if (index > max) {
            return max;
        }
        if (max < 0) {
            return 0;
        }
        return index;
    }

    /**
     * Sets the y ticks to five evenly spaced integers from 0. The top tick is the smallest
     * multiple of 4 above the scaled maximum, so each step is a whole number. The arrays are
     * stored without copying, and the call ends with a redraw.
     */
    public void updateData(int[] xValues, float[] yValues, int selectedIndex) {
        //1. 计算最大值
        float maxValue = 0;
        for (float value : yValues) {
            if (value > maxValue) {
                // Each value is compared against the running maximum, which is already scaled by
                // 4/3. Example: {30} gives 40, then 41 rounds up to 44, giving ticks 0, 11, 22,
                // 33, 44. Empty or all non-positive input leaves the maximum at 0, giving ticks 0
                // to 4.
                maxValue = value * 4 / 3;
            }
        }
        //2. 寻找最大值之上的最小能被能被4整除的数
        int max = (int) maxValue + 1;
        while (max % 4 != 0) {
            max++;
        }
        //3. 计算刻度点
        yLabels = new int[5];
        for (int i = 0; i < yLabels.length; i++) {
            yLabels[i] = max / 4 * i;
        }
        xLabels = xValues;
        values = yValues;
        chosenIndex = selectedIndex;
        //4. 更新点
        if (yValues.length != points.size()) {
            points.clear();
            for (int i = 0; i < yValues.length; i++) {
                PointF point = new PointF();
                points.add(point);
            }
        }
        invalidate();
    }

    /**
     * Needs onSizeChanged to have set plotLeft, plotBottom and the sizes, and updateData to have
     * set both label arrays.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //计算边距
        paddingX = DensityUtil.dp2px(getContext(), 25);
        paddingY = DensityUtil.dp2px(getContext(), 3);

        //计算坐标轴的缩放比例
        float plotWidth = (getWidth() - paddingX * 2);
        // The plot spans 203/280 of the inner height above plotBottom, which sits at 260/280. So
        // the top grid line is at 57/280, leaving room for the tooltip. Example: an inner height
        // of 280 px with ticks 0 to 44 gives a yScale of about 4.61 px per unit.
        float plotHeight = (getHeight() - paddingY * 2) * 203 / 280;

        yScale = plotHeight / (yLabels[yLabels.length - 1] - yLabels[0]);
        // The usable width is reduced by half the last x label's text width, so that centred label
        // stays inside the view.
        xScale = (plotWidth * 294 / 325 - axisTextPaint.measureText(String.valueOf(xLabels[xLabels.length - 1])) / 2) / (xLabels[xLabels.length - 1] - xLabels[0]);

        updateGradients();
        // Right alignment ends each y tick label 5dp left of plotLeft, with its baseline on its
        // grid line.
        axisTextPaint.setTextAlign(Paint.Align.RIGHT);
        //Y坐标具体刻度
        if (yLabels != null)
            for (int i = 0; i < yLabels.length; i++) {
                float y = plotBottom - (yLabels[i] - yLabels[0]) * yScale;
                if (showUnit) {
                    canvas.drawLine(plotLeft, y, getWidth() - paddingX, y, linePaint);
                    canvas.drawText(yLabels[i] + " " + unit, plotLeft - DensityUtil.dp2px(getContext(), 5), y, axisTextPaint);
                } else {
                    canvas.drawLine(plotLeft, y, getWidth() - paddingX, y, linePaint);
                    canvas.drawText(yLabels[i] + "", plotLeft - DensityUtil.dp2px(getContext(), 5), y, axisTextPaint);
                }
            }
        //底部X坐标具体刻度
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        if (xLabels != null)
            for (int i = 0; i < xLabels.length; i++) {
                float x = plotLeft + (xLabels[i] - xLabels[0]) * xScale;
                canvas.drawText(formatAxisLabel(xLabels[i]), x, getHeight() - paddingY, axisTextPaint);
                canvas.drawLine(x, plotBottom, x, plotBottom - DensityUtil.dp2px(getContext(), 3), linePaint);
            }
        //绘制点
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                PointF point = points.get(i);
                // Points are spaced by index rather than by x label value, so value i sits at x
                // label xLabels[0] + i.
                point.x = plotLeft + i * xScale;
                point.y = plotBottom - (values[i] - yLabels[0]) * yScale;
                Log.d("Energy Chart", "YV:" + values[i]);
            }
        }

        //绘制曲线
        if (points != null && points.size() > 0) {
            // The same path is first stroked as the curve, then extended down to the baseline and
            // back to plotLeft and closed, then filled. The first point is at plotLeft, so the
            // closing edge runs along the baseline.
            path = buildSmoothPath(points, 0.2f);
            curvePaint.setStrokeWidth(curveWidth);
            canvas.drawPath(path, curvePaint);

            //绘制阴影
            path.lineTo(points.get(points.size() - 1).x, plotBottom);
            path.lineTo(plotLeft, plotBottom);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
        // Drawn last so the marker and bubble sit above the curve and the fill.
        drawSelectedPoint(canvas, chosenIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        //测量宽度
        if (widthSpecMode == MeasureSpec.AT_MOST) {   // wrap_content
            width = defaultWidth;
        } else {  //父布局限制的大小  MATCH_PARENT , fill_parent
            width = widthSpecSize;
        }
        //测量高度
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            height = (int) (defaultWidth * 286f / 375f);
        } else {
            height = heightSpecSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes scale against a 325-unit design width. Example: w = 975 px gives bubbleHeight 99,
        // tooltip text 33 and 36, and axis text 30.
        super.onSizeChanged(w, h, oldw, oldh);
        bubbleHeight = w * 33f / 325;
        leftTextPaint.setTextSize(w * 11f / 325);
        rightTextPaint.setTextSize(w * 12f / 325);
        paddingX = DensityUtil.dp2px(getContext(), 25);
        paddingY = DensityUtil.dp2px(getContext(), 3);
        float plotWidth = w - paddingX * 2;
        plotLeft = paddingX + plotWidth * 31 / 325;     // 这里把坐标系的左边指向了单位后面
        plotBottom = paddingY + (h - paddingY * 2) * 260 / 280;  // 这个地方把坐标系的下边指向了文字前面

        axisTextPaint.setTextSize(w / 32.5f);
        curveWidth = plotWidth * 6 / 325f;
        dotRadius = plotWidth * 6 / 325f;
        haloRadius = plotWidth * 12.5f / 325f;
        glowRadius = plotWidth * 20 / 325f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                if (isTouchOnSelected(event.getX(), event.getY())) {
                    touching = true;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if (touching) {
                    if (indexAt(event.getX()) != chosenIndex) {
                        chosenIndex = indexAt(event.getX());
                        invalidate();
                        if (listener != null) {
                            listener.onIndexChosen(chosenIndex);
                        }
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                // On release, a final position that differs from the selection moves it there.
                touching = false;
                if (indexAt(event.getX()) != chosenIndex) {
                    chosenIndex = indexAt(event.getX());
                    invalidate();
                    if (listener != null) {
                        listener.onIndexChosen(chosenIndex);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Each constructor runs initPaints, which every later callback depends on.
     */
    public EnergyChart(Context context) {
        super(context);
        initPaints();
    }

    public EnergyChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public EnergyChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    /**
     * Two entries to match labelPositions; no redraw is requested here.
     */
    public void setLabelColor(int labelTopColor, int labelBottomColor) {
        labelColors = new int[]{labelTopColor, labelBottomColor};
    }

    /**
     * The unit and type are stored before updateData requests the redraw that uses them.
     */
    public void setData(int[] xLabels, float[] values, String unit, int unitType, int chosenIndex) {
        this.unit = unit;
        this.unitType = unitType;
        updateData(xLabels, values, chosenIndex);
    }

    /**
     * A null listener is allowed; onTouchEvent checks for null before calling it.
     */
    public void setOnChosenIndexChangedListener(ChosenIndexListener listener) {
        this.listener = listener;
    }
}
