/*
 * Barcode symbologies, each with limits on its content: whether human-readable text can be shown,
 * an allowed content length range, whether only digits are allowed, and whether a checksum is
 * optional. MSI also carries a list of checksum variants. resolve turns a name back into a
 * constant, and getNames lists every name in order.
 */
package se.tortevio.esl.image.shapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.math.Range;

public enum BarcodeType {
    /**
     * Arguments are the show-text flag, minimum and maximum length, digits-only flag,
     * optional-checksum flag and checksum types; EAN13, for example, accepts 12 to 13 characters.
     */
    Code39(true, 2, 1024, false, false, null),
    Code128(true, 3, 20, false, false, null),
    INT(true, 1, 1024, true, true, null),
    UPCA(true, 11, 11, true, false, null),
    UPCE(true, 6, 6, true, false, null),
    EAN13(true, 12, 13, true, false, null),
    EAN8(true, 7, 8, true, false, null),
    QR(false, 1, 4296, false, false, null),
    DATAMATRIX(false, 1, 2335, false, false, null),
    MSI(true, 1, 2335, true, true, new ArrayList<>(Arrays.asList(
            new BarcodeChecksumType(1, "10"),
            new BarcodeChecksumType(2, "11"),
            new BarcodeChecksumType(3, "1010"),
            new BarcodeChecksumType(4, "1110"))));

    /**
     * Exact, case-sensitive name match; no match throws or returns null, as asked.
     */
    public static BarcodeType resolve(String name, boolean throwOnNonResolve) {
        for (BarcodeType barcodeType : BarcodeType.values()) {
            if (barcodeType.name().equals(name)) {
                return barcodeType;
            }
        }
        if (throwOnNonResolve) {
            throw new IllegalArgumentException("Internal error: Unable to resolve: " + name + " as a BarcodeType.");
        } else {
            return null;
        }
    }

    public static BarcodeType resolve(String name) {
        return resolve(name, true);
    }

    private BarcodeType type;
    private Range range;
    private boolean canShowText;
    private boolean numericOnly;
    private boolean optionalChecksum;
    private List<BarcodeChecksumType> checksumTypes;

    private BarcodeType(boolean canShowText, Integer minLenght, Integer maxLenght, boolean numericOnly, boolean optionalChecksum,
                        List<BarcodeChecksumType> checksumTypes) {
        this.range = new SizeRange(minLenght, maxLenght);
        this.canShowText = canShowText;
        this.numericOnly = numericOnly;
        this.optionalChecksum = optionalChecksum;
        this.checksumTypes = checksumTypes;
    }

    /**
     * Names come out in declaration order, Code39 first and MSI last.
     */
    public static String[] getNames() {
        List<String> list = new ArrayList<>();
        for (BarcodeType t : values()) {
            list.add(t.name());
        }
        return list.toArray(new String[0]);
    }

    public BarcodeType getType() {
        return type;
    }

    public Range getRange() {
        return range;
    }

    public boolean isCanShowText() {
        return canShowText;
    }

    public boolean isNumericOnly() {
        return numericOnly;
    }

    public boolean isOptionalChecksum() {
        return optionalChecksum;
    }

    /**
     * Null for every type except MSI.
     */
    public List<BarcodeChecksumType> getChecksumTypes() {
        return checksumTypes;
    }

    /**
     * Concrete commons-lang Range over inclusive int bounds, supplying the three abstract methods
     * that Range needs.
     */
    static class SizeRange extends Range {
        private int min;
        private int max;

        private SizeRange(int minLenght, int maxLenght) {
            this.min = minLenght;
            this.max = maxLenght;
        }

        public Number getMinimumNumber() {
            return min;
        }

        public Number getMaximumNumber() {
            return max;
        }

        /**
         * Both ends are inclusive: for EAN13 (12 to 13), 12 and 13 pass and 14 fails; a null
         * number throws.
         */
        public boolean containsNumber(Number number) {
            return number.intValue() >= min && number.intValue() <= max;
        }
    }
}
