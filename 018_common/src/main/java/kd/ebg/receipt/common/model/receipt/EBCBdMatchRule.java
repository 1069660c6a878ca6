/*
 * Mutable record of one match rule tied to a bank version. It holds an id, a name, a number and
 * the rule text, plus create and modify times. Every field is stored as given with no checks. The
 * two times have setters only, so they cannot be read back through this class.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDateTime;

public class EBCBdMatchRule {
    private String bankVersionId;
    /**
     * A primitive long, so a rule whose id was never set reads 0.
     */
    private long id;
    /**
     * The rule is kept as an opaque string, and nothing in this class parses or validates it.
     */
    private String matchRule;
    private String name;
    /**
     * The number is a String despite its name, so leading zeros or letters are kept as they are.
     */
    private String number;
    private LocalDateTime createtime;
    private LocalDateTime modifytime;

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(String matchRule) {
        this.matchRule = matchRule;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }
}
