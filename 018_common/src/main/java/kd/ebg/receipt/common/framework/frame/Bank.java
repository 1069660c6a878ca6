/*
 * Mutable description of a bank: short and full name, description, name keywords and the bank
 * versions that belong to it. The add methods append only values not already present. The list
 * setters replace the backing list, and the getters hand out the live list, so changes made either
 * way land on the same object. A shared UNKNOWN_BANK instance is built once in the static
 * initializer.
 */
package kd.ebg.receipt.common.framework.frame;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class Bank {

    /**
     * Single shared instance returned by getUnknownBank. Bank is mutable, so any setter or add
     * call on it changes it for every holder.
     */
    public static final Bank UNKNOWN_BANK;

    static {
        UNKNOWN_BANK = new Bank();
        UNKNOWN_BANK.setBankShortName("UNKNOWN");
        UNKNOWN_BANK.setBankName(ResManager.loadKDString("未知的银行","Bank_0","ebg-receipt-common"));
        UNKNOWN_BANK.setBankDescription(ResManager.loadKDString("未知的银行","Bank_0","ebg-receipt-common"));
    }

    /**
     * 银行简称
     */
    private String bankShortName;
    /**
     * 银行全称
     */
    private String bankName;

    /**
     * 银行名称关键字
     */
    private List<String> bankNameKeyWords = new ArrayList<>(16);

    /**
     * 银行描述
     */
    private String bankDescription;

    private List<BankVersion> bankVersions = new ArrayList<>(16);

    /**
     * The duplicate check uses List.contains, that is equals, so adding an equal version twice
     * keeps one entry, and each add scans the whole list.
     */
    public void addBankVersion(BankVersion bankVersion) {
        if (!bankVersions.contains(bankVersion)) {
            bankVersions.add(bankVersion);
        }
    }

    public void addBankNameKeyWord(String keyWord) {
        if (!bankNameKeyWords.contains(keyWord)) {
            bankNameKeyWords.add(keyWord);
        }
    }

    /**
     * Each keyword goes through the single-value overload, so duplicates inside the argument or
     * already stored are skipped.
     */
    public void addBankNameKeyWord(List<String> keyWord) {
        keyWord.forEach(key->addBankNameKeyWord(key));
    }

    public static Bank getUnknownBank() {
        return UNKNOWN_BANK;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public List<String> getBankNameKeyWords() {
        return bankNameKeyWords;
    }

    public void setBankNameKeyWords(List<String> bankNameKeyWords) {
        this.bankNameKeyWords = bankNameKeyWords;
    }

    public String getBankDescription() {
        return bankDescription;
    }

    public void setBankDescription(String bankDescription) {
        this.bankDescription = bankDescription;
    }

    public List<BankVersion> getBankVersions() {
        return bankVersions;
    }

    public void setBankVersions(List<BankVersion> bankVersions) {
        this.bankVersions = bankVersions;
    }
}
