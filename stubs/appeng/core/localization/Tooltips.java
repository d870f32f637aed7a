// Stand-in for AE2's Tooltips: byte amounts written with a unit step (k, M, G, T).
package appeng.core.localization;

import java.util.Locale;

public final class Tooltips {
    public static final long[] BYTE_NUMS = {1024L, 1024L * 1024, 1024L * 1024 * 1024, 1024L * 1024 * 1024 * 1024};
    private static final String[] BYTE_UNITS = {"k", "M", "G", "T"};

    private Tooltips() {
    }

    public record Amount(String digit, String unit) {
    }

    public static String getAmount(double amount, long divisor) {
        return String.format(Locale.ROOT, "%.1f", amount / divisor).replace(".0", "");
    }

    public static Amount getByteAmount(long amount) {
        if (amount < BYTE_NUMS[0]) return new Amount(String.valueOf(amount), "");
        int i = 0;
        while (i + 1 < BYTE_NUMS.length && amount / BYTE_NUMS[i] >= 1000) i++;
        return new Amount(getAmount(amount, BYTE_NUMS[i]), BYTE_UNITS[i]);
    }
}
