/*
 * Static helpers shared across the app: password strength rating, input filters that cap text by a
 * byte-style length, null-tolerant string checks and comparisons, IP, MAC, email and phone format
 * checks, duration and speed formatting, and URL encoding. Text comes from the application
 * context's resources through getStringSafe, which turns a missing resource into "", so its
 * callers see an empty string instead of an exception. The class keeps no state of its own; its
 * only fields are the strength levels.
 */
package com.jaltatia.cloudrouter.util;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    // Password strength
    public static int LEVEL_WEAK = 0;
    /**
     * Strength levels are consecutive ints from LEVEL_WEAK at 0, so MEDIUM is 1, STRONG 2 and
     * INVALID 3; LEVEL_FULL, 4, is one past the last level.
     */
    public static int LEVEL_MEDIUM = LEVEL_WEAK + 1;
    public static int LEVEL_STRONG = LEVEL_MEDIUM + 1;
    public static int LEVEL_INVALID = LEVEL_STRONG + 1;

    public static int LEVEL_FULL = LEVEL_INVALID + 1;

    /**
     * Rates pw by which kinds of char it holds: letters, digits and any other char each count
     * once. One kind gives MEDIUM only when pw is longer than mediumLength, else WEAK; two kinds
     * give STRONG when longer, else MEDIUM; three kinds give STRONG at any length. Example with
     * minCharCount 6 and mediumLength 8: "abc123" has two kinds and length 6, so MEDIUM, while
     * "abc" is too short and gives INVALID.
     */
    public static int passwordStrength(String pw, int minCharCount, int mediumLength) {
        int strength = LEVEL_WEAK;
        // The first alternative matches from the start when pw has at least minCharCount chars;
        // groups 1, 2 and 3 then record whether a letter, a digit or another char occurred, tried
        // in that order. Shorter input falls to the second alternative, which sets group 4.
        String regex = String.format("^(?:([a-zA-Z])|([0-9])|(.)){%d,}|(.)+$",minCharCount);
        Pattern passwordPattern = Pattern.compile(regex);
        Matcher mc = passwordPattern.matcher(pw);

        // Each check compares the whole replaceAll result with "null", which the code takes to
        // mean the group took no part in the match; any other result counts as matched. replaceAll
        // resets the matcher, so the four checks do not disturb each other. With minCharCount
        // above zero an empty pw matches nothing, comes back as "", and so returns LEVEL_INVALID
        // here.
        if (!mc.replaceAll("$4").toString().equals("null")) {
            return LEVEL_INVALID;
        }

        int count = 0;
        if (!mc.replaceAll("$1").toString().equals("null")) {
            count++;
        }
        if (!mc.replaceAll("$2").toString().equals("null")) {
            count++;
        }
        if (!mc.replaceAll("$3").toString().equals("null")) {
            count++;
        }

        // A count of 0 leaves LEVEL_WEAK.
        if (count==1) {
            if (pw.length()>mediumLength)
                strength = LEVEL_MEDIUM;
            else
                strength = LEVEL_WEAK;
        } else if (count==2) {
            if (pw.length()>mediumLength)
                strength = LEVEL_STRONG;
            else
                strength = LEVEL_MEDIUM;
        } else if (count==3) {
            strength = LEVEL_STRONG;
        }

        return strength;
    }

    /**
     * Builds a filter for a password field. Input holding any non-ASCII char is dropped whole;
     * otherwise the text is capped at maxLength units, an ASCII char counting 1 and any other char
     * 3, and a notice toast shows when the cap cuts input.
     */
    public static InputFilter passwordInputFilter(final int maxLength) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstop, int dend) {
                //not ascii input
                if (!isAscii(source)) {
                    return "";
                }

                // newLen sums the units of the existing text outside the replaced range dstop to
                // dend; the loop stops as soon as the sum passes maxLength, leaving i one past the
                // char that crossed it.
                int newLen = 0;
                int i = 0;
                for (i = 0; newLen <= maxLength && i < dest.length(); ++i) {
                    if (i >= dstop && i < dend) {
                        continue;
                    }
                    if(dest.charAt(i) < 128) {
                        ++newLen;
                    } else {
                        newLen +=3;
                    }
                }
                //check old password length
                if (newLen > maxLength) {
                    ToastUtil.showErrorToast(R.string.password_input_notice);
                    // Existing text already over the cap: its first i-1 chars are returned as the
                    // text to insert.
                    return dest.subSequence(0, i-1);
                }

                //check length with the new input added
                for (i = 0; newLen <= maxLength && i < source.length(); ++i) {
                    // Source is counted from index 0; since non-ASCII input was rejected above,
                    // each char here adds 1. Example: maxLength 4, existing "abc" and source "de":
                    // "d" brings 4, "e" brings 5 and ends the loop with i at 2.
                    if(source.charAt(i) < 128) {
                        ++newLen;
                    } else {
                        newLen +=3;
                    }
                }

                if (newLen > maxLength) {
                    // Stepping i back drops the char that crossed the cap, so the example keeps
                    // "d" and the text becomes "abcd".
                    i--;
                    ToastUtil.showErrorToast(R.string.password_input_notice);
                }
                return source.subSequence(0, i);
            }
        };

        return inputFilter;
    }

    /**
     * The span covers start inclusive to end exclusive; with SPAN_EXCLUSIVE_EXCLUSIVE, text later
     * inserted at either edge does not take the color.
     */
    public static SpannableString buildColoredText(String text, int start, int end, int color) {
        SpannableString spanText = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spanText.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public static String getFormattedString(int stringResId, Object... formatArgs) {
        // A missing resource gives "" here, so the formatted result is "" as well.
        String pattern = getStringSafe(stringResId);
        return String.format(pattern, formatArgs);
    }

    public static String formatDuration(long seconds) {
        // The long division already truncates, so floor changes nothing; each unit is peeled off
        // and the remainder carried down. Example: 90061 s gives 1 day, the remaining 3661 give 1
        // hour, 61 give 1 minute, then 1 second.
        int days = (int) Math.floor(seconds / (60 * 60 * 24));
        String str = "";

        // Zero units are skipped, so 3600 yields only the hour part and 0 yields "".
        if (days != 0) {
            str += String.format(CommonUtils.getStringSafe(R.string.time_format_day), days);
        }

        seconds %= (60 * 60 * 24);
        int hours = (int) Math.floor(seconds / (60.0 * 60));
        if (hours != 0) {
            str += String.format(CommonUtils.getStringSafe(R.string.time_format_hour), hours);
        }

        seconds %= (60 * 60);
        int minutes = (int) Math.floor(seconds / 60.0);
        if (minutes != 0) {
            str += String.format(CommonUtils.getStringSafe(R.string.time_format_min), minutes);
        }

        seconds %= 60;
        // After the modulo seconds is a whole number, so ceil leaves it unchanged.
        int secs = (int) Math.ceil(seconds / 1.0);
        if (secs != 0) {
            str += String.format(CommonUtils.getStringSafe(R.string.time_format_sec), secs);
        }

        return str;
    }

    public static boolean isEditTextBlank(EditText editText) {
        // A null EditText counts as blank.
        return editText == null || isBlank(editText.getText().toString());
    }

    /**
     * check whether a char sequence is ASCII
     * @param source
     * @return
     */
    public static boolean isAscii(CharSequence source) {
        // An empty sequence counts as ASCII.
        for (int i = 0; i < source.length(); ++i) {
            if (source.charAt(i) >= 128) {
                return false;
            }
        }
        return true;
    }

    public static boolean isQuotedForApi(String s) {
        // Below API 17 this is always false, so callers there never strip quotes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && isQuotedString(s);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        // Null on either side, even both, gives false.
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.compareToIgnoreCase(s2) == 0;
    }

    /**
     * Compares case-sensitively after optionally removing one leading and one trailing double
     * quote from each side. Example: a quoted Home and a plain Home with fixS1 true are equal on
     * API 17 and up; below it no quote is removed and they differ.
     */
    public static boolean equalsIgnoreQuotes(String s1, String s2, boolean fixS1, boolean fixS2) {
        if (s1 == null || s2 == null) {
            return false;
        }

        if (fixS1 && isQuotedForApi(s1)) {
            // isQuotedString demands at least one char inside the quotes, so the string here has
            // at least 3 chars.
            s1 = s1.substring(1, s1.length() - 1);
        }
        if (fixS2 && isQuotedForApi(s2)) {
            s2 = s2.substring(1, s2.length() - 1);
        }
        return s1.compareTo(s2) == 0;
    }

    /**
     * Returns true only when every value is non-blank, since each step ANDs in !isBlank; a null or
     * empty array gives false. Example: ("a", " ") gives false, ("a", "b") gives true.
     */
    public static boolean isAllBlank(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }

        boolean allBlank = true;
        for (String s : values) {
            allBlank &= (!isBlank(s));
        }
        return allBlank;
    }

    /**
     * Same byte-style cap as passwordInputFilter, but non-ASCII input is accepted at 3 units per
     * char, and the toast shows common_length_tip formatted with maxLength. Example: maxLength 5,
     * existing "ab" and two non-ASCII chars typed: the sum goes 2, 5, then 8 past the cap, so i
     * steps back to 1 and only the first new char is kept.
     */
    public static InputFilter lengthInputFilter(final int maxLength) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstop, int dend) {
                int newLen = 0;
                int i = 0;
                for (i = 0; newLen <= maxLength && i < dest.length(); ++i) {
                    if (i >= dstop && i < dend) {
                        continue;
                    }
                    if(dest.charAt(i) < 128) {
                        ++newLen;
                    } else {
                        newLen +=3;
                    }
                }
                //check old name length
                if (newLen > maxLength) {
                    String msg = String.format(CommonUtils.getStringSafe(R.string.common_length_tip), maxLength);
                    ToastUtil.showErrorToast(msg);
                    // As in passwordInputFilter, over-long existing text returns its first i-1
                    // chars as the insertion.
                    return dest.subSequence(0, i-1);
                }

                //check length with the new input added
                for (i = 0; newLen <= maxLength && i < source.length(); ++i) {
                    if(source.charAt(i) < 128) {
                        ++newLen;
                    } else {
                        newLen +=3;
                    }
                }

                if (newLen > maxLength) {
                    i--;
                    String msg = String.format(CommonUtils.getStringSafe(R.string.common_length_tip), maxLength);
                    ToastUtil.showErrorToast(msg);
                }
                return source.subSequence(0, i);
            }
        };

        return inputFilter;
    }

    /**
     * Printable means the ASCII range 32 to 126, so a tab, a newline or any non-ASCII char makes
     * this true.
     */
    public static boolean containsNonPrintable(String s) {
        char[] chars = s.toCharArray();

        boolean containsNonPrint = false;
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] < 32 || chars[i] > 126) {
                containsNonPrint = true;
            }
        }

        return containsNonPrint;
    }

    /**
     * Case-sensitive; null on either side gives false, so two nulls are not equal.
     */
    public static boolean equals(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.compareTo(s2) == 0;
    }

    public static int getColor3(int colorResId) {
        return MainApplication.getAppContext().getResources().getColor(colorResId);
    }

    /**
     * Expects at least 10 chars and puts a dash after each of the first five pairs; everything
     * from index 10 on is appended as is. Example: "001122334455" becomes "00-11-22-33-44-55".
     * Shorter input throws StringIndexOutOfBoundsException.
     */
    public static String formatMac(String mac) {
        StringBuilder newMac = new StringBuilder();
        newMac.append(mac.substring(0, 2)).append("-")
                .append(mac.substring(2, 4)).append("-")
                .append(mac.substring(4, 6)).append("-")
                .append(mac.substring(6, 8)).append("-")
                .append(mac.substring(8, 10)).append("-")
                .append(mac.substring(10, mac.length()));
        return newMac.toString();
    }

    public static String getErrorMessage(int errorCode) {
        String errorStrKey = "error_";
        // The resource name uses the absolute code, so -5 and 5 both look up "error_5". For
        // Integer.MIN_VALUE the negation overflows and stays negative, so the name keeps its minus
        // sign.
        errorStrKey = errorStrKey + ((errorCode < 0) ? errorCode * (-1) : errorCode);

        int errorStrId = MainApplication.getAppContext().getResources().getIdentifier(errorStrKey,
                "string", MainApplication.getAppContext().getPackageName());

        // getIdentifier returns 0 for an unknown name, getStringSafe turns that into "", and the
        // blank check then falls back to error_unknown.
        String errorText = getStringSafe(errorStrId);
        if (isBlank(errorText)) {
            errorText = getStringSafe(R.string.error_unknown);
        }
        return errorText;
    }

    public static String encodeLastPathSegment(String path) {
        String newPath = path;
        if (TextUtils.isEmpty(newPath)) {
            return "";
        }
        try {
            int lastSlashIndex = newPath.lastIndexOf("/");
            // A slash at index 0 or no slash leaves the path as is. Only the text after the
            // last slash is encoded.
            if (lastSlashIndex > 0) {
                String lastPathSegment = newPath.substring(lastSlashIndex + 1);
                // URLEncoder uses form encoding, so a space becomes "+": "/a/b c" gives "/a/b+c".
                String encodedSegment = URLEncoder.encode(lastPathSegment, "UTF-8");
                newPath = newPath.substring(0, lastSlashIndex + 1) + encodedSegment;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newPath;
    }

    public static String getStringSafe(int stringId) {
        // A missing resource id, including 0, leaves "" instead of letting NotFoundException
        // escape.
        String str = "";
        try {
            str = MainApplication.getAppContext().getResources().getString(stringId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Looks a string resource up by its name, e.g. "dhcp_setting_mode_" plus the mode. An unknown
     * name gives "".
     */
    public static String getStringByName(String name) {
        int stringId = MainApplication.getAppContext().getResources().getIdentifier(name,
                "string", MainApplication.getAppContext().getPackageName());
        return getStringSafe(stringId);
    }

    /**
     * speed is in KB/s; from 1024 KB/s on it is shown in MB/s. The bundle holds the number with
     * the given count of decimals under "speed" and the unit under "unit". For example, 2048.0
     * with 1 decimal gives "2.0" and "MB/s".
     */
    public static Bundle formatSpeed(double speed, int decimals) {
        String unit = "KB/s";
        if (speed >= 1024) {
            speed /= 1024;
            unit = "MB/s";
        }
        Bundle bundle = new Bundle();
        // String.format uses the default locale, so the decimal separator may be a comma.
        bundle.putString("speed", String.format("%." + decimals + "f", speed));
        bundle.putString("unit", unit);
        return bundle;
    }

    public static boolean isZeroIp(String ipAddress) {
        return ipAddress.compareTo("0.0.0.0") == 0;
    }

    public static String intToIp(int ip) {
        StringBuilder ipStr = new StringBuilder();
        ipStr.append(ip & 0xff).append(".");
        ipStr.append((ip >> 8) & 0xff).append(".");
        ipStr.append((ip >> 16) & 0xff).append(".");
        ipStr.append((ip >> 24) & 0xff);
        return ipStr.toString();
    }

    public static boolean isAllSpaces(String s) {
        // Only the space char counts, not tabs; an empty string gives true.
        char[] chars = s.toCharArray();
        boolean isAllSpaces = true;
        for(int i = 0; i < chars.length; i++) {
            if(chars[i] != ' ') {
                isAllSpaces = false;
            }
        }
        return isAllSpaces;
    }

    public static boolean isValidEmail(String email) {
        Pattern p = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,4})$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }

        int length = s.length();
        if (length == 0) {
            return true;
        }

        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static boolean isValidIpv4(String ipv4) {
        String octets = "([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
        String regex = "^" + octets + "\\." + octets + "\\." + octets + "\\." + octets + "$";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(ipv4);
        return m.matches();
    }

    public static boolean isLegalIp(String ip) {

        LogUtil.debug("check ip is legal, ip:" + ip);

        if (ip == null || ip.isEmpty()) return false;
        String regexStr = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        if(!ip.matches(regexStr)) {
            return false;
        }
        return true;
    }

    public static boolean isPhoneNumber(String str) {
        // Whole-string match: exactly 11 digits, the first being 1.
        return str.matches("1\\d{10}");
    }

    public static String firstToken(String s) {
        if (s == null)
            return s;

        // Splits on single spaces: a leading space makes the first token "", and a string of only
        // spaces splits to nothing, so the input itself is returned.
        String array[] = s.split(" ");
        if (array.length >= 1)
            return array[0];
        else
            return s;
    }

    public static boolean isQuotedString(String s) {
        if (s == null) {
            return false;
        }
        // At least one char must sit between the quotes, so a bare pair of quotes does not count
        // as quoted.
        return s.matches("\".+\"");
    }

    public static String urlDecode(String str) {
        if (str == null) {
            return null;
        }

        try {
            // URLDecoder decodes '+' to ' ', so escape it as '%2B' first
            return URLDecoder.decode(str.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed escape such as a stray "%" lands here and returns the input unchanged; a
            // valid "a+b%20c" gives "a+b c".
            return str;
        }
    }

    public static String urlEncode(String str) {
        try {
            // URLEncode DO encode ' ' to '+', so replace it
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
            // Example: "a b" becomes "a%20b"; on failure the input comes back unencoded.
            return str;
        }
    }
}
