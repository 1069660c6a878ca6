package bankfronts;

import java.io.IOException;
import java.util.Properties;

/** A bank-side stand-in that listens on a port and answers from the receipt folder. */
public interface Front {
    void start(int port, ReceiptFolder folder, Properties settings) throws IOException;

    void stop();
}
