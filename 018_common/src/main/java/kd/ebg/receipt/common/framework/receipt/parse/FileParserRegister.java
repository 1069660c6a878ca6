/*
 * Spring component that returns a fresh copy of the first injected parser bean matching a bank
 * version, loaded with a file name, or null if no bean matches.
 */
package kd.ebg.receipt.common.framework.receipt.parse;

import java.util.List;
import java.util.Optional;

import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

import org.springframework.stereotype.Component;

@Component
public class FileParserRegister {

	EBGLogger logger = EBGLogger.getInstance().getLogger(FileParserRegister.class);

	private List<IFileInfo> fileInfos;

	public FileParserRegister(List<IFileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}

	public IFileInfo getFileInfo(String bankVersion, String fileName) {
		Optional<IFileInfo> info = fileInfos.stream()
				.filter(fileInfo -> bankVersion.equals(fileInfo.getBankVersion()))
				.findFirst();
		if (info.isPresent()) {
			AbstractFileParser parser = (AbstractFileParser) info.get();
			try {
				// A new instance for each call keeps each file name's parsed state off the shared
				// bean, so the bean needs a no-arg constructor and must extend AbstractFileParser.
				parser = parser.getClass().newInstance();
				parser.setFileName(fileName);
			} catch (Exception e) {
				// On failure the error is logged and the last assigned instance is still returned.
				logger.error("获取回单码解析类失败，失败原因："+e.getMessage(),e);
			}
			return parser;
		}
		return null;
	}
}
