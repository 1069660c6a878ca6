package kd.bos.url;

/** Stand-in for Cosmic's URL service: the domain URL comes from the host's setting kd.bos.domain.url. */
public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("kd.bos.domain.url", "http://cosmic.host:8080/ierp");
    }
}
