/*
 * A role builder that writes each setter straight into a map of server form fields. The map is
 * read back whole by toParams.
 */
package com.dornebex.bean;

import java.util.HashMap;

/**
 * A game role as the SDK server records it.
 */
public class GameRoleBean {
    /**
     * Keys are the server's field names. An unset field is left out, not sent empty, and setting
     * one twice keeps the last value.
     */
    private final HashMap<String, String> params = new HashMap<String, String>();

    public void setType(String type) {
        params.put("type", type);
    }

    public void setRoleid(String roleid) {
        params.put("roleid", roleid);
    }

    public void setRolename(String rolename) {
        params.put("rolename", rolename);
    }

    public void setLevel(String level) {
        params.put("level", level);
    }

    public void setServer_id(String server_id) {
        params.put("server_id", server_id);
    }

    public void setServer_name(String server_name) {
        params.put("server_name", server_name);
    }

    public void setHasGold(String hasGold) {
        params.put("hasGold", hasGold);
    }

    public void setVip(String vip) {
        params.put("vip", vip);
    }

    public void setRoleCreateTime(String roleCreateTime) {
        params.put("roleCreateTime", roleCreateTime);
    }

    public void setSword(String sword) {
        params.put("sword", sword);
    }

    public void setExt(String ext) {
        params.put("ext", ext);
    }

    /**
     * null when setRoleid was never called. openShop reads it together with getServer_id.
     */
    public String getRoleid() {
        return params.get("roleid");
    }

    public String getServer_id() {
        return params.get("server_id");
    }

    /** Every field set so far, as the server's form parameters. */
    public HashMap<String, String> toParams() {
        // A copy, so SDKEntry merging it and later setter calls don't affect each other.
        return new HashMap<String, String>(params);
    }
}
