/*
 * Accepts a file only when its name contains both the given type text and the transaction date
 * text, in any position.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;
import java.io.FileFilter;

public class ZipFilter implements FileFilter {
    private String transDate;
    private String type;

    public ZipFilter(String type, String transDate) {
        this.type = type;
        this.transDate = transDate;
    }

    public boolean accept(File file) {
        return file.getName().contains(transDate) && file.getName().contains(type);
    }
}
