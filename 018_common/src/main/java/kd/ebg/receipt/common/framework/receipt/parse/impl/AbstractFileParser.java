/*
 * Base parser that strips a file name's extension, splits the rest by getFileSplit, and serves the
 * pieces by index to the getters of subclasses.
 */
package kd.ebg.receipt.common.framework.receipt.parse.impl;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;

public abstract class AbstractFileParser implements IFileInfo {

	protected String fileName;
	private String[] fileSplitStrings;
	protected String fliePrfix = "";

	public void setFileName(String fileName) {
		this.fileName = fileName;
		excuteParser();
	}

	/**
	 * Splits at the last dot, so "ACC_R01.pdf" gives the base "ACC_R01" and fliePrfix ".pdf",
	 * while a name with no dot is split whole and fliePrfix is left unchanged.
	 */
	public void excuteParser(){
		String fileNameWithoutPrefix = "";
		int prfixIndex = fileName.lastIndexOf(".");
		if (-1 != prfixIndex) {
			fileNameWithoutPrefix = fileName.substring(0, prfixIndex);
			fliePrfix = fileName.substring(prfixIndex, fileName.length());
		} else {
			fileNameWithoutPrefix = fileName;
		}
		this.fileSplitStrings = EBGStringUtils.split(fileNameWithoutPrefix,getFileSplit());
	}

	/**
	 * Returns null when nothing has been parsed yet or the index is past the end, and a negative
	 * index throws.
	 */
	public String getParsedString(int index){
		if (null != fileSplitStrings && index < fileSplitStrings.length){
			return fileSplitStrings[index];
		}
		return null;
	}

	/**
	 * Requires setFileName first, or else it throws NullPointerException.
	 */
	public int getFileSplitLength(){
		return  this.fileSplitStrings.length;
	}

}
