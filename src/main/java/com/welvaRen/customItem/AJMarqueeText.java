/*
 * Declares only the constructor used when inflating from XML, plus the isFocused override that
 * makes every focus check succeed.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always counts as focused, so its marquee runs without focus.
 */
public class AJMarqueeText extends TextView {
	public AJMarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
