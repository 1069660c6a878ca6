/*
 * Mutable holder of expiry and lock-wait values for the caches. As a Spring component, one
 * instance can be injected wherever it is needed. The defaults below can be replaced through the
 * setters. The units are not fixed here; they depend on the code that reads these values.
 */
package kd.ebg.receipt.common.cache;

import org.springframework.stereotype.Component;

@Component
public class CacheProperties {
    /**
     * Evaluates to 1201, one more than 20 * 60.
     */
    private long authExpire = 20 * 60 + 1;
    private long detailExpire=30;
    /**
     * 10 * 60 * 3 evaluates to 1800.
     */
    private long detailPagingExpire=10*60*3;
    /**
     * 10 * 60 * 6 evaluates to 3600, twice the paging value.
     */
    private long detailSyncPeriodExpire=10*60*6;
    /**
     * 30 * 3 evaluates to 90.
     */
    private long detailWaittingLock=30*3;
    private long publicKeyExpire=5;
    private long bankCurrencyExpire=10;
    private long isoCurrencyExpire=10;
    public long getAuthExpire() {
        return authExpire;
    }

    /**
     * None of the setters check their argument, so zero or negative values are stored as given.
     */
    public void setAuthExpire(long authExpire) {
        this.authExpire = authExpire;
    }

    public long getDetailExpire() {
        return detailExpire;
    }

    public void setDetailExpire(long detailExpire) {
        this.detailExpire = detailExpire;
    }

    public long getDetailPagingExpire() {
        return detailPagingExpire;
    }

    public void setDetailPagingExpire(long detailPagingExpire) {
        this.detailPagingExpire = detailPagingExpire;
    }

    public long getDetailSyncPeriodExpire() {
        return detailSyncPeriodExpire;
    }

    public void setDetailSyncPeriodExpire(long detailSyncPeriodExpire) {
        this.detailSyncPeriodExpire = detailSyncPeriodExpire;
    }

    public long getDetailWaittingLock() {
        return detailWaittingLock;
    }

    public void setDetailWaittingLock(long detailWaittingLock) {
        this.detailWaittingLock = detailWaittingLock;
    }

    public long getPublicKeyExpire() {
        return publicKeyExpire;
    }

    public void setPublicKeyExpire(long publicKeyExpire) {
        this.publicKeyExpire = publicKeyExpire;
    }

    public long getBankCurrencyExpire() {
        return bankCurrencyExpire;
    }

    public void setBankCurrencyExpire(long bankCurrencyExpire) {
        this.bankCurrencyExpire = bankCurrencyExpire;
    }

    public long getIsoCurrencyExpire() {
        return isoCurrencyExpire;
    }

    public void setIsoCurrencyExpire(long isoCurrencyExpire) {
        this.isoCurrencyExpire = isoCurrencyExpire;
    }
}
