/* Stand-in of the form platform: string helpers of the HR layer. */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
