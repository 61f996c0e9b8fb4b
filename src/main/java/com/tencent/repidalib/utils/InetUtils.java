package com.tencent.repidalib.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InetUtils {
    public static final int IPV6_MAX_HEX_GROUPS = 8;
    public static final int IPV6_MAX_HEX_DIGITS_PER_GROUP = 4;
    public static final int MAX_UNSIGNED_SHORT = 0xffff;
    public static final int BASE_16 = 16;

    /**
     * Picks the family by whether the text contains ':'. A bracketed form like "[::1]" is
     * unwrapped only when both brackets are present, so "[::1" is checked as it stands and fails
     * because "[" is not a hex group.
     */
    public static boolean isIPValid(String ip) {
        if(TextUtils.isEmpty(ip)){
            return false;
        }

        //判断ip地址
        if (ip.contains(":")) {
            if (ip.charAt(0) == '[' && ip.charAt(ip.length() - 1) == ']') {
                return InetUtils.isValidInet6Address(ip.substring(1, ip.length() - 1));
            } else {
                return InetUtils.isValidInet6Address(ip);
            }
        } else {
            return InetUtils.isValidInet4Address(ip);
        }
    }

    /**
     * Returns true only when the first colon-separated group, read as hex, has 001 as its top
     * three of 16 bits, which puts it in 0x2000–0x3FFF. For example, "2001:db8::1" gives 0x2001 >>
     * 13 = 1, so it returns true, while "fe80::1" gives 7 and returns false. Text without ':' or
     * starting with ':' (including "::1") is rejected.
     */
    public static boolean isUnicastAddress(String ip) {
        if (ip.startsWith(":") || !ip.contains(":")) {
            //非IPV6
            return false;
        }
        String hex = ip.split(":")[0];
        try {
            int i = Integer.parseInt(hex, BASE_16);
            // The range check rejects negative text like "-1" and over-long groups like "12345",
            // whose value 0x12345 exceeds 0xffff.
            if (i >= 0 && i <= MAX_UNSIGNED_SHORT) {
                return ((i >> 13) ^ 1) == 0;
            }
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Tries IPv4 first. Unlike isIPValid, this does not strip brackets, so "[::1]" returns false
     * here.
     */
    public static boolean isValid(String ip) {
        return isValidInet4Address(ip) || isValidInet6Address(ip);
    }

    public static boolean isValidInet4Address(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        String[] groups = ip.split("\\.");
        if (groups.length != 4) {
            return false;
        }
        for (String group : groups) {
            int intVal = 0;
            try {
                intVal = Integer.parseInt(group);
            } catch (NumberFormatException e) {
                return false;
            }
            // Negative values such as "-1" parse successfully, so they need this explicit
            // rejection.
            if (intVal < 0) {
                return false;
            }
            if (intVal > 255) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidInet6Address(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        boolean containsCompressedZeroes = ip.contains("::");
        // At most one "::" is allowed, and a lone ':' at either end is rejected. So ":1::" fails
        // here, while "::1" and "1::" pass this stage.
        if (containsCompressedZeroes && (ip.indexOf("::") != ip.lastIndexOf("::"))) {
            return false;
        } else if ((ip.startsWith(":") && !ip.startsWith("::"))
                || (ip.endsWith(":") && !ip.endsWith("::"))) {
            return false;
        }
        String[] octets = ip.split(":");
        // The list is normalised so that "::" contributes exactly one empty group. A trailing "::"
        // loses both of its empties to split and gets one back, and a leading "::" yields two
        // empties and loses one. For example, "::" splits to nothing and becomes [""], which
        // counts as one group.
        if (containsCompressedZeroes) {
            List<String> octetList = new ArrayList<String>(Arrays.asList(octets));
            if (ip.endsWith("::")) {
                // String.split() drops ending empty segments
                octetList.add("");
            } else if (ip.startsWith("::") && !octetList.isEmpty()) {
                octetList.remove(0);
            }
            octets = octetList.toArray(new String[octetList.size()]);
        }
        if (octets.length > IPV6_MAX_HEX_GROUPS) {
            return false;
        }
        int validOctets = 0;
        int emptyOctets = 0; // consecutive empty chunks
        for (int index = 0; index < octets.length; index++) {
            String octet = octets[index];
            // Each empty group still counts toward validOctets below, so "::" stands for at least
            // one zero group.
            if (octet.length() == 0) {
                emptyOctets++;
                if (emptyOctets > 1) {
                    return false;
                }
            } else {
                emptyOctets = 0;
                // Is last chunk an IPv4 address?
                if (index == octets.length - 1 && octet.contains(".")) {
                    if (!isValidInet4Address(octet)) {
                        return false;
                    }
                    validOctets += 2;
                    continue;
                }
                // Length is checked before parsing, so a five-digit group like "00001" is rejected
                // even though its value fits in 16 bits.
                if (octet.length() > IPV6_MAX_HEX_DIGITS_PER_GROUP) {
                    return false;
                }
                int octetInt = 0;
                try {
                    octetInt = Integer.parseInt(octet, BASE_16);
                } catch (NumberFormatException e) {
                    return false;
                }
                // Text like "-1" parses in base 16 to a negative number, so the lower bound is
                // needed.
                if (octetInt < 0 || octetInt > MAX_UNSIGNED_SHORT) {
                    return false;
                }
            }
            validOctets++;
        }

        // Without "::", exactly eight groups are required; with it, fewer are accepted because the
        // gap fills the rest. For example, "1:2:3:4:5:6:7" fails with 7 groups and no "::", while
        // "1:2::7" passes with 4.
        if (validOctets > IPV6_MAX_HEX_GROUPS || (validOctets < IPV6_MAX_HEX_GROUPS && !containsCompressedZeroes)) {
            return false;
        }
        return true;
    }
}
