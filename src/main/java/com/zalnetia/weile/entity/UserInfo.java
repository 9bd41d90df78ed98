/*
 * Builds a chat contact from a JID. fromJID keeps the full JID and takes the user name as the text
 * before the first '@': "name@host" gives "name". With no '@' the whole JID becomes the name, and
 * a null JID leaves both fields null.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 聊天对象：完整 JID（如 "name@host"）和其中 @ 之前的用户名。
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String jid;
    private String userName;

    public static UserInfo fromJID(String jid) {
        UserInfo info = new UserInfo();
        info.jid = jid;
        if (jid != null) {
            int at = jid.indexOf('@');
            info.userName = at >= 0 ? jid.substring(0, at) : jid;
        }
        return info;
    }

    public String getJid() {
        return jid;
    }

    public String getUserName() {
        return userName;
    }
}
