/* Stand-in for the app's backend (WeiLeService): its link to the chat server (an XMPP server such as
 * prosody, reached with Smack 3). It gives every member a chat account on the server (in-band
 * registration) with a password it keeps, hands the account out as the IM token the Rong client
 * stand-in reads ("xmpp://USER:PASSWORD@HOST:PORT/DOMAIN"), and pushes system messages (friend
 * requests and their answers) to members from its own account: the message JSON encrypted with
 * the receiver's key (AES with the MD5 of the member id), as the app's MessageDispatcher reads it.
 * Until setServer is called there is no chat server: tokens then name the default chat address,
 * where the client finds none, and pushes are dropped. */
package stub.backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChatLink {

    /** The backend's own account on the chat server, the sender of system messages. */
    public static final String SYSTEM_USER = "weile_system";

    private String host;
    private int port;
    private String domain;
    private final Map<String, String> passwords = new LinkedHashMap<String, String>();
    private XMPPConnection systemConnection;

    /** Points the link at a chat server, e.g. ("127.0.0.1", 5222, "weile"). */
    public synchronized void setServer(String host, int port, String domain) {
        this.host = host;
        this.port = port;
        this.domain = domain;
        passwords.clear();
        closeSystemConnection();
    }

    public synchronized boolean hasServer() {
        return host != null;
    }

    public synchronized String domain() {
        return domain;
    }

    /** The member's chat password, registering the account on the server the first time. */
    public synchronized String account(String memberId) throws ApiException {
        String password = passwords.get(memberId);
        if (password != null) {
            return password;
        }
        if (host == null) {
            throw new ApiException(Codes.SERVER_ERROR, "聊天服务器未配置");
        }
        password = Crypto.randomToken(16);
        register(memberId, password);
        passwords.put(memberId, password);
        return password;
    }

    /** The IM token of the member: the chat account and where the server is. */
    public synchronized String token(String memberId) throws ApiException {
        if (host == null) {
            return "xmpp://" + memberId + ":" + Crypto.randomToken(16) + "@127.0.0.1:5222/localhost";
        }
        String password = account(memberId);
        return "xmpp://" + memberId + ":" + password + "@" + host + ":" + port + "/" + domain;
    }

    private ConnectionConfiguration config() {
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(true);
        config.setCompressionEnabled(false);
        config.setReconnectionAllowed(false);
        config.setRosterLoadedAtLogin(false);
        return config;
    }

    private void register(String user, String password) throws ApiException {
        XMPPConnection conn = new XMPPConnection(config());
        try {
            conn.connect();
            conn.getAccountManager().createAccount(user, password);
        } catch (XMPPException e) {
            throw new ApiException(Codes.SERVER_ERROR, "聊天账号创建失败: " + e.getMessage());
        } finally {
            conn.disconnect();
        }
    }

    private XMPPConnection systemConnection() throws ApiException {
        if (systemConnection != null && systemConnection.isConnected() && systemConnection.isAuthenticated()) {
            return systemConnection;
        }
        closeSystemConnection();
        String password = account(SYSTEM_USER);
        XMPPConnection conn = new XMPPConnection(config());
        try {
            conn.connect();
            conn.login(SYSTEM_USER, password, "backend");
        } catch (XMPPException e) {
            conn.disconnect();
            throw new ApiException(Codes.SERVER_ERROR, "聊天服务器连接失败: " + e.getMessage());
        }
        systemConnection = conn;
        return conn;
    }

    private void closeSystemConnection() {
        if (systemConnection != null) {
            try {
                systemConnection.disconnect();
            } catch (Exception ignored) {
            }
            systemConnection = null;
        }
    }

    /**
     * Sends a system message to the member: the JSON encrypted with the member's key. The server
     * keeps it while the member is offline. Does nothing without a chat server.
     */
    public synchronized void push(String memberId, Map<String, Object> json) {
        if (host == null) {
            return;
        }
        try {
            account(memberId);
            XMPPConnection conn = systemConnection();
            Message message = new Message(memberId + "@" + domain, Message.Type.chat);
            message.setBody(Crypto.encrypt(Crypto.md5(memberId), Json.write(json)));
            message.setProperty("rongType", "SYSTEM");
            message.setProperty("targetId", SYSTEM_USER);
            conn.sendPacket(message);
        } catch (ApiException e) {
            System.out.println("[backend] chat push to " + memberId + " failed: " + e.getMessage());
        }
    }

    public synchronized void close() {
        closeSystemConnection();
    }
}
