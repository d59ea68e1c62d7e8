/*
 * Three plain options, with ordinals 0 to 2.
 */
package com.telmeno.naosdk.fota;

public enum MyEnum {
    OPTION1,
    OPTION2,
    OPTION3
}
