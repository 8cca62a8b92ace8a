/*
 * Returns the digit at position 0 to 9 of an exactly ten-digit string; for example, 4829103756 at
 * position 2 gives 2. Any other input throws.
 */
package cn.ixvemex.generated.netshafloralboss;

final class SeedNumber {
    static int digit(String number, int position) {
        if (number == null || !number.matches("[0-9]{10}") || position < 0 || position >= 10) {
            throw new IllegalArgumentException("Invalid Netsha number or position");
        }
        return number.charAt(position) - '0';
    }

    private SeedNumber() {}
}
