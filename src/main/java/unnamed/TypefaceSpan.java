/*
 * Applies a chosen typeface to the text paint for both measuring and drawing, and adds the
 * subpixel text flag. The constructor maps a numeric id to one of the static SpanUtils typefaces
 * and reads that field once, so later changes to the field do not affect a span that already
 * exists.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

final class TypefaceSpan extends MetricAffectingSpan {

	private Typeface typeface;

	public TypefaceSpan(int typefaceId) {

		switch (typefaceId) {
			case 103:
				typeface = SpanUtils.typefaceRegular;
				break;
			case 104:
				typeface = SpanUtils.typefaceItalic;
				break;
			case 105:
				typeface = SpanUtils.typefaceCaption;
				break;
			case 106:
				typeface = SpanUtils.typefaceDefault;
				break;
			case 110:
				typeface = SpanUtils.typefaceSecondary;
				break;
			case 108:
				typeface = SpanUtils.typefaceBold;
				break;
			case 107:
				typeface = SpanUtils.typefaceLight;
				break;
			default:
				break;
		}
		LruCache<String, Typeface> typefaceCache = new LruCache<>(12);
		typefaceCache.put(typeface.toString(), typeface);
	}

	@Override
	public final void updateMeasureState(final TextPaint p) {
		p.setTypeface(typeface);
		// Doing this in updateMeasureState as well as updateDrawState keeps line measurement in
		// step with the glyphs that are drawn.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

	}

	@Override
	public final void updateDrawState(final TextPaint tp) {
		tp.setTypeface(typeface);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
