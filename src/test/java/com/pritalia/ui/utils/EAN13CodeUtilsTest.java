/*
 * Checks the 13-digit EAN codes: a member code built from centre and customer id, and the padding
 * and check digit added by getFullCode.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;

import com.pritalia.datas.bean.User;

import org.junit.Test;

public class EAN13CodeUtilsTest {

    @Test
    public void memberBarcodeIsCentreAndCustomerIdWithCheckDigit() {
        User user = new User();
        user.setCenterId(12);
        user.setCustomerId("345");
        // 0012 + 00000345, then the check digit: 10 - (3 * 10 + 5) % 10 = 5
        assertEquals("0012000003455", EAN13CodeUtils.generateCodeFromUser(user));
        assertEquals("0000000000000", EAN13CodeUtils.generateCodeFromUser(null));
    }

    @Test
    public void fullCodePadsShortCodesCutsLongOnesAndMapsTenToZero() {
        // Short input is left-padded to 12 digits, 000000000012, then checked: weighted sum 1 + 2
        // * 3 = 7, so the check digit is 10 - 7 = 3.
        assertEquals("0000000000123", EAN13CodeUtils.getFullCode("12"));
        assertEquals("4006381333931", EAN13CodeUtils.getFullCode("4006381333931"));
        assertEquals("4006381333931", EAN13CodeUtils.getFullCode("400638133393"));
        // weighted sum 30 -> 10 - 0 = 10 -> 0
        assertEquals("0000000000550", EAN13CodeUtils.getFullCode("55"));
    }
}
