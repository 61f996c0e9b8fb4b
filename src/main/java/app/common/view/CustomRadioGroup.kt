/*
 * A RadioGroup that wraps its children into rows instead of one line. onMeasure lets the parent
 * measure the children, then splits the visible ones into RowView rows by the width left after
 * padding, and sums row heights, spacing and padding into its own height. onLayout then places
 * each child from those rows, so it relies on onMeasure having filled rowViews first. Both
 * spacings come from XML attributes and default to 30dp.
 */
package app.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup
import com.tencent.start.nba2kol2.R as ResourceIds
import java.util.ArrayList

//自定义RadioGroup 支持换行
class CustomRadioGroup @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null) : RadioGroup(mContext, attrs) {

    //自定义行视图
    inner class RowView {
        //宽高
        var width = 0
            private set
        var height = 0
            private set
        fun getViews(): List<View> {
            return views
        }

        //子View
        private val views = ArrayList<View>()

        //添加子view
        fun addView(view: View) {
            //如果已经在集合里或者View不可见 则直接跳过
            if (views.contains(view) || view.visibility != View.VISIBLE) return
            // Spacing is added only between views, e.g. widths 100 and 80 with spacing 30 give a
            // row width of 210.
            width = if (views.size == 0) {
                view.measuredWidth
            } else {
                width + horizontalSpacing + view.measuredWidth
            }
            // The row is as tall as its tallest view.
            if (view.measuredHeight > height)
                height = view.measuredHeight
            views.add(view)
        }

    }

    /**
     * Rows are rebuilt on each onMeasure and read by onLayout.
     */
    private val rowViews = ArrayList<RowView>()
    private var horizontalSpacing: Int = 0
    private var verticalSpacing: Int = 0

    init {
        val array = context.obtainStyledAttributes(attrs, ResourceIds.styleable.CustomRadioGroup)
        // getDimension returns pixels; the 30dp default is converted to pixels the same way.
        horizontalSpacing = array.getDimension(ResourceIds.styleable.CustomRadioGroup_horizontalSpacing, dip2px(mContext, 30f).toFloat()).toInt()
        verticalSpacing = array.getDimension(ResourceIds.styleable.CustomRadioGroup_verticalSpacing, dip2px(mContext, 30f).toFloat()).toInt()
        array.recycle()
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    private fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel, e.g. 30dp at density 2.75 gives 82.5 + 0.5,
        // stored as 83.
        return (dipValue * scale + 0.5f).toInt()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The parent places the children first; the loop below lays each child in rowViews out
        // again, replacing that position.
        super.onLayout(changed, l, t, r, b)

        val paddingLeft = paddingLeft

        var top = paddingTop
        for (i in rowViews.indices) {
            val rowView = rowViews[i]

            if (i > 0) {
                // Each row starts below the previous row's tallest view plus the vertical spacing.
                top += rowViews[i - 1].height + verticalSpacing
            }

            val views = rowView.getViews()
            for (j in views.indices) {
                val view = views[j]
                //进行布局
                if (j == 0) {
                    view.layout(paddingLeft, top, paddingLeft + view.measuredWidth, top + view.measuredHeight)
                } else {
                    val previous = views[j - 1]
                    // Later views take the previous view's top and bottom, so every view in a row
                    // gets the first view's vertical span.
                    view.layout(previous.right + horizontalSpacing, previous.top, previous.right + horizontalSpacing + view.measuredWidth, previous.bottom)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        rowViews.clear()

        // The spec size is used whatever the measure mode is.
        val w = View.MeasureSpec.getSize(widthMeasureSpec)

        val realWidth = w - paddingLeft - paddingRight

        var rowView = RowView()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (rowView.getViews().isEmpty()) {
                //先将第一个View加入到行View中去
                rowView.addView(child)
            } else {
                // Example: with 300px free, spacing 30 and 100px children, the second child makes
                // the row 230 wide, and the third would need 360, so it starts a new row.
                val lastWidth = rowView.width + horizontalSpacing
                //如果新加入的child占据的位置大于可容纳的位置
                if (lastWidth + child.measuredWidth > realWidth) {
                    //则将上个RowView保存
                    rowViews.add(rowView)
                    rowView = RowView()
                    rowView.addView(child)
                } else {
                    //否则,将child添加到RowView中
                    rowView.addView(child)
                }
            }
            //对最后一个RowView进行处理
            if (i == childCount - 1 && rowView.getViews().isNotEmpty()) {
                // The last row is only saved here, when the loop reaches the final child.
                rowViews.add(rowView)
            }
        }

        var realHeight = paddingTop + paddingBottom
        for (i in rowViews.indices) {
            val row = rowViews[i]
            realHeight += row.height
        }
        // Gaps go between rows only, e.g. 3 rows with spacing 30 add 60; with no rows nothing
        // is added.
        realHeight += verticalSpacing * maxOf(rowViews.size - 1, 0)
        setMeasuredDimension(w, realHeight)
        // With no children this replaces the size set just above with 0 by 0.
        if (childCount == 0) {
            this.setMeasuredDimension(0, 0)
        }
    }

}
