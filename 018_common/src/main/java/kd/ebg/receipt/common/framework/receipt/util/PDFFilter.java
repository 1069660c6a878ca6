/*
 * A FileFilter that accepts a file when its name contains both the formatted transaction date and
 * the account number, which picks one account's files for one day out of a directory listing.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;
import java.io.FileFilter;
import java.time.LocalDate;

import kd.ebg.egf.common.utils.LocalDateUtil;

public class PDFFilter implements FileFilter {
    private LocalDate transDate;
    private String accNo;

    public PDFFilter(String accNo, LocalDate transDate) {
        this.accNo = accNo;
        this.transDate = transDate;
    }

    // 文件名同时包含交易日期与账号时才接受
    @Override
    public boolean accept(File file) {
        // The date uses LocalDateUtil's default format, so file names must embed the date in that
        // same form to match.
        String transDateStr = LocalDateUtil.formatDate(transDate);
        return file.getName().contains(transDateStr) && file.getName().contains(accNo);
    }
}
