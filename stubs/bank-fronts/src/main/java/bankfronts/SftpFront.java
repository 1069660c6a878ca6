package bankfronts;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/** Stand-in for a bank's SFTP server, over Apache MINA SSHD: the receipt folder, with the user and password of the settings. */
public class SftpFront implements Front {
    private SshServer server;

    @Override
    public void start(int port, ReceiptFolder folder, Properties settings) throws IOException {
        server = SshServer.setUpDefaultServer();
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) ->
                settings.getProperty("sftp.user").equals(user) && settings.getProperty("sftp.password").equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(folder.root()));
        server.start();
    }

    @Override
    public void stop() {
        try {
            server.stop(true);
        } catch (IOException ignored) {
        }
    }
}
