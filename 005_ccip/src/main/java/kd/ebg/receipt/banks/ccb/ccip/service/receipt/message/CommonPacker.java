/*
 * Builds the XML pieces of a bank request: the Transaction_Header, the request entity, the
 * FILE_LIST_PACK file list, and a front-proxy envelope string for uploads. The header and entity
 * builders read the bank login ID from EBContext and load CCBCCIPCommConfig for operator,
 * customer, group and account values, so a context must be set when they run. Shorter overloads
 * fill fixed defaults and delegate to the full forms. The element builders return a new root
 * element for the caller to place; only packFileRequest serializes to text.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt.message;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPCommConfig;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.message.biz.FileInfoNode;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class CommonPacker {

    /**
     * pageSize, nextPage and traceID are copied unchanged into REC_IN_PAGE, PAGE_JUMP and
     * STS_TRACE_ID; the operator ID and primary account number come from the login's config.
     */
    public Element packCommonHeader(String sysTXCode, String sequence, String traceID, String pageSize, String nextPage) throws Exception {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CCBCCIPCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId);


        Element root = new Element("Transaction_Header");

        JDomExtUtils.addChildCDData(root, "SYS_TX_CODE", sysTXCode);
        // A fixed literal, not computed from the size of the message being built.
        JDomExtUtils.addChildCDData(root, "SYS_REQ_LEN", "1021");
        // Nine digits of hour, minute, second and millisecond, e.g. 093015123 for 09:30:15.123.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hhmmssSSS");
        JDomExtUtils.addChildCDData(root, "SYS_REQ_TIME", dateFormat.format(new Date()));
        JDomExtUtils.addChildCDData(root, "SYS_TX_VRSN", "01");

        Date date = new Date();
        JDomExtUtils.addChildCDData(root, "TXN_DT", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomExtUtils.addChildCDData(root, "TXN_TM", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));

                String opNo =  config.getCusopr();
        JDomExtUtils.addChildCDData(root, "TXN_STFF_ID", opNo);
        JDomExtUtils.addChildCDData(root, "MULTI_TENANCY_ID", "CN000");
        JDomExtUtils.addChildCDData(root, "LNG_ID", "zh-cn");
        JDomExtUtils.addChildCDData(root, "REC_IN_PAGE", pageSize);
        JDomExtUtils.addChildCDData(root, "PAGE_JUMP", nextPage);
        JDomExtUtils.addChildCDData(root, "STS_TRACE_ID", traceID);

        // The same configured primary account number that packComEntity writes into Prim_AR_No.
        String coustomerNo = config.getPrimarno();
        JDomExtUtils.addChildCDData(root, "CHNL_CUST_NO", coustomerNo);
        JDomExtUtils.addChildCDData(root, "IttParty_Jrnl_No", sequence);

        String ip = "";
        JDomExtUtils.addChildCDData(root, "Txn_Itt_IP_Adr", ip);
        return root;
    }

    /**
     * 默认每页100条、第1页的公共报文头
     */
    public Element packCommonHeader(String sysTXCode, String sequence) throws Exception {
        // Goes through packAutoCommonHeader, which in turn passes an empty trace ID to the
        // five-argument form.
        return packAutoCommonHeader(sysTXCode, sequence, "100", "1");
    }

    /**
     * 指定分页参数、无追踪号的公共报文头
     */
    public Element packAutoCommonHeader(String sysTXCode, String sequence, String pageSize, String nextPage) throws Exception {
        // An empty traceID means STS_TRACE_ID is present but blank.
        return packCommonHeader(sysTXCode, sequence, "", pageSize, nextPage);
    }

    /**
     * Both node fields get fifteen zeros and the function code is "01"; fileName goes into
     * Rqs_Upload_File_Nm.
     */
    public Element packComEntity(String proCode, String fileName, String sequence) throws Exception {
        return packComEntity(proCode, "000000000000000", "000000000000000", fileName, sequence, "01");
    }

    public Element packComEntity(String proCode, String sequence) throws Exception {
        // Same defaults as the overload above, with an empty upload file name.
        return packComEntity(proCode, "000000000000000", "000000000000000", "", sequence, "01");
    }

    /**
     * IttParty_Bsn_Dt is today as yyyyMMdd. Group, customer, primary account and the two CCstTr
     * IDs come from the login's config, and sequence and functionCode fill WF_BIZ_ID and
     * WF_MNPLT_TP.
     */
    public Element packComEntity(String proCode, String schlNo, String fwctlNodeID, String fileName, String sequence, String functionCode) throws Exception {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        CCBCCIPCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId);

        Element root = new Element("request");
        JDomExtUtils.addChildCDData(root, "ASPD_ECD", proCode);
        JDomExtUtils.addChildCDData(root, "SChl_No", schlNo);
        JDomExtUtils.addChildCDData(root, "FwCtl_Node_ID", fwctlNodeID);
        JDomExtUtils.addChildCDData(root, "IttParty_Bsn_Dt", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        String grpid = config.getGrpid();
        JDomExtUtils.addChildCDData(root, "Grp_ID", grpid);
        String cstid = config.getCstid();
        JDomExtUtils.addChildCDData(root, "Cst_ID", cstid);
        String primarno = config.getPrimarno();
        JDomExtUtils.addChildCDData(root, "Prim_AR_No", primarno);
        // These two arrangement IDs and WF_FCN_ID are always sent empty.
        JDomExtUtils.addChildCDData(root, "Root_Node_PdAr_ID", "");
        JDomExtUtils.addChildCDData(root, "PdAr_ID", "");
        JDomExtUtils.addChildCDData(root, "SvM24Hr_Ind", "0");
        JDomExtUtils.addChildCDData(root, "Tmzon_ECD", "08");
        JDomExtUtils.addChildCDData(root, "Rqs_Upload_File_Nm", fileName);
        JDomExtUtils.addChildCDData(root, "Cmpt_Ent_ID", "0000CN000");
        JDomExtUtils.addChildCDData(root, "WF_BIZ_ID", sequence);
        JDomExtUtils.addChildCDData(root, "WF_MNPLT_TP", functionCode);
        JDomExtUtils.addChildCDData(root, "WF_FCN_ID", "");
        String ccsttrid = config.getCcsttrid();
        JDomExtUtils.addChildCDData(root, "CCstTr_ID", ccsttrid);
        String ccstrndid = config.getCcsttrnddid();
        JDomExtUtils.addChildCDData(root, "CCstTrNdID", ccstrndid);
        return root;
    }

    /**
     * Wraps content in a frontProxyRequst document with a freshly generated sequence and the given
     * type, and returns it as UTF-8 text. It reads no config.
     */
    public String packFileRequest(String type, String fileName, String content) throws Exception {
        Element root = new Element("frontProxyRequst");
        Element heaser = JDomExtUtils.addChild(root, "header");

        // The tag name sequnce matches RequestUtil.getDownloadFileRequestStr; renaming it in only
        // one place would make the two request kinds differ.
        JDomExtUtils.addChildCDData(heaser, "sequnce", Sequence.genSequence() + "");
        JDomExtUtils.addChildCDData(heaser, "type", type);

        Element body = JDomExtUtils.addChild(root, "body");
        JDomExtUtils.addChildCDData(body, "bankFile", content);
        JDomExtUtils.addChildCDData(body, "fileName", fileName);

        return JDomExtUtils.doc2StrUTF8(new Document(root));
    }

    public Element packFileEntity(List<FileInfoNode> fileInfoNodes) throws Exception {
        Element fileListPack = new Element("FILE_LIST_PACK");
        // FILE_NUM is the list size as text, so an empty list gives "0" and no FILE_INFO children.
        // CommonParser.getRespFilesInfos checks the same count on replies.
        JDomExtUtils.addChildCDData(fileListPack, "FILE_NUM", fileInfoNodes.size() + "");
        for (FileInfoNode info : fileInfoNodes) {
            Element fileInfo = JDomExtUtils.addChild(fileListPack, "FILE_INFO");
            JDomExtUtils.addChildCDData(fileInfo, "FILE_NAME", info.getFileName());
            JDomExtUtils.addChildCDData(fileInfo, "Msg_Smy", info.getMd5());
        }
        return fileListPack;
    }

    /**
     * Single-file form, giving the same shape the list form gives for a one-item list.
     */
    public Element packFileEntity(FileInfoNode fileInfoNodes) throws Exception {
        Element fileListPack = new Element("FILE_LIST_PACK");
        JDomExtUtils.addChildCDData(fileListPack, "FILE_NUM", "1");
        Element fileInfo = JDomExtUtils.addChild(fileListPack, "FILE_INFO");
        JDomExtUtils.addChildCDData(fileInfo, "FILE_NAME", fileInfoNodes.getFileName());
        JDomExtUtils.addChildCDData(fileInfo, "Msg_Smy", fileInfoNodes.getMd5());
        return fileListPack;
    }

    public String packUploadFrontMsg(String bankMsg, FileInfoNode node) throws Exception {
        // Packs the node's file name and content as an "upload" front-proxy request.
        return packFileRequest("upload", node.getFileName(), node.getFileContent());

    }
}
