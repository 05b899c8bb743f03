// Stand-in for the MobileHardware library: exact decimal arithmetic on doubles.
package com.mobile.mobilehardware.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtil {
    public static Double divide(Double v1, Double v2) {
        return new BigDecimal(v1.toString()).divide(new BigDecimal(v2.toString()), 2, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double mul(Double v1, Double v2) {
        return new BigDecimal(v1.toString()).multiply(new BigDecimal(v2.toString())).doubleValue();
    }
}
