/*
 * A Spring component that injects the storage.rootPath property into storageRootPath when the bean
 * is created. The placeholder has no default after a colon, so the value must come from the
 * environment.
 */
package kd.ebg.receipt.common.framework.receipt.conf;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class StorageConfig {

    @Value("${storage.rootPath}")
    private String storageRootPath;

    public String getStorageRootPath() {
        return storageRootPath;
    }

    public void setStorageRootPath(String storageRootPath) {
        this.storageRootPath = storageRootPath;
    }

}
