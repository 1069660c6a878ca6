package kd.ebg.receipt.banks.bsz.dc.constants;

/**      
 * <p>Description: 苏州银行直联版目前支持查询电子回单         * </p>
 *    
 */
public interface BSZConstants {
	   /**
        * 版本号       
        * 开发者
        * 交易成功      
        * 文件名分隔符  
        * 查明细为空      
        */	
	String BANK_VERSION = "BSZ_DC";
	String DEVEPLOER = "kingdee";
	String HSUCCESS = "000000";
    String FILE_SPLIT_CHAR = "_";
    /**
     * Header RET_CODE for an empty detail result. DetailPage treats it as the last page instead of
     * an error.
     */
    String HDETAILNULL = "HDQP2001";
}
