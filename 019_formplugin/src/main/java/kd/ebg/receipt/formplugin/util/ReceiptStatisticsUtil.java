/*
 * Turns receipt statistics counts into percentage strings and writes the counts and percentages
 * onto a result DynamicObject. The collection overload reads the counts, and the int overload
 * computes and stores them.
 */
package kd.ebg.receipt.formplugin.util;

import java.text.NumberFormat;
import java.text.ParseException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ReceiptStatisticsUtil {

    public static String buildPcResult(int count1, int count2) {

        // A zero denominator counts as 100%. The value is rounded to two places and a trailing
        // ".00" is dropped: 1 of 3 gives "33.33%", and 3 of 3 gives "100%".
        String result = String.format("%.2f",
                count2 == 0 ? 100.00 : (count1 * 100.0 / count2));
        String rex = ".00";
        if (result.endsWith(rex)) {
            result = result.replace(rex, "");
        }
        result = result + "%";

        return result;
    }

    public static Number getPcResult(int count1, int count2) {
        String result = String.format("%.2f", count2 == 0 ? 100.00 : (count1 * 100.0 / count2));

        try {
            // The two-decimal string is parsed back with the default-locale NumberFormat, so
            // "100.00" yields 100 and "33.33" yields 33.33. A parse failure returns 0.
            return NumberFormat.getInstance().parse(result);
        } catch (ParseException parseException) {
            return 0;
        }
    }

    public static void buildStatisticsResult(DynamicObjectCollection statistics, DynamicObject result) {

        // Only the first row is read, and an empty collection leaves result untouched.
        if (statistics.size() > 0) {
            int receiptCount = ((DynamicObject) statistics.get(0)).getInt("receipt_num");
            int detailCount = ((DynamicObject) statistics.get(0)).getInt("detail_num");
            int matchCount = ((DynamicObject) statistics.get(0)).getInt("match_num");
            int uploadCount = ((DynamicObject) statistics.get(0)).getInt("upload_num");
            buildStatisticsResult(receiptCount, detailCount, matchCount, uploadCount, result);
        }
    }

    public static void buildStatisticsResult(int receiptCount, int detailCount, int matchCount, int uploadCount, DynamicObject result) {

        // Completion is receipts over details, while the match and upload rates are both taken
        // over the receipt count.
        String completePc = buildPcResult(receiptCount, detailCount);
        String matchPc = buildPcResult(matchCount, receiptCount);
        String uploadPc = buildPcResult(uploadCount, receiptCount);

        result.set("receipt_num", receiptCount);
        result.set("detail_num", detailCount);
        result.set("upload_num", uploadCount);
        result.set("match_num", matchCount);
        result.set("complete_pc", completePc);
        result.set("match_pc", matchPc);
        result.set("upload_pc", uploadPc);
    }

}
