/*
 * Maps the type string of a request to the task that handles it. "create" and "today_create" both
 * give a CreateTask, and "download" and "today_download" both give a DownLoadTask. The three
 * reconciliation types use classes from the reconciliation package, two of which share simple
 * names with the receipt tasks. That is why those two are written with fully qualified names. The
 * request is passed to the task's constructor unchanged, so the task can tell the daily types
 * apart by reading the request's type.
 */
package kd.ebg.receipt.business.receipt.framework;

import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.impl.task.CreateTask;
import kd.ebg.receipt.business.receipt.impl.task.DownLoadTask;
import kd.ebg.receipt.business.receipt.impl.task.IntegrityTask;
import kd.ebg.receipt.business.receipt.impl.task.MatchTask;
import kd.ebg.receipt.business.receipt.impl.task.ReceiptUploadTask;
import kd.ebg.receipt.business.receipt.impl.task.reconciliation.ReconciliationUploadTask;

public class TaskFactory {

    public static TaskActuator getTask(ReceiptHandlerRequest request) {
        TaskActuator taskActuator = null;
        // A switch on a String throws NullPointerException when getType returns null. It matches
        // the exact, case-sensitive text.
        switch (request.getType()) {
            case "create":
                taskActuator = new CreateTask(request);
                break;
            case "today_create":
                taskActuator = new CreateTask(request);
                break;
            case "download":
                taskActuator = new DownLoadTask(request);
                break;
            case "today_download":
                taskActuator = new DownLoadTask(request);
                break;
            case "integrity":
                taskActuator = new IntegrityTask(request);
                break;
            case "match":
                taskActuator = new MatchTask(request);
                break;
            case "upload":
                taskActuator = new ReceiptUploadTask(request);
                break;
            case "create_reconciliation":
                // Fully qualified because the imported CreateTask is the receipt one, not this
                // reconciliation class.
                taskActuator = new kd.ebg.receipt.business.receipt.impl.task.reconciliation.CreateTask(request);
                break;
            case "download_reconciliation":
                taskActuator = new kd.ebg.receipt.business.receipt.impl.task.reconciliation.DownLoadTask(request);
                break;
            case "upload_reconciliation":
                taskActuator = new ReconciliationUploadTask(request);
                break;
        }

        // Null when the type matches no case, and callers get no exception for it.
        return taskActuator;
    }
}
