/*
 * Declares the service that handles receipt files after download. isBreak defaults to false, so
 * processing continues unless an implementation overrides it. installReceiptJson parses a file
 * name with the parser registered for the context's bank version, then builds the match-rule
 * parameters as a JSON string.
 */
package kd.ebg.receipt.business.receipt.atom;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.common.framework.receipt.parse.FileParserRegister;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public interface IBankReceiptHandle extends IBankServiceDesc, IBankService<BankReceiptHandleRequest, BankReceiptHandleResponseEB, BankReceiptHandleRequest> {

    //  默认不终止
    default boolean isBreak(){
        return false;
    }

    default  String installReceiptJson(String fileName){
        //  解析文件信息,组装匹配规则参数
        String bankVersion = EBContext.getContext().getBankVersionID();
        FileParserRegister fileParserRegister = SpringContextUtil.getBean(FileParserRegister.class);
        // The parser lookup depends on the bank version and the file name. iFileInfo must be
        // non-null, or the calls below throw.
        IFileInfo iFileInfo = fileParserRegister.getFileInfo(bankVersion, fileName);
        // Date and account are always sent as empty strings; only the opposite account, amount,
        // cdFlag and receipt number come from the file.
        String trandDateStr ="";
        String accNo ="";
        String amount = iFileInfo.getAmount();
        String cdFlag = iFileInfo.getCdFlag();
        String receiptNo = iFileInfo.getReceiptNo();
        String oppAccNo = iFileInfo.getOppAccNo();
        JSONObject jsonObject = new JSONObject();
        // Values are placed under key positions 0 to 5 of the shared match-rule key array. The
        // order is account, opposite account, date, amount, cdFlag, receipt number.
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], accNo);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], oppAccNo);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], trandDateStr);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], amount);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], cdFlag);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], receiptNo);
        return jsonObject.toJSONString();
    }
}
