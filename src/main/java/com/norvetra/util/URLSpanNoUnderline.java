package com.norvetra.util;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Laid over a link so it is drawn without an underline; the link itself still handles clicks.
 */
public class URLSpanNoUnderline extends CharacterStyle {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
