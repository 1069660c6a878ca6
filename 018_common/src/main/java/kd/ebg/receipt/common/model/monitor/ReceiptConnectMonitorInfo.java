/*
 * Mutable record of one receipt connection monitor entry. It holds the ip, port, user, cipher,
 * private cert path, receipt way, status, monitor status, monitor time and error message, plus an
 * id and create and modify times. Fields and accessors use snake_case names such as getError_msg,
 * so mapping code must use these exact names. Every field is stored as given with no checks. The
 * create and modify times have setters only.
 */
package kd.ebg.receipt.common.model.monitor;

import java.time.LocalDateTime;

public class ReceiptConnectMonitorInfo {
    private String cipher;
    private String error_msg;
    /**
     * A primitive long, so an entry whose id was never set reads 0, not null.
     */
    private long id;
    private String ip;
    /**
     * Both status and monitor_status are free strings, and no allowed values are enforced here.
     */
    private String monitor_status;
    private LocalDateTime monitor_time;
    /**
     * The port is held as a String, so a non-numeric value is stored without error.
     */
    private String port;
    private String private_cert_path;
    private String receipt_way;
    private String status;
    private String user;
    /**
     * The create and modify times can be set but have no getter here, so they cannot be read back
     * through this class.
     */
    private LocalDateTime createtime;
    private LocalDateTime modifytime;

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMonitor_status() {
        return monitor_status;
    }

    public void setMonitor_status(String monitor_status) {
        this.monitor_status = monitor_status;
    }

    public LocalDateTime getMonitor_time() {
        return monitor_time;
    }

    public void setMonitor_time(LocalDateTime monitor_time) {
        this.monitor_time = monitor_time;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPrivate_cert_path() {
        return private_cert_path;
    }

    public void setPrivate_cert_path(String private_cert_path) {
        this.private_cert_path = private_cert_path;
    }

    public String getReceipt_way() {
        return receipt_way;
    }

    public void setReceipt_way(String receipt_way) {
        this.receipt_way = receipt_way;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }
}
