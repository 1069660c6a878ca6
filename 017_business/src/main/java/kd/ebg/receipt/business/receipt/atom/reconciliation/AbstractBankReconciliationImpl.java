/*
 * Runs one reconciliation exchange with the bank front proxy. It follows the same rate-limit,
 * pack, connect, send, receive and parse sequence as the balance variant, setting EBContext
 * process flags per stage and wrapping any failure in a service exception.
 * setFrontProxyConnectFactory separately points a supplied ConnectionFactory at the front-proxy
 * program, using IP, port and optional protocol from BankFtpProperties. It fails fast when IP or
 * port is missing.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public abstract class AbstractBankReconciliationImpl extends AbstractBankXmlImpl implements IBankReconciliation,
		IBankReconciliationTransfer {

	EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBankReconciliationImpl.class);

	@Override
	public BankReconciliationResponseEB doBiz(BankReconciliationRequest requestEB) {

		// if限流判断
		if (canDoIt()) {
			try {
				EBContext.getContext().setProcessFlag(PROCESS_PACK);
				// 打包待发送的数据
				String requestStr = pack(requestEB);
				// pack must not return null; the resulting NullPointerException is caught below
				// and rethrown as a service exception.
				Preconditions.checkNotNull(requestStr, ResManager.loadKDString("打包后待发送的数据不能为null",
						"AbstractBankReconciliationImpl_0", "ebg-receipt-business", new Object[0]));

				EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
				// 创建connectionFactory对象
				ConnectionFactory connectionFactory = getConnectionFactory();
				// 关于连接协议层面的的一些初始化action
				IConnection connection = getConnection(connectionFactory);
				// 开启连接
				openConnection(connection);

				EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
				// 关闭输出流 获取输出流
				try (OutputStream os = getOutputStream(connection);)
				{
					// An empty request string sends nothing, but the response is still read.
					if (EBGStringUtils.isNotEmpty(requestStr)) // isNotEmpty可以不为null
						send(os, requestStr); // 发送报文

					String responseStr;
					// 关闭输入输出流 获取输入流
					try (InputStream is = getInputStream(connection)) {
						// 接收响应报文
						responseStr = recv(is); // 接受报文
						// Streams are closed before parsing, so parse works only on the received
						// string.
						closeInputStreamQuietly(is);
						closeOutputStreamQuietly(os);

						EBContext.getContext().setProcessFlag(PROCESS_PARSE);
						// 报文解析
						return parse(requestEB, responseStr); // 解析报文
					}
				}

			} catch (Exception e) {
				EBContext.getContext().setExceptionMsg(e);
				logger.error("银行前置机接口请求过程中出现异常:", e);
				// The original exception stays as the cause, and its message is inserted into the
				// localized text.
				throw EBExceiptionUtil
						.serviceException(String.format(ResManager.loadKDString("银行前置机接口请求过程中出现异常:%s",
								"AbstractBankReconciliationImpl_11", "ebg-receipt-business", new Object[0]),
								e.getMessage()), e);
			}
		} else {
			// 接口限流
			String msg = String.format(ResManager.loadKDString("银行前置机接口请求-接口限流 调用频率为 :%s毫秒 ",
					"AbstractBankReconciliationImpl_8", "ebg-receipt-business", new Object[0]), getInterval());
			throw EBExceiptionUtil.serviceException(msg);
		}
	}

	@Override
	public boolean match(BankReconciliationRequest requestEB) {
		// Every request matches at this level.
		return true;
	}

	public long getBankInterval() {
		// Returns 0 unless a subclass overrides it.
		return 0L;
	}

	/**
	 * Writes the front-proxy address into the given factory; it reads configuration only and
	 * throws ReceiptDownLoadException, not a service exception, when settings are missing.
	 */
	public void setFrontProxyConnectFactory(ConnectionFactory connectionFactory) {
		BankFtpProperties bankFtpProperties;
		String bankLoginID = EBContext.getContext().getBankLoginID();
		// With no bank login ID in the context the default configuration is built; otherwise the
		// configuration for that login ID is used.
		if (EBGStringUtils.isEmpty(bankLoginID)) {
			bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class);
		} else {
			bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginID);
		}
		String frontProxyIP = bankFtpProperties.getFrontProxyIP();
		Integer frontProxyPort = bankFtpProperties.getFrontProxyPort();
		String frontProxyProtocol = bankFtpProperties.getFrontProxyProtocol();
		if (EBGStringUtils.isEmpty(frontProxyIP)) {
			// The log line and the exception both carry the tenant (custom) ID and login ID, so
			// the failing configuration can be located.
			logger.error("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginID + ",前置机代理程序IP地址配置为空");
			throw new ReceiptDownLoadException(
					String.format(
							ResManager.loadKDString("租户号：%1$s 前置机版本：%2$s ,前置机代理程序IP地址配置为空",
									"AbstractBankReconciliationImpl_9", "ebg-receipt-business", new Object[0]),
							EBContext.getContext().getCustomID(), bankLoginID));
		}
		// The null test comes first because comparing a null Integer with 0 would unbox it and
		// throw NullPointerException; a port of 0 is treated as unset.
		if (null == frontProxyPort || frontProxyPort == 0) {
			logger.error("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginID + ",前置机代理程序端口配置为空");
			throw new ReceiptDownLoadException(
					String.format(
							ResManager.loadKDString("租户号：%1$s 前置机版本：%2$s ,前置机代理程序IP端口配置为空",
									"AbstractBankReconciliationImpl_10", "ebg-receipt-business", new Object[0]),
							EBContext.getContext().getCustomID(), bankLoginID));
		}
		// Protocol is optional: when blank, the factory keeps whatever protocol it already had.
		if (!EBGStringUtils.isEmpty(frontProxyProtocol)) {
			connectionFactory.setProtocol(frontProxyProtocol);
		}
		// IP and port are written only after both checks passed, so a failure leaves the factory
		// untouched.
		connectionFactory.setIp(frontProxyIP);
		// The port is passed as text, e.g. 8080 becomes "8080".
		connectionFactory.setPort(frontProxyPort.toString());
	}
}
