package kd.ebg.egf.common.framework.bank.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

/**
 * Stand-in for EBG's base of a bank message exchange: the connection to the bank login's front machine
 * (configured by {@link #configFactory}), sending and receiving text in its charset, paging state, and a minimum
 * interval between calls ({@link #getBankInterval()}, milliseconds).
 */
public abstract class AbstractBankXmlImpl {
    public static final String PROCESS_PACK = "pack";
    public static final String PROCESS_CONNECTION = "connection";
    public static final String PROCESS_CONNECTED = "connected";
    public static final String PROCESS_PARSE = "parse";
    public static final String LOGIN_PROCESS_PACK = "login_pack";
    public static final String LOGIN_PROCESS_CONNECTION = "login_connection";
    public static final String LOGIN_PROCESS_CONNECTED = "login_connected";
    public static final String LOGIN_PROCESS_PARSE = "login_parse";
    public static final String SIGN_PROCESS_PACK = "sign_pack";
    public static final String SIGN_PROCESS_CONNECTION = "sign_connection";
    public static final String SIGN_PROCESS_CONNECTED = "sign_connected";
    public static final String SIGN_PROCESS_PARSE = "sign_parse";

    private long lastCall;
    private String currentPage = "1";
    private boolean lastPage;

    public long getBankInterval() {
        return 0;
    }

    public long getInterval() {
        return getBankInterval();
    }

    /** Whether the bank's minimum interval has passed since the last call; it then counts as called. */
    public synchronized boolean canDoIt() {
        long now = System.currentTimeMillis();
        if (now - lastCall < getInterval()) {
            return false;
        }
        lastCall = now;
        return true;
    }

    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        return factory;
    }

    public void configFactory(ConnectionFactory factory) {
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createExchangeConnection();
    }

    public void openConnection(IConnection connection) {
        try {
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("open connection to " + connection.getUrl() + " failed: " + e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream(IConnection connection) {
        try {
            return connection.getOutputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public InputStream getInputStream(IConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("read from " + connection.getUrl() + " failed: " + e.getMessage(), e);
        }
    }

    public void send(OutputStream outputStream, String request) {
        IOUtils.sendFully(outputStream, request);
    }

    public String recv(InputStream inputStream) {
        return IOUtils.readFully(inputStream);
    }

    public void closeInputStreamQuietly(InputStream inputStream) {
        IOUtils.closeInputStreamQuietly(inputStream);
    }

    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = String.valueOf(currentPage);
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
