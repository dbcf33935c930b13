package com.alibaba.alimeeting.uisdk.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats placeholders like {@link String#format(Locale, String, Object...)}, with one difference:
 * <ul>
 * <li>A Spanned argument for a <tt>%s</tt> placeholder is inserted directly to keep its rich text style</li>
 * </ul>
 *
 * Example:<br>
 * <tt>StringFormatter.format("The temperature is %d degrees.", 26);</tt>
 */
public class StringFormatter {
    /**
     * Group 1 is an explicit index like "2$", "<" or empty. Group 2 holds flags, width and
     * precision. Group 3 is the conversion, where t/T take a second letter.
     */
    private static final Pattern PATTERN_FORMAT_SEQUENCE = Pattern.compile(
            "%([0-9]+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])");

    private static final Pattern PATTERN_FORMAT_ZOOM_URL =
            Pattern.compile("(https|http)://zoom.us/([\\w\\-.,@?^=%&:/~+#]*[a-zA-Z0-9\\-@?^=%&/~+#])");

    private static final Pattern PATTERN_FORMAT_URL_WITH_ABNORMAL_PARENTHESIS =
            Pattern.compile("([^()]*)\\).*");

    private StringFormatter() {}

    /**
     * @see #format(Locale, CharSequence, Object...)
     */
    public static SpannedString format(CharSequence format, Object... arguments) {
        return format(Locale.getDefault(), format, arguments);
    }

    /**
     * The format parameter is associated with the index of its arguments parameter.
     * Example: <tt>StringFormatter.format("Hello %1$s!", "World");</tt>
     *
     * @param l locale used to format non-Spanned arguments
     * @param format String.format() style template; placeholders may be implicit, explicit (<tt>%1$s</tt>)
     *               or relative (<tt>%&lt;s</tt>).
     * @param arguments list of arguments passed to the formatter
     * @return the formatted resource as a spanned string
     */
    public static SpannedString format(Locale l, CharSequence format, Object... arguments) {
        // The builder starts from the template, so spans already in the format text are kept.
        SpannableStringBuilder sb = new SpannableStringBuilder(format);
        // Starts at -1 so the first implicit placeholder takes argument 0.
        int expectArgIndex = -1;
        for (int i = 0; i < sb.length(); ) {
            // A new matcher is made on each pass because replace() changes the builder.
            Matcher mt = PATTERN_FORMAT_SEQUENCE.matcher(sb);
            if (mt.find(i)) {
                int start = mt.start();
                int end = mt.end();
                String argTerm = mt.group(1);
                String modTerm = mt.group(2);
                String typeTerm = mt.group(3);
                int argIndex;
                Object argItem;
                CharSequence argText;
                switch (typeTerm) {
                    // "%%" becomes a literal percent sign without using an argument.
                    case "%":
                        argText = "%";
                        break;
                    case "n":
                        argText = "\n";
                        break;
                    default:
                        switch (argTerm) {
                            case "":
                                // Only implicit placeholders advance the counter, so in "%2$s %s"
                                // the second placeholder still takes argument 0.
                                argIndex = ++expectArgIndex;
                                break;
                            case "<":
                                // "<" reuses the previous implicit index. Before any implicit
                                // placeholder it is -1, and the array access throws.
                                argIndex = expectArgIndex;
                                break;
                            default:
                                // Explicit indexes are 1-based: "3$" selects arguments[2].
                                argIndex = Integer.parseInt(argTerm.substring(0,
                                        argTerm.length() - 1)) - 1;
                                break;
                        }
                        argItem = arguments[argIndex];
                        // Only %s keeps a Spanned argument's style; any width or flags on it are
                        // ignored.
                        if (typeTerm.equals("s") && argItem instanceof Spanned) {
                            argText = (Spanned) argItem;
                        } else {
                            // Each placeholder is formatted on its own, e.g. "%05d" with 26 gives
                            // "00026".
                            argText = String.format(l, "%" + modTerm + typeTerm, argItem);
                        }
                        break;
                }
                sb.replace(start, end, argText);
                // Scanning resumes after the inserted text, so a '%' inside an argument is never
                // parsed as a placeholder.
                i = start + argText.length();
            } else {
                break;  // No more transform flag, exit
            }
        }
        return new SpannedString(sb);
    }

    /**
     * Plural resource formatting support only one placeholder
     *
     * @param context  Context the {@link Context} object , return "" if context is null
     * @param pluralId  Plural resource
     * @param quantity  Value passed to placeholder
     * @return String after formatted
     */
    public static String formatPluralWithOnePlaceholder(Context context, int pluralId, int quantity) {
        // A null context or null resources yields an empty string.
        if (context == null || context.getResources() == null) {
            return "";
        }
        String template = context.getResources().getQuantityString(pluralId, quantity);
        // The plural template gets the quantity as its single argument, using the default locale.
        return String.format(template, quantity);
    }
}
