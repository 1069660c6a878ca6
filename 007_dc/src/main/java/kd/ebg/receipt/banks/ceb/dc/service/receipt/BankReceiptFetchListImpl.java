/*
 * For a processing task, builds the list of receipt files to download for one account and
 * transaction date and returns it as a success response. The configured receipt file type picks
 * the path. With "PDF", pages of receipt info are queried one by one, and each row gets its own
 * name query whose result becomes the file link. The file name is built from the account, the
 * date, the flow number and the amount. With any other type, a single file appointment request
 * yields one zip link named after a generated sequence number.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.ceb.dc.service.CebDCCommConfig;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.BankReceiptInfoQueryImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.BankReceiptNameQueryImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankReceiptFileAppointmentImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.pdf.ResponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

// 获取银行回单
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements
        IBankReceiptHandle {
    /**
     * Static and shared by every instance, since it only writes log lines.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    /**
     * Filled by init at the start of each doBiz call, so it is never read before a Spring lookup
     * has run.
     */
    public DownloadListDetailService downloadListDetailService;

    /**
     * The request is not read; the only effect is fetching the service bean from the Spring
     * context.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Only non-null requests whose task status is present and equal to the PROCESSING id are
        // handled; a missing status gives false rather than an exception.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        } else if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);

        String bankLoginId = request.getBankLoginId();
        LocalDate transDate = request.getTransDate();
        // Eight-digit year-month-day text, used only inside the PDF file names built below.
        String localDate = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String accNo = request.getAccNo();
        //获取银行后台接收回单报文类型配置
        CebDCCommConfig config =
                EBConfigBuilder.getInstance().buildConfig(CebDCCommConfig.class,
                        bankLoginId);
        // Exact, case-sensitive match: any other value, even lowercase "pdf", takes the
        // appointment path, and a null file type throws a NullPointerException here.
        boolean isPdf = config.getReceiptFileType().equals("PDF");
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        if(isPdf){
            DownloadListDetail detail = null;
            // Page number sent to the info query and to the parser; it starts at 1 and goes up by
            // one after each page.
            int searchCount = 1;
            boolean hasNextPage = false;
            // Maps each flow number to the number of repeats seen so far, across all pages of this
            // run, so suffixes keep counting across page breaks.
            Map<String,Integer> countMap = Maps.newHashMapWithExpectedSize(16);
            //循环获取回执文件信息
            do {
                List<Map<String, String>> mapList = new ArrayList<>(16);
                Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
                paramsMap.put("searchCount", searchCount);
                BankReceiptRequest receiptRequest =
                        BankReceiptRequest.builder().paramsMap(paramsMap).accNo(accNo).transDate(transDate).build();
                //获取银行回单信息
                IBankReceipt iBankReceipt = new BankReceiptInfoQueryImpl();
                BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(receiptRequest);
                String detailResponse = (String) receiptResponseEB.getData();
                // The parser appends the rows of this page to mapList and returns whether another
                // page must be fetched, which drives the do-while condition.
                hasNextPage = ResponseParser.detailParser(detailResponse, mapList, searchCount);
                Map<String, String> map = null;
                for (int i = 0; i < mapList.size(); i++) {
                    map = mapList.get(i);
                    // Each row is expected to carry BillNumber, FlowNumber and Amount; a missing
                    // key becomes the text null in the file name.
                    String billNumber = map.get("BillNumber");
                    //根据billNumber、accNo和transDate来获取银行回单名称
                    Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
                    paramMap.put("billNumber", billNumber);
                    BankReceiptRequest bankReceiptRequest =
                            BankReceiptRequest.builder().paramsMap(paramMap).accNo(accNo).transDate(transDate).build();
                    IBankReceipt bankReceiptNameQuery = new BankReceiptNameQueryImpl();
                    // The name query parses the bank's reply, so this is already a file name
                    // string, stored as the download link.
                    String filename = (String) ((BankReceiptResponseEB) bankReceiptNameQuery.doBiz(bankReceiptRequest)).getData();
                    // Default name, for example account A1, flow F9 and amount 10.00 give
                    // A1_<date>_F9_10.00.pdf.
                    String newFileName = accNo + "_" + localDate + "_" + map.get("FlowNumber") + "_" + map.get("Amount") + ".pdf";
                    String flowNumber = map.get("FlowNumber");
                    // 同一流水号重复出现时，文件名追加序号
                    if (countMap.containsKey(flowNumber)){
                        Integer recount = countMap.get(flowNumber);
                        recount++;
                        StringBuilder newFileBuilder = new StringBuilder();
                        newFileBuilder.append(accNo).append("_").append(localDate).append("_")
                                .append(map.get("FlowNumber")).append("_").append(map.get("Amount")).append("_")
                                .append(String.format("%04d",recount)).append(".pdf");
                        countMap.put(flowNumber,recount);
                        newFileName = newFileBuilder.toString();
                    } else {
                        countMap.put(flowNumber,0);
                    }
                    // One download entry per row, in the order the bank returned them.
                    detail = new DownloadListDetail();
                    detail.setFileLink(filename);
                    detail.setFileName(newFileName);
                    detailList.add(detail);

                    // Pauses five seconds after every row, so a page of n rows takes at least 5n
                    // seconds; an interrupt is logged and the loop goes on.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        logger.error("光大银行回单查询休眠异常",e);
                    }
                }
                searchCount++;
            } while (hasNextPage);
        } else {
            //文件预约下载
            IBankReceipt bankReceiptFileAppointment = new BankReceiptFileAppointmentImpl();
            // Sequence number of customer number, formatted date and a 16-character generated
            // sequence; it is both the request key and the base of the zip name.
            String cifNo = config.getCifNo();
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            String transDateStr = LocalDateUtil.formatDate(transDate);
            String seqNo = cifNo + transDateStr + Sequence.gen16Sequence();
            paramMap.put("seqNo",seqNo);
            BankReceiptRequest bankReceiptRequest =
                    BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramMap).build();
            //设置全局属性，通过上下文传递参数
            Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
            runningParams.put("transDateStr", transDateStr);
            EBContext.getContext().setRunningParams(runningParams);

            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) bankReceiptFileAppointment.doBiz(bankReceiptRequest);
            String response = (String) receiptResponseEB.getData();

            // The appointment path always yields exactly one entry: the raw response as link and
            // seqNo_ofd.zip as name.
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileLink(response);
            detail.setFileName(seqNo + "_ofd.zip");
            detailList.add(detail);
        }
        // In PDF mode, pages with no rows give an empty list that is still returned as a success.
        return BankReceiptHandleResponseEB.success(detailList);
    }

    public boolean isBreak() {
        return true;
    }

    public String getDeveloper() {
        return null;
    }

    /**
     * Fixed key that identifies this handler.
     */
    public String getBizCode() {
        return "CEB_DC_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("获取光大银行回单文件列表","BankReceiptFetchListImpl_0", "ebg-receipt-banks-ceb-dc", new Object[0]);
    }

}
