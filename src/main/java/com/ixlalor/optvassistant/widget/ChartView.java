/*
 * Draws a vertical bar chart from two caller-supplied lists: raw Entry data through setValues, and
 * BarItems (each holding its Entry) through setBarItems. onLayout computes the shared maximum, the
 * plot height and every bar's rectangle, and onDraw paints those bars over three horizontal grid
 * lines. An optional ChartScaleAdapter rewrites the maximum and supplies the unit text beside the
 * top and middle lines. A touch down highlights the bar under the finger and notifies
 * OnBarSelectListener. Both lists must be set before the first layout, and geometry setters only
 * store values that take effect at the next layout or draw.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.tv.util.TvLog;

import java.util.List;

public class ChartView extends View {


    /**
     * Lets the caller rescale the chart's top value. computeMaxValue passes the largest entry
     * value to all three methods: formatUnit gives the label suffix, unitValue gives the divisor
     * for the axis labels, and scaleValue gives the new maximum.
     */
    public interface ChartScaleAdapter {
        long unitValue(long value);
        int scaleValue(long value);
        String formatUnit(long value);
    }

    /**
     * One raw data point. Its value sets the bar height relative to the largest value, and its
     * label is drawn under the bar only when showLabel is true and x-axis labels are on.
     */
    public static class Entry {
        private int index;
        private long value;
        private String label;
        private boolean showLabel;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public boolean isShowLabel() {
            return showLabel;
        }

        public void setShowLabel(boolean showLabel) {
            this.showLabel = showLabel;
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "index=" + index +
                    ", value=" + value +
                    ", label='" + label + '\'' +
                    ", isShowLabel=" + showLabel +
                    '}';
        }
    }

    /**
     * Rectangle and current fill color of one bar, in view-local pixels; onLayout fills in the
     * edges, and onDraw and the touch handler read them.
     */
    public static class BarItem {
        private float top;
        private float bottom;
        private float left;
        private float right;
        private int color;
        private Entry entry;

        public float getBottom() {
            return bottom;
        }

        public int getColor() {
            return color;
        }

        public Entry getEntry() {
            return entry;
        }

        public float getLeft() {
            return left;
        }

        public float getRight() {
            return right;
        }

        public float getTop() {
            return top;
        }

        /**
         * Strict comparisons, so a point exactly on an edge, or in the gap between two bars,
         * counts as outside.
         */
        public boolean contains(float x, float y) {
            return (x > left) && (x < right) && (y > top) && (y < bottom);
        }

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setEntry(Entry entry) {
            this.entry = entry;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public void setTop(float top) {
            this.top = top;
        }

        @Override
        public String toString() {
            // Calls entry.toString directly, so the entry must be set before this is used,
            // including by the logging in setBarItems and onLayout.
            return "BarItem{" +
                    "top=" + top +
                    ", bottom=" + bottom +
                    ", left=" + left +
                    ", right=" + right +
                    ", color=" + color +
                    ", entry=" + entry.toString() +
                    '}';
        }
    }

    /**
     * Called from onTouchEvent for each bar that contains the touch-down point.
     */
    public interface OnBarSelectListener {
        void onBarSelected(Entry entry, BarItem barItem);
    }

    private List<Entry> values;      //原始数据
    private List<BarItem> barItems; //线块
    private Paint barPaint; //画笔
    private Paint barLabelPaint;    //标签画笔
    private Paint axisLabelPaint;   //坐标字体画笔
    private Paint linePaint;    //横线画笔
    private OnBarSelectListener onBarSelectListener;
    private ChartScaleAdapter chartScaleAdapter;

    private int normalColor = Color.parseColor("#E6E6E6");  //选线块普通颜色
    private int selectColor = Color.parseColor("#43A5F5");  //选线块高亮颜色
    private int lineColor = Color.parseColor("#EBEBEB");
    private int labelColor = Color.parseColor("#99000000");
    private int spaceWidth = 0; //线块之间的间隔
    private int defaultSpan = 1;
    /**
     * Recomputed on every layout, possibly rescaled by the adapter, and used as the divisor for
     * bar heights and the right-axis labels.
     */
    private float maxValue = 0.0f; //最大值
    private float leftLabelWidth = 0.0f;    //增加左侧label占用的空间
    private float rightLabelWidth = 0.0f;   //增加右侧label占用的空间
    private float labelTopHeight = 0.0f;    //增加label顶部占用的空间
    /**
     * Forced to 0 in onLayout when showXAxisLabel is false, so turning labels back on later also
     * needs a new setLabelHeight call.
     */
    private float labelHeight = 0.0f;   //label占用的空间
    /**
     * Vertical span between the top and bottom grid lines.
     */
    private float plotHeight;   //updated on layout
    private boolean showXAxisLabel = true;
    private boolean showRightLabel = false;
    /**
     * Suffix and divisor for the right-axis labels; both are replaced only when a
     * ChartScaleAdapter is set.
     */
    private String rightLabelUnit = "";
    private long rightUnitValue = 1L;
    private int xTextSize;
    private int yTextSize;
    private boolean allowBarSelect = true;


    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();


    }

    /**
     * Scales the value linearly into the plot area. For example, value 50 with maxValue 200,
     * measured height 400, labelHeight 40 and labelTopHeight 20 gives 0.25 × 340 = 85 px. Returns
     * 0 when maxValue is 0, so an all-zero data set draws flat bars.
     */
    private float barHeight(BarItem item){
        if(maxValue == 0) return 0;
        return (item.getEntry().getValue()/maxValue) * ((float)getMeasuredHeight() - labelHeight - labelTopHeight);
    }

    /**
     * Splits the width left after the gaps, the side label areas and the padding evenly across the
     * bars. With width 1000, 10 bars, spaceWidth 10 and no labels or padding, this gives (1000 − 9
     * × 10) / 10 = 91 px.
     */
    private float barWidth(){
        float viewWidth = getMeasuredWidth();
        int barSize = barItems != null ? barItems.size() : 0;
        float barWidth = ((viewWidth - ((barSize - 1) * spaceWidth) - leftLabelWidth - rightLabelWidth - getPaddingLeft() - getPaddingRight()))/barSize;
        Log.d("ChartView", "View width : " + viewWidth);
        return barWidth;
    }

    /**
     * Starts from 0, so negative values never raise the maximum and an empty list yields 0. When
     * an adapter is set, the unit and divisor are taken from the raw maximum before it is replaced
     * by the scaled one.
     */
    private float computeMaxValue() {
        long max = 0;
        for (Entry v : values) {
            max = Math.max(max, v.getValue());
        }

        if(chartScaleAdapter != null){
            rightLabelUnit = chartScaleAdapter.formatUnit(max);
            rightUnitValue = chartScaleAdapter.unitValue(max);
            max = chartScaleAdapter.scaleValue(max);

            Log.d("ChartView", "rightLabelUnit : " + rightLabelUnit);
            Log.d("ChartView", "rightUnitValue : " + rightUnitValue);
        }

        return  max;
    }

    /**
     * 绘制坐标轴线
     */
    private void drawAxes(Canvas canvas) {
        // The three lines mark the top, middle and bottom of the plot area and span the width
        // between the left and right label areas.
        canvas.save();
        final PointF left1 = new PointF(leftLabelWidth + getPaddingLeft(), labelTopHeight);
        final PointF right1 = new PointF(getMeasuredWidth() - rightLabelWidth - getPaddingRight(), labelTopHeight);
        final PointF left2 = new PointF(leftLabelWidth + getPaddingLeft(), plotHeight / 2.0f + labelTopHeight);
        final PointF right2 = new PointF(getMeasuredWidth() - rightLabelWidth - getPaddingRight(), plotHeight / 2.0f + labelTopHeight);
        final PointF left3 = new PointF(leftLabelWidth + getPaddingLeft(), plotHeight + labelTopHeight);
        final PointF right3 = new PointF(getMeasuredWidth() - rightLabelWidth - getPaddingRight(), plotHeight + labelTopHeight);

        canvas.drawLine(left1.x, left1.y, right1.x, right1.y, linePaint);
        // 绘制y坐标
        if (isShowRightLabel()) {
            // Sets the baseline so the text is vertically centred on the grid line: half the text
            // height below the line, minus the descent.
            final float baseline = right1.y + (axisLabelPaint.getFontMetrics().descent - axisLabelPaint.getFontMetrics().ascent) / 2f - axisLabelPaint.getFontMetrics().descent;
            // Shows the maximum in units, 20 px right of the line end. For example, maxValue 2000
            // with rightUnitValue 1000 gives "2" plus the suffix.
            canvas.drawText((int)(maxValue/rightUnitValue) + rightLabelUnit, right1.x + 20, baseline, axisLabelPaint);
        }
        canvas.drawLine(left2.x, left2.y, right2.x, right2.y, linePaint);
        if (isShowRightLabel()) {
            final float baseline = right2.y + (axisLabelPaint.getFontMetrics().descent - axisLabelPaint.getFontMetrics().ascent) / 2f - axisLabelPaint.getFontMetrics().descent;
            // Shows half that value, truncated by the int cast, at the same x as the top label.
            canvas.drawText((int)(maxValue/rightUnitValue/2) + rightLabelUnit, right1.x + 20, baseline, axisLabelPaint);
        }
        canvas.drawLine(left3.x, left3.y, right3.x, right3.y, linePaint);
        canvas.restore();
    }

    /**
     * Runs from the constructor, so setLabelColor and the text-size setters find these paints
     * already created. Label sizes start from 30 dp and 36 dp, converted through DensityUtils.
     */
    private void initPaints() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(normalColor);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(1);
        barPaint.setAlpha(0xff);

        barLabelPaint = new Paint();
        barLabelPaint.setColor(labelColor);
        barLabelPaint.setTextSize((int)DensityUtils.px2Fsp(OPTVAssistApp.getAppContext(), DensityUtils.dp2px(OPTVAssistApp.getAppContext(),30)));
        barLabelPaint.setTextAlign(Paint.Align.CENTER);


        axisLabelPaint = new Paint();
        axisLabelPaint.setColor(labelColor);
        axisLabelPaint.setTextSize((int)DensityUtils.px2Fsp(OPTVAssistApp.getAppContext(),DensityUtils.dp2px(OPTVAssistApp.getAppContext(), 36)));
        axisLabelPaint.setTextAlign(Paint.Align.LEFT);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(3);
    }

    public boolean isShowRightLabel() {
        return showRightLabel;
    }

    /**
     * 选中所有线块
     */
    public void highlightAll() {
        // Gives every bar the select color and redraws; the next layout or touch down overwrites
        // these colors.
        for (BarItem item : barItems) {
            item.setColor(selectColor);
        }
        invalidate();
    }

    public List<BarItem> getBarItems() {
        return barItems;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public float getLabelHeight() {
        return labelHeight;
    }

    public float getLabelTopHeight() {
        return labelTopHeight;
    }

    public float getLeftLabelWidth() {
        return leftLabelWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public String getRightLabelUnit() {
        return rightLabelUnit;
    }

    public float getRightLabelWidth() {
        return rightLabelWidth;
    }

    public int getSelectColor() {
        return selectColor;
    }

    public int getSpaceWidth() {
        return spaceWidth;
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getxTextSize() {
        return xTextSize;
    }

    public int getyTextSize() {
        return yTextSize;
    }

    /**
     * Grid lines are drawn first so the bars paint over them. Each bar loads its own color into
     * the shared barPaint before it is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxes(canvas);
        for (BarItem item : barItems) {
            canvas.save();
            barPaint.setColor(item.getColor());
            canvas.drawRect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom(), barPaint);
            if (showXAxisLabel && (labelHeight > 0) && item.getEntry().isShowLabel()) {
                // barLabelPaint is centre-aligned, so x is the bar's midpoint; the baseline sits
                // labelHeight below the bar bottom, inside the label strip.
                canvas.drawText(item.getEntry().getLabel(),
                        item.getLeft() + (item.getRight() - item.getLeft()) / 2.0f,
                        item.getBottom() + labelHeight,
                        barLabelPaint);
            }
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The maximum, plot height and bar width are computed before the loop, because every bar's
        // rectangle depends on them.
        Log.d("ChartView", String.format("left:%d,top:%d,right:%d,bottom:%d", left, top, right, bottom));
        maxValue = computeMaxValue();
        labelHeight = showXAxisLabel ? labelHeight : 0;
        plotHeight = getMeasuredHeight() - labelHeight - labelTopHeight;
        float barWidth = barWidth();
        Log.d("ChartView", "View barWidth : " + barWidth);
        Log.d("ChartView", "View maxHeightValue : " + maxValue);
        for (int i = 0; i < barItems.size(); i++) {
            BarItem item = barItems.get(i);
            // bottom − top is the view height, so the edges are local to the view; the bar rises
            // barHeight above the top of the label strip.
            item.setTop(bottom - barHeight(item) - labelHeight - top);
            Log.d("ChartView", "View barheight : " + barHeight(item));
            // Bar i starts after i bars and i gaps, plus the left label area and the padding. With
            // width 91 and spaceWidth 10, bar 2 spans 202 to 293.
            item.setRight(i * spaceWidth + i * barWidth + barWidth + leftLabelWidth + getPaddingLeft());
            item.setLeft(i * barWidth + i * spaceWidth + leftLabelWidth + getPaddingLeft());
            item.setBottom(bottom - labelHeight - top);
            // Every layout resets all bars to the select color, which discards any earlier touch
            // selection.
            item.setColor(selectColor);

            Log.d("ChartView", item.toString());

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch down selects, and only while selection is allowed; every other event goes
        // straight to View.
        if (event.getAction() != MotionEvent.ACTION_DOWN || !allowBarSelect) return super.onTouchEvent(event);
        boolean updated = false;
        float x = event.getX();
        float y = event.getY();
        // Each bar is first reset to the normal color, then only the bars containing the point are
        // highlighted and reported. If no bar contains it, invalidate is skipped, so the reset
        // colors show only at the next redraw.
        for (BarItem item : barItems) {
            item.setColor(normalColor);
            if (item.contains(x, y)) {
                item.setColor(selectColor);
                if (onBarSelectListener != null) {
                    onBarSelectListener.onBarSelected(item.getEntry(), item);
                }
                updated = true;
            }
        }
        if (updated) {
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    public void setAllowBarSelect(boolean allowBarSelect) {
        this.allowBarSelect = allowBarSelect;
    }

    /**
     * Does not trigger a layout; the bars get their positions at the next onLayout.
     */
    public void setBarItems(List<BarItem> barItems) {
        if(barItems.size() > 0) {
            for (BarItem item : barItems){
                TvLog.logDebug("ChartView", item.toString());
            }
        }
        this.barItems = barItems;
    }

    public void setChartScaleAdapter(ChartScaleAdapter chartScaleAdapter) {
        this.chartScaleAdapter = chartScaleAdapter;
    }

    /**
     * Updates both text paints at once, so the new color shows at the next draw.
     */
    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        this.barLabelPaint.setColor(labelColor);
        this.axisLabelPaint.setColor(labelColor);
    }

    public void setLabelHeight(float labelHeight) {
        this.labelHeight = labelHeight;
    }

    public void setLabelTopHeight(float labelTopHeight) {
        this.labelTopHeight = labelTopHeight;
    }

    public void setLeftLabelWidth(float leftLabelWidth) {
        this.leftLabelWidth = leftLabelWidth;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Only affects colors assigned later by onTouchEvent.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setOnBarSelectListener(OnBarSelectListener onBarSelectListener) {
        this.onBarSelectListener = onBarSelectListener;
    }

    public void setRightLabelUnit(String rightLabelUnit) {
        this.rightLabelUnit = rightLabelUnit;
    }

    public void setRightLabelWidth(float rightLabelWidth) {
        this.rightLabelWidth = rightLabelWidth;
    }

    /**
     * Only affects colors assigned later by onLayout, onTouchEvent or highlightAll.
     */
    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setShowRightLabel(boolean showRightLabel) {
        this.showRightLabel = showRightLabel;
    }

    public void setShowXAxisLabel(boolean showXAxisLabel) {
        this.showXAxisLabel = showXAxisLabel;
    }

    public void setSpaceWidth(int spaceWidth) {
        this.spaceWidth = spaceWidth;
    }

    /**
     * The list is read on every layout to find the maximum, so it must be set before the view is
     * laid out.
     */
    public void setValues(List<Entry> values) {
        this.values = values;
    }

    /**
     * Overrides the density-based size from initPaints; the value goes to Paint.setTextSize, which
     * takes pixels.
     */
    public void setxTextSize(int xTextSize) {
        Log.d("ChartView","setxTextSize : " + xTextSize);
        this.xTextSize = xTextSize;
        this.barLabelPaint.setTextSize(xTextSize);
    }

    public void setyTextSize(int yTextSize) {
        Log.d("ChartView","setyTextSize : " + yTextSize);
        this.yTextSize = yTextSize;
        this.axisLabelPaint.setTextSize(yTextSize);
    }
}
