/*
 * Opens, uses and closes SFTP channels through JSch to fetch bank receipt files. getSftp reads the
 * bank's FTP settings for the given login id, or for the context's login id. It checks the host,
 * port and user name, then hands them to connect. Connection failures are mapped to localized
 * messages and rethrown as ConnectionException. The returned channel is passed explicitly to the
 * listing, size and download methods, which keep no channel of their own, and should finally go to
 * close, which also disconnects its session.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ConnectionException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

public class SFTPUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SFTPUtils.class);

    /**
     * Lazily created shared instance; the class holds no per-connection state, so one instance can
     * serve every caller.
     */
    private static SFTPUtils instance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized SFTPUtils getInstance() {
        if (instance == null) {
            instance = new SFTPUtils();
        }
        return instance;
    }

    private SFTPUtils() {
    }

    /**
     * 判断channel是否断开
     */
    public boolean isAbort(ChannelSftp channel) {
        return !isWorking(channel);
    }

    /**
     * 判断channel是否处于连接可用状态
     */
    public boolean isWorking(ChannelSftp channel) {
        // A channel counts as usable only when it is non-null, connected and not closed; a null
        // channel yields false rather than an exception.
        if (channel != null && channel.isConnected() && !channel.isClosed()) {
            return true;
        } else {
            return false;
        }
    }


    public ChannelSftp getSftp(String loginId) {
        return getSftpByLoginId(loginId);
    }

    /**
     * Uses the bank login id from the current EBContext; when that id is empty, the configuration
     * without a login id is loaded instead.
     */
    public ChannelSftp getSftp() {
        return getSftpByLoginId(EBContext.getContext().getBankLoginID());
    }

    /**
     * Every failure is caught and rethrown as ConnectionException, including the validation
     * ReceiptExceptions thrown inside the try; callers therefore see a single exception type.
     */
    private ChannelSftp getSftpByLoginId(String bankLoginId) {
        ChannelSftp sftp = null;
        try {
            BankFtpProperties ftpProperties;
            if (EBGStringUtils.isEmpty(bankLoginId)) {
                ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class);
            } else {
                ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
            }
            if (EBGStringUtils.isEmpty(ftpProperties.getBankFtpIP())) {
                throw new ReceiptException(RetryErrorEnum.BANK_FTP_IP_IS_EMPTY.getMsg());
            }
            // A port of 0 is treated as not configured.
            if (ftpProperties.getBankFtpPort() == 0) {
                throw new ReceiptException(RetryErrorEnum.BANK_FTP_PORT_IS_EMPTY.getMsg());
            }
            if (EBGStringUtils.isEmpty(ftpProperties.getUserName())) {
                throw new ReceiptException(RetryErrorEnum.FTP_USER_NAME_IS_EMPTY.getMsg());
            }
            sftp = connect(ftpProperties.getBankFtpIP(), ftpProperties.getBankFtpPort(), ftpProperties.getUserName(),
                    ftpProperties.getPassword(), ftpProperties.getCertPath());
            logger.info("建立SFTP连接成功。");
        } catch (Exception e) {
            String msg = ResManager.loadKDString("SFTP服务异常：", "SFTPUtils_0", "ebg-receipt-common",
                    new Object[0]);
            // The lower-cased text decides the message: "auth fail" points to the account or
            // password, "connection refused" points to the IP or port, and anything else is
            // appended to the generic prefix.
            if (e.getMessage().toLowerCase().contains("auth fail")) {
                msg = ResManager.loadKDString("建立SFTP连接发生异常：登录验证失败，请检查配置的SFTP的账号和密码是否正确。",
                        "SFTPUtils_1", "ebg-receipt-common", new Object[0]);
            } else if (e.getMessage().toLowerCase().contains("connection refused")) {
                msg = ResManager.loadKDString("建立SFTP连接发生异常：登录验证失败，请检查配置SFTP的IP和端口是否正确。", "SFTPUtils_2",
                        "ebg-receipt-common", new Object[0]);
            } else {
                msg += e.getMessage();
            }
            logger.info(msg, e);
            throw new ConnectionException(msg, e.getCause());
        }
        return sftp;
    }


    /**
     * 创建sftp连接
     */
    public ChannelSftp connect(String host, int port, String username, String ftpPassword, String ftpCertPath) throws Exception {
        ChannelSftp sftp = null;
        Channel channel = null;
        Session session = null;
        try {
            JSch jsch = new JSch();
            logger.info("准备建立FTP连接。");
            if (!EBGStringUtils.isEmpty(ftpCertPath)) {
                jsch.addIdentity(ftpCertPath);
            }
            session = jsch.getSession(username, host, port);
            // Socket timeout of 180000 ms, which is three minutes; the channel connect below uses
            // the same limit.
            session.setTimeout(180000);
            Properties config = new Properties();
            config.setProperty("StrictHostKeyChecking", "no");
            session.setConfig(config);
            if (!EBGStringUtils.isEmpty(ftpPassword)) {
                session.setPassword(ftpPassword);
            }
            session.connect();
            channel = session.openChannel("sftp");
            channel.connect(180000);
            // The cast holds because a channel opened with type "sftp" is a ChannelSftp.
            sftp = (ChannelSftp) channel;
            logger.info("Connected to " + host + ".");
        } catch (Exception e) {
            logger.error("SFTP服务异常:建立FTP连接出错。", e);
            throw e;
        }
        return sftp;
    }

    /**
     * 关闭SFTP连接
     */
    public void close(ChannelSftp sftp) {
        // Only a working channel is torn down, session first and then channel; any exception is
        // logged and swallowed, so close never throws.
        try {
            if (isWorking(sftp)) {
                clear(sftp.getSession());
                sftp.disconnect();
            }
            logger.info("关闭sftp连接成功");
        } catch (Exception e) {
            logger.error("sftp.disconnect()-关闭SFTP连接出错", e);
        }
    }

    /**
     * 下载单个文件
     *
     * @param directory    下载目录
     * @param downloadFile 下载的文件
     * @param saveFile     存在本地的路径
     */
    public boolean downloadSingleFile(String directory, String downloadFile, String saveFile, ChannelSftp sftp) {
        try {
            if (!EBGStringUtils.isEmpty(directory)) {
                logger.info("切换到ftp目录：" + directory);
                sftp.cd(directory);
            }
            File file = FileCommonUtils.getFileByPath(saveFile);
            if (!file.exists()) {
                file.mkdirs();
            }
            sftp.get(downloadFile, saveFile);
            logger.info("下载文件" + downloadFile + "到" + saveFile + "成功");
        } catch (SftpException e) {
            logger.error("下载文件" + downloadFile + "失败：", e);
            throw new ReceiptException(String.format(ResManager.loadKDString("SFTP服务异常:%s", "SFTPUtils_4",
                    "ebg-receipt-common", new Object[0]), e.getMessage()), e);
        }
        return true;
    }

    /**
     * @param directory 目录
     */
    public Vector listFiles(String directory, ChannelSftp sftp) throws SftpException {
        // Returns JSch's raw Vector of ChannelSftp.LsEntry items, and SftpException propagates to
        // the caller.
        return sftp.ls(directory);
    }

    /**
     * 列出目录下的文件
     */
    public Vector listFile(String directory, String fileName, ChannelSftp sftp) {
        // A non-empty directory without a trailing slash is joined to the name, e.g. "in" and
        // "a.zip" become "in/a.zip".
        if (!EBGStringUtils.isEmpty(directory) && !directory.endsWith("/")) {
            fileName = directory + "/" + fileName;
        }
        logger.info("SFTP遍历文件目录：{}", fileName);
        try {
            return sftp.ls(fileName);
        } catch (Exception ex) {
            throw new ReceiptException(ResManager.loadKDString("SFTP服务异常:", "SFTPUtils_3",
                    "ebg-receipt-common", new Object[0]), ex);
        }
    }

    /*
     * 判断是否为文件目录
     */
    public boolean isDirExist(String directory, ChannelSftp sftp) {
        // Any lstat failure, such as a missing path, yields false; lstat does not follow symbolic
        // links, so a link to a directory reports false.
        boolean isDirExistFlag = false;
        try {
            SftpATTRS sftpATTRS = sftp.lstat(directory);
            return sftpATTRS.isDir();
        } catch (Exception e) {
            return isDirExistFlag;
        }
    }

    public long getFileSize(String fileName, ChannelSftp sftp) throws SftpException {
        // An empty directory makes listFile use fileName exactly as given.
        return getFileSize("", fileName, sftp);
    }

    /**
     * Takes the size of the first entry that listFile returns, and an empty listing gives 0.
     * Listing errors arrive as ReceiptException from listFile rather than as SftpException.
     */
    public long getFileSize(String directory, String fileName, ChannelSftp sftp) throws SftpException {
        long size = 0;
        Vector files = listFile(directory, fileName, sftp);
        if (files.size() != 0) {
            ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) files.get(0);
            size = file.getAttrs().getSize();
        }
        return size;
    }

    /**
     * Only a connected session is disconnected; a null or already-disconnected session is ignored.
     */
    private void clear(Session session) {
        if (session == null) {
            return;
        }
        if (!session.isConnected()) {
            return;
        }
        session.disconnect();
    }

}
