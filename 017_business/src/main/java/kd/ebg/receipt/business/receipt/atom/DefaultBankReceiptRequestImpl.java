/*
 * Passes a bank receipt request through unchanged. pack returns the request's prebuilt request
 * string as is, and parse wraps the raw reply in a success response. Both steps log the bank
 * version, the bank login ID, the account and the transaction date from the context and the
 * request. The business code BANK_RECEIPT_REQUEST identifies this implementation.
 */
package kd.ebg.receipt.business.receipt.atom;

import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class DefaultBankReceiptRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DefaultBankReceiptRequestImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String requestStr = request.getRequestStr();
        logger.info("请求银行接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-请求参数：{}", bankVersionId, bankLoginID, accNo, transDate, requestStr);
        // No transformation happens: the text sent is exactly request.getRequestStr().
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        logger.info("请求银行接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-响应参数：{}", bankVersionId, bankLoginID, accNo, transDate, responseStr);
        // Every reply counts as a success here, since its content is never checked. Callers must
        // inspect the returned text themselves.
        return BankReceiptResponseEB.success(responseStr);
    }

    /**
     * Returns null, so no developer is named for this service.
     */
    public String getDeveloper() {
        // 此处填写责任人姓名
        return null;
    }

    public String getBizCode() {
        return "BANK_RECEIPT_REQUEST";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("银行回单接口请求", "DefaultBankReceiptRequestImpl_0", "ebg-receipt-business", new Object[0]);
    }

    // 发起请求与接收响应的配置工厂(有默认值，需要相应配置的自行根据上面接口定义修改)
    @Override
    public void configFactory(ConnectionFactory factory) {
        // Only the inherited factory setup applies. Override this to change connection settings
        // for this request type.
        super.configFactory(factory);
    }

}
