/*
 * Turns the micro-eligibility string from PassManager into a comma-separated list of the texts
 * found between square brackets.
 */
package unnamed;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EligibilityParser {
    private static Pattern compiledPattern;
    private static String bracketPattern;

    static {
        bracketPattern = "\\[((.*?))\\]";
        compiledPattern = Pattern.compile("\\[((.*?))\\]");
    }

    public static String getMicroEligibilityList(Context context) {
        String microEligibility = PassManager.getMicroEligibility(context);
        String microEligibilityList = "";
        if (microEligibility != null) {
            Matcher matcher = compiledPattern.matcher(microEligibility);
            // Each bracketed text is appended and empty ones are skipped, so "[A][][B]" gives
            // "A,B"; a null input or a string with no brackets gives an empty string. The pattern
            // has two groups, so the groupCount check passes.
            while (matcher.find()) {
                if (matcher.groupCount() > 1) {
                    String tmp = matcher.group(1);
                    microEligibilityList = microEligibilityList + (!"".equals(tmp) ? "" + ("".equals(microEligibilityList) ? "" : ",") + tmp : "");
                }
            }
        }
        return microEligibilityList;
    }
}
