package com.pelvalin.tools.misc;

public class Luhn {
    /** Vypocita kontrolni cislici ze vstupniho cisla. **/
    public static int calculate(String number) {
        // Only '0'-'9' count; other characters are skipped. sum0 and sum1 hold alternating digits,
        // and the group ending at the last digit is doubled: "12" gives 2*2+1=5, check digit 5.
        // A doubled digit of 5 or more adds one more (its two digits sum to 2d-9), counted in
        // big0 and big1: "5" gives 1+2*5=11, check digit 9.
        boolean even = false;
        int sum0 = 0;
        int sum1 = 0;
        int big0 = 0;
        int big1 = 0;
        for (int i = 0; i < number.length(); i++) {
            char digit = number.charAt(i);
            if (digit >= '0' && digit <= '9') {
                even = !even;
                if (even) {
                    sum0 += digit - '0';
                    if (digit >= '5') big0++;
                } else {
                    sum1 += digit - '0';
                    if (digit >= '5') big1++;
                }
            }
        }

        int result;
        if (even)
            result = big0 + 2 * sum0 + sum1;
        else
            result = big1 + 2 * sum1 + sum0;
        result = result % 10;
        if (result != 0)
            result = 10 - result;

        return result;
    }

    /** Overi, zdali kontrolni cislice viz calculate je spravnou kontrolni
     * cislici. **/
    public static boolean verify(String number) {
        int len = number.length();
        // The last character is the check digit; empty input throws
        // StringIndexOutOfBoundsException.
        return verify(number.substring(0, len - 1), number.substring(len - 1, len));
    }

    /** Overi, zdali kontrolni cislice viz calculate je spravnou kontrolni
     * cislici. **/
    public static boolean verify(String number, String chk) {
        String str = number + chk;

        int sum0 = 0;
        int sum1 = 0;
        int big0 = 0;
        int big1 = 0;
        boolean even = false;
        boolean ok = false;

        for (int i = 0; i < str.length(); i++) {
            char digit = str.charAt(i);
            if (digit >= '0' && digit <= '9') {
                even = !even;
                if (even) {
                    sum0 += digit - '0';
                    if (digit >= '5') big0++;
                } else {
                    sum1 += digit - '0';
                    if (digit >= '5') big1++;
                }
            }
        }

        // Same weighting as calculate, so both must change together: "125" gives 2*2+1+5=10,
        // valid.
        if (even)
            ok = ((big1 + sum1 + sum1 + sum0) % 10 == 0);
        else
            ok = ((big0 + sum0 + sum0 + sum1) % 10 == 0);

        return ok;
    }
}
