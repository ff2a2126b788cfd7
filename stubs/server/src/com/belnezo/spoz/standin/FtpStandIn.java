/*
 * Stand-in for the app's backend server: the FTP service that UploadCSVFilesIntentService stores the
 * raw-data CSVs on (host R.string.api_hostname, port 21, user R.string.passUser / R.string.passWord,
 * directory /public_html/trainingRawData). Served by Apache FtpServer; the files land under the stand-in's
 * work directory, where set_spoz_rawdata_list looks them up and /public_html/trainingRawData/ serves them.
 */
package com.belnezo.spoz.standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class FtpStandIn {

    /** The app's R.string.passUser and R.string.passWord. */
    static final String USER = "spoz";
    static final String PASSWORD = "spoz";
    static final String RAW_DATA_DIR = "public_html/trainingRawData";

    private final FtpServer server;

    FtpStandIn(Path root, String host, int port) throws IOException, FtpException {
        Files.createDirectories(root.resolve(RAW_DATA_DIR));

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.toAbsolutePath().toString());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        userManager.save(user);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(port);

        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(userManager);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
    }

    void stop() {
        server.stop();
    }
}
