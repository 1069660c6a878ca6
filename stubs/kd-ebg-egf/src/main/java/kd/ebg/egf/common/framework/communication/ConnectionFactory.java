package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * Stand-in for EBG's connection factory. {@link #getInstanceAutoInit()} takes the address of the current bank
 * login: parameters ip, exchangePort, exchangeProtocol (TCP, HTTP or HTTPS) and timeout (seconds, or the running
 * parameter timeout in milliseconds). Sign connections use signPort (unless a port is set) and signProtocol.
 */
public class ConnectionFactory {
    private String ip;
    private String port;
    private String signPort;
    private String protocol;
    private String uri = "";
    private int timeoutMillis = 60000;
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    public static ConnectionFactory getInstanceAutoInit() {
        ConnectionFactory factory = new ConnectionFactory();
        factory.ip = RequestContextUtils.getBankParameterValue("ip");
        factory.port = RequestContextUtils.getBankParameterValue("exchangePort");
        factory.protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        factory.signPort = RequestContextUtils.getBankParameterValue("signPort");
        String timeout = RequestContextUtils.getBankParameterValue("timeout");
        if (timeout != null && !timeout.trim().isEmpty()) {
            factory.timeoutMillis = Integer.parseInt(timeout.trim()) * 1000;
        }
        Map<String, String> running = EBContext.getContext().getRunningParams();
        if (running != null && running.get("timeout") != null) {
            factory.timeoutMillis = Integer.parseInt(running.get("timeout"));
        }
        return factory;
    }

    public IConnection createExchangeConnection() {
        return create(protocol, port);
    }

    public IConnection createSignConnection() {
        String signProtocol = RequestContextUtils.getBankParameterValue("signProtocol");
        return create(signProtocol == null || signProtocol.isEmpty() ? protocol : signProtocol,
                signPort == null || signPort.isEmpty() ? port : signPort);
    }

    private IConnection create(String protocolName, String portValue) {
        String p = protocolName == null ? "TCP" : protocolName.trim().toUpperCase();
        int portNumber = Integer.parseInt(portValue.trim());
        if (p.startsWith("HTTP")) {
            String path = uri == null ? "" : uri;
            if (!path.isEmpty() && !path.startsWith("/")) {
                path = "/" + path;
            }
            String url = p.toLowerCase() + "://" + ip + ":" + portNumber + path;
            return "HTTPS".equals(p) ? new SSLConnection(url, httpHeaders, timeoutMillis) : new HttpConnection(url, httpHeaders, timeoutMillis);
        }
        return new TcpConnection(ip, portNumber, timeoutMillis);
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
        this.signPort = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String key, String value) {
        httpHeaders.put(key, value);
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }
}
