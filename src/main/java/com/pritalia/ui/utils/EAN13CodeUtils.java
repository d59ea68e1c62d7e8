/*
 * Builds 13-digit EAN-13 barcode strings: getFullCode trims or zero-pads input to 12 digits and
 * appends a check digit from getControlNumber, and generateCodeFromUser feeds it a user's centre
 * and customer ids.
 */
package com.pritalia.ui.utils;

import com.pritalia.datas.bean.User;

import java.math.BigInteger;
import java.util.Locale;

public class EAN13CodeUtils {
    public static int EAN13_LENGTH = 13;

    /**
     * Needs at least 12 digits: sums odd-index digits (weight 3) and even-index digits (weight 1);
     * e.g. "000000000123" gives 3*4+2=14, so 10-4=6.
     */
    private static int getControlNumber(String code) {
        int chetVal = 0;
        int nechetVal = 0;

        for (int i = 0; i < 6; ++i) {
            chetVal += Integer.valueOf(code.substring(2 * i + 1, 2 * i + 2));
            nechetVal += Integer.valueOf(code.substring(2 * i, 2 * i + 1));
        }

        int controlNumber = (10 - (3 * chetVal + nechetVal) % 10);
        if (controlNumber == 10) {
            controlNumber = 0;
        }

        return controlNumber;
    }

    public static String getFullCode(String code) {
        // Over 12 digits is cut to the first 12; under 12 is left-padded with zeros, e.g. "123"
        // becomes "000000000123" and then "0000000001236".
        if (code.length() > EAN13_LENGTH - 1) {
            code = code.substring(0, 12);
        } else if (code.length() < EAN13_LENGTH - 1) {
            code = String.format(Locale.getDefault(), "%012d", new BigInteger(code));
        }

       return code + String.valueOf(getControlNumber(code));
    }

    /**
     * A null user yields thirteen zeros; otherwise it is the 4-digit centre id plus the 8-digit
     * customer id.
     */
    public static String generateCodeFromUser (User user) {
        String code = "0000000000000";
        if (user!=null) {
            String storeNumber =  String.format(Locale.getDefault(), "%04d", user.getCenterId());
            String userId =  String.format(Locale.getDefault(), "%08d", Integer.valueOf(user.getCustomerId()));
            String barcode = storeNumber + userId;

            code = getFullCode(barcode);
        }

        return code;
    }
}
