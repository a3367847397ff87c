/*
 * Measures every row of the grid when its height is wrap_content, so the grid reports its full
 * height instead of one scrollable row. Other heights keep the normal measure spec.
 */
package ddt.best.icon.pack.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ChangelogGrid extends GridView {
	public ChangelogGrid(final Context context) {
		super(context);
	}

	public ChangelogGrid(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ChangelogGrid(final Context context, final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// With wrap_content, measure all rows so the grid shows at full height
		int expandSpec;
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// Shifting right by two keeps the size within the bits MeasureSpec leaves for size,
			// since the top two bits hold the mode.
			expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
		} else {
			expandSpec = heightMeasureSpec;
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
