/*
 * Converts weight between kilograms and pounds and height between centimetres and feet with
 * inches, and pulls digits out of typed text so it can be parsed. All methods are static and keep
 * no state. The height pair rounds to whole inches and whole centimetres, so a round trip can
 * shift by a centimetre: 171 cm becomes 5 ft 7 in and comes back as 170.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

public class UnitConverter {
    // WEIGHT UNIT
    public static final String KG_UNIT = "Kg";
    public static final String LBS_UNIT = "Lbs";
    // HEIGHT UNIT
    public static final String CM_UNIT = "Cm";
    public static final String FEET_UNIT = "Feet";

    private static final String TAG = UnitConverter.class.getSimpleName();

    /**
     * @param lbs  = pounds
     * @return kilograms
     */
    public static double lbsToKg(double lbs) {
        return lbs * 0.45359237;
    }

    public static double kgToLbs(double kg) {
        // Uses a shorter factor than lbsToKg, so 1 kg goes to 2.2046 lbs and converts back to
        // about 0.99999 kg.
        return kg * 2.2046;
    }

    /**
     * Whole feet come first and the rounded remainder in inches second. For example, 170 cm is
     * 5.577 ft, which gives 5 ft and 0.577 × 12 = 6.93, rounded to 7. A remainder of 11.5 inches
     * or more rounds up to the next foot, so 182 cm gives {6, 0}.
     */
    public static int[] cmToFeetInches(int cm) {

        double feet = cm / 30.48;
        double inches = (cm / 30.48 - (int) feet) * 12;
        Logger.debug(TAG, "There are " + (int) feet + " feet and " + inches + " inches in " + cm + "cm");
        long roundedInches = Math.round(inches);
        return new int[]{(int) feet + (int) (roundedInches / 12), (int) (roundedInches % 12)};
    }

    public static int feetInchesToCm(double feet, double inches) {

        // inches is a double, so inches * 1 / 12 is real division; 5 ft 7 in gives 5.5833 × 30.48
        // = 170.18, rounded to 170.
        int cmResult = (int) Math.round((feet + inches * 1 / 12) * 30.48);
        Logger.debug(TAG, "There are " + cmResult);
        return cmResult;
    }

    /**
     * Keeps digits and dots in order, so "72.5 kg" gives "72.5". Text with no digits gives an
     * empty string, and several dots are all kept.
     */
    public static String extractNumeric(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isDigit(c) || c == '.') {
                result = result + c;
            }
        }
        return result;
    }

    /**
     * Spaces are removed and the leading digits go to the first part. After the first non-digit,
     * every later digit is appended to the second part, so "5 ft 7 in" gives {"5", "7"}. Text
     * starting with a letter leaves the first part empty.
     */
    public static String[] splitNumberParts(String text) {
        String[] result = new String[]{"", ""};
        String str = text.trim().replaceAll(" ", "");
        boolean first = true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            Logger.debug(TAG, "at " + i + "=" + c);
            if (Character.isDigit(c) && first) {
                result[0] = result[0] + c;
            } else {
                if (Character.isDigit(c)) {
                    result[1] = result[1] + c;
                }
                first = false;
            }
        }
        Logger.debug(TAG, "values: first=" + result[0] + "_" + "second=" + result[1]);
        return result;
    }
}
