/*
 * Builds styled SpannableStrings by covering consecutive slices of a concatenated string with
 * TypefaceSpan, size and color spans. Typefaces come from the static fields, which TypefaceSpan
 * reads by numeric id when it is constructed. In the multi-part methods, each part k covers the
 * range from the summed lengths of the earlier parts to that sum plus its own length. Every
 * builder catches any exception and returns null instead of propagating it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

public final class SpanUtils {

	/**
	 * Typefaces picked by TypefaceSpan ids: 103 regular, 104 italic, 105 caption, 106 default, 107
	 * light, 108 bold, 110 secondary. This class never assigns them, so they must be set before
	 * any span is built; if the field for an id is still null, the TypefaceSpan constructor throws
	 * and the builder returns null.
	 */
	public static Typeface typefaceRegular;
	public static Typeface typefaceItalic;
	public static Typeface typefaceCaption;
	public static Typeface typefaceDefault;
	public static Typeface typefaceSecondary;
	public static Typeface typefaceBold;
	public static Typeface typefaceLight;
	public static Typeface typefaceMedium;

	/**
	 * Replaces every URLSpan of the text by one drawn without underline. Returns null on failure.
	 */
	public static Spannable replaceUrlSpans(Spannable text) {
		try {
			// The text is changed in place and the same object is returned.
			URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);
			for (URLSpan span : urlSpans) {
				int start = text.getSpanStart(span);
				int end = text.getSpanEnd(span);
				// The old span is removed and a replacement with the same URL is set over the same
				// start and end with flags 0, so the link keeps its target and range.
				text.removeSpan(span);
				NoUnderlineUrlSpan newSpan = new NoUnderlineUrlSpan(span.getURL());
				text.setSpan(newSpan, start, end, 0);
			}
			return text;
		} catch (Exception e) {
			// On any exception null is returned, yet spans already replaced in the passed text
			// stay replaced.
			return null;
		}
	}

	/**
	 * Keeps URLSpan's click handling and link colouring from the superclass and turns off only the
	 * underline.
	 */
	static final class NoUnderlineUrlSpan extends URLSpan {

		public NoUnderlineUrlSpan(String url) {
			super(url);
		}

		@Override
		public final void updateDrawState(final TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Covers the whole label with typeface 103.
	 */
	public static SpannableString spanLabel(String label) {
		try {
			SpannableString spanString = new SpannableString(label);
			int start = 0;
			int end = label.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Covers the whole title with typeface 103, the font_size_13 dimension in pixels, and the
	 * given color, which is a color int rather than a resource id.
	 */
	public static SpannableString spanTitleWithColor(Context context, String title, int color) {
		try {
			SpannableString spanString = new SpannableString(title);
			int start = 0;
			int end = title.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.font_size_13)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Spans three parts: the middle one with typeface 105, the outer ones with typeface 103.
	 */
	public static SpannableString spanThreePartsBoldMiddle(String firstPart, String secondPart, String thirdPart) {
		try {
			// Example: "Price: ", "12", " EUR" give typeface 103 on [0,7), 105 on [7,9) and 103 on
			// [9,13).
			SpannableString spanString = new SpannableString(firstPart + secondPart + thirdPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart).length();
			spanString.setSpan(new TypefaceSpan(105), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart + thirdPart).length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first part gets typeface 104 and the font_size_12 size; the second part gets only
	 * typeface 105 and keeps the view's own text size.
	 */
	public static SpannableString spanTitleWithSize(Context context, String firstPart, String secondPart) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart);

			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(104), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.font_size_12)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart).length();
			spanString.setSpan(new TypefaceSpan(105), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Spans three parts: the outer ones with typeface 105, the middle one with typeface 103.
	 */
	public static SpannableString spanThreePartsBoldOuter(String firstPart, String secondPart, String thirdPart) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart + thirdPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(105), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart).length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart + thirdPart).length();
			spanString.setSpan(new TypefaceSpan(105), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Covers the whole value with typeface 105.
	 */
	public static SpannableString spanValue(String value) {
		try {
			SpannableString spanString = new SpannableString(value);
			int start = 0;
			int end = value.length();
			spanString.setSpan(new TypefaceSpan(105), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Spans three parts: the outer ones with typeface 103, the middle one with typeface 108.
	 */
	public static SpannableString spanThreePartsMiddleLight(String firstPart, String secondPart, String thirdPart) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart + thirdPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart).length();
			spanString.setSpan(new TypefaceSpan(108), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart + thirdPart).length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * First part in typeface 108, second in 103; the second range ends at start plus its own
	 * length, which equals the total length.
	 */
	public static SpannableString spanTwoPartsLabelFirst(String firstPart, String secondPart) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(108), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = start + secondPart.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same split as spanTwoPartsLabelFirst, but the second part uses typeface 105.
	 */
	public static SpannableString spanTwoPartsValueSecond(String firstPart, String secondPart) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(108), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = start + secondPart.length();
			spanString.setSpan(new TypefaceSpan(105), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Covers the whole label with typeface 103 and the given color.
	 */
	public static SpannableString spanLabelWithColor(String label, int color) {
		try {
			SpannableString spanString = new SpannableString(label);
			int start = 0;
			int end = label.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Typefaces 108 and 103 go part by part, but one color span covers the full string; for
	 * example, "Total: " plus "5" colors all 8 characters.
	 */
	public static SpannableString spanTwoPartsWithColor(String firstPart, String secondPart, int color) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(108), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = start + secondPart.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanString.setSpan(new ForegroundColorSpan(color), 0, (firstPart + secondPart).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Typefaces 103 then 108; the color applies only to the second part, from firstPart.length()
	 * to the end.
	 */
	public static SpannableString spanTwoPartsValueWithColor(String firstPart, String secondPart, int color) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = start + secondPart.length();
			spanString.setSpan(new TypefaceSpan(108), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanString.setSpan(new ForegroundColorSpan(color), firstPart.length(), firstPart.length() + secondPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first part gets only typeface 103. The second part also gets typeface 103, plus the
	 * font_size_11 size and the background_gray color resolved against a newly created theme from
	 * the context's resources.
	 */
	public static SpannableString spanTwoPartsWithSizeAndColor(Context context, String firstPart, String secondPart) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = start + secondPart.length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.font_size_11)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.background_gray, context.getResources().newTheme())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Typefaces 108, 103 and 104 over the three parts; the size span reuses start and end, which
	 * still hold the third part's range, so only the third part shrinks to font_size_11.
	 */
	public static SpannableString spanThreePartsWithSize(Context context, String firstPart, String secondPart,
	                                                     String thirdPart) {
		try {

			SpannableString spanString = new SpannableString(firstPart + secondPart + thirdPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(108), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart).length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart + thirdPart).length();
			spanString.setSpan(new TypefaceSpan(104), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.font_size_11)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Spans three parts with typefaces 108, 105 and 103; the third part also gets the given color.
	 */
	public static SpannableString spanThreePartsWithColor(String firstPart, String secondPart, String thirdPart,
	                                                      int color) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart + thirdPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(108), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart).length();
			spanString.setSpan(new TypefaceSpan(105), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart + thirdPart).length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// These values equal the range already held and are recomputed here so that only the
			// third part gets the color; for example, "A", "BC", "DEF" puts 105 on [1,3) and the
			// color on [3,6).
			start = (firstPart + secondPart).length();
			end = (firstPart + secondPart + thirdPart).length();
			spanString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same layout as spanThreePartsWithColor, except that the third part also gets the
	 * font_size_11 size.
	 */
	public static SpannableString spanThreePartsWithColorAndSize(Context context, String firstPart, String secondPart,
	                                                             String thirdPart, int color) {
		try {
			SpannableString spanString = new SpannableString(firstPart + secondPart + thirdPart);
			int start = 0;

			int end = firstPart.length();
			spanString.setSpan(new TypefaceSpan(108), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart).length();
			spanString.setSpan(new TypefaceSpan(105), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end;
			end = (firstPart + secondPart + thirdPart).length();
			spanString.setSpan(new TypefaceSpan(103), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = (firstPart + secondPart).length();
			end = (firstPart + secondPart + thirdPart).length();
			spanString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.font_size_11)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception e) {
			return null;
		}
	}

}
