/*
 * Writes single alert message records to "aqap_alert_message" from values the caller supplies;
 * nothing in this class reads them back.
 */
package kd.ebg.receipt.common.model.repository.monitor;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

@Component
public class AlertMessageRepository {

    private String ENTITY_NAME = "aqap_alert_message";

    /**
     * Each call builds a fresh object, so repeated calls with identical arguments produce separate
     * rows. No argument is checked, and nulls are stored as given.
     */
    public void save(String messageSource, String alertType, String messageObj, Date messageTime, String messageContent, String messageStatus) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        dataEntity.set("message_source", messageSource);
        dataEntity.set("alert_type", alertType);
        dataEntity.set("message_obj", messageObj);
        dataEntity.set("message_time", messageTime);
        dataEntity.set("message_content", messageContent);
        dataEntity.set("message_status", messageStatus);
        SaveServiceHelper.save(dataEntity.getDataEntityType(), new DynamicObject[]{dataEntity});
    }

}
