/*
 * Holds one bind state. bind starts false and description starts null, so a fresh item reads as
 * not bound and has no text.
 */
package com.zalnetia.weile.entity.user;

import java.io.Serializable;

/**
 * 一项绑定：是否已绑定，以及显示的说明（如绑定的号码或昵称）。
 */
public class UserBindItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean bind;
    private String description;

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
