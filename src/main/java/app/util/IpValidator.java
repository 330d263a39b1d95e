package app.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * 校验ip地址
 */
public final class IpValidator {

    private static Pattern PATTERN_IPV4 = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Checks IPv4 with the platform pattern first and falls back to the IPv6 rules below.
     */
    public static boolean isValidIp(String address) {
        return Patterns.IP_ADDRESS.matcher(address).matches() || isValidIpv6(address);
    }

    /**
     * Accepts full eight-group IPv6, one "::" shorthand, and a dotted IPv4 tail in the last group.
     */
    public static boolean isValidIpv6(String address) {
        boolean hasShorthand = address.contains("::");
        // only one "::" is allowed, ":::" is always invalid
        if (hasShorthand && address.indexOf("::") != address.lastIndexOf("::"))
            return false;

        // "::" at the start or end is fine but a single ":" is not
        if (address.startsWith(":") && !address.startsWith("::")
                || address.endsWith(":") && !address.endsWith("::"))
            return false;

        // split() drops trailing empty entries
        String[] octets = address.split(":");

        // fix up the empty entries around a leading or trailing "::"
        if (hasShorthand) {

            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // cannot add or remove.
            ArrayList<String> array = new ArrayList<>(Arrays.asList(octets));
            // restore the empty entry dropped for a trailing "::"
            if (address.endsWith("::")) {
                // For "1::", split gives ["1"]; adding "" gives ["1", ""], matching the leading
                // case.
                array.add("");
            }
            // else if there was leading "::" remove the "" added during split
            else if (address.startsWith("::") && !array.isEmpty()) {
                // For "::1", split gives ["", "", "1"]; dropping the first entry leaves ["", "1"],
                // so one empty entry stands for the "::".
                array.remove(0);
            }
            octets = array.toArray(new String[array.size()]);
        }

        // Even with shorthand, nine or more groups cannot fit in 128 bits.
        if (octets.length > 8) return false;
        boolean hasEmbeddedV4 = octets[octets.length - 1].contains(".");

        int countHex = 0;
        // Two empty entries in a row would mean ":::" or a second shorthand.
        int countContiguousEmpty = 0;
        for (int i = 0; i < octets.length; i++) {
            if (octets[i].length() == 0) {
                if (++countContiguousEmpty > 1)
                    return false;
            } else {
                countContiguousEmpty = 0;
                if (i == octets.length - 1 && hasEmbeddedV4) {
                    if (!Patterns.IP_ADDRESS.matcher(octets[i]).matches()) {
                        return false;
                    }
                    // an embedded IPv4 address counts as two groups
                    countHex = countHex + 2;
                    continue;
                } else {
                    // A group holds at most four hex digits, so the 0xFFFF check below only guards
                    // signs such as "-1".
                    if (octets[i].length() > 4)
                        return false;
                    try {
                        int x = Integer.parseInt(octets[i], 16);
                        if (x < 0 || x > 0xFFFF)
                            return false;
                    } catch (NumberFormatException ex) {
                        return false;
                    }
                }
            }
            ++countHex;
        }
        // Empty entries are counted too, so "1::2" counts 3 and passes only because it has
        // shorthand; without it exactly 8 are needed.
        if (countHex > 8 || (countHex < 8 && !hasShorthand))
            return false;
        return true;
    }

}
