/*
 * Thin Spring service that records connection-monitoring entries per bank version and bank login,
 * and lists them. Each call is passed unchanged to the monitor repository.
 */
package kd.ebg.receipt.common.framework.services.monitor;

import java.util.List;

import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.model.repository.monitor.ReceiptConnectMonitorRepository;

import org.springframework.stereotype.Service;

@Service
public class ReceiptConnectMonitorService {

    private ReceiptConnectMonitorRepository receiptConnectMonitorRepository;

    /**
     * Spring supplies the repository through constructor injection, so the bean cannot be built
     * without one.
     */
    public ReceiptConnectMonitorService(ReceiptConnectMonitorRepository receiptConnectMonitorRepository) {
        this.receiptConnectMonitorRepository = receiptConnectMonitorRepository;
    }

    public void insertMonitorRecordByBankVersionAndBankLogin(String bankVersion, String bankLogin) {
        receiptConnectMonitorRepository.insertMonitorRecordByBankVersionAndBankLogin(bankVersion, bankLogin);
    }

    public List<ReceiptConnectMonitorInfo> selectAll() {
        return receiptConnectMonitorRepository.selectAll();
    }
}
