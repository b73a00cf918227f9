/*
 * An order builder that writes each setter straight into a map of server form fields. SDKEntry.pay
 * sends this map with its common fields.
 */
package com.dornebex.bean;

import java.util.HashMap;

/**
 * An order: every field set here goes to the SDK server with the payment request.
 */
public class PayInfo {
    /**
     * Keys are the server's field names. Unset fields are omitted, and a repeated setter keeps the
     * last value.
     */
    private final HashMap<String, String> params = new HashMap<String, String>();

    /**
     * pay merges this map after SDKEntry's own uid, so a uid set here replaces SDKSettings.uid in
     * the request.
     */
    public void setUid(String uid) {
        params.put("uid", uid);
    }

    public void setRole_id(String role_id) {
        params.put("role_id", role_id);
    }

    public void setRole_name(String role_name) {
        params.put("role_name", role_name);
    }

    public void setRole_level(String role_level) {
        params.put("role_level", role_level);
    }

    public void setServer_id(String server_id) {
        params.put("server_id", server_id);
    }

    public void setServer_name(String server_name) {
        params.put("server_name", server_name);
    }

    public void setGame_no(String game_no) {
        params.put("game_no", game_no);
    }

    public void setPay_money(String pay_money) {
        params.put("pay_money", pay_money);
    }

    public void setOrder_desc(String order_desc) {
        params.put("order_desc", order_desc);
    }

    public void setOrder_name(String order_name) {
        params.put("order_name", order_name);
    }

    public void setProduct_name(String product_name) {
        params.put("product_name", product_name);
    }

    public void setExt(String ext) {
        params.put("ext", ext);
    }

    /** Every field set so far, as the server's form parameters. */
    public HashMap<String, String> toParams() {
        // A copy, so the caller can keep changing this PayInfo without altering a request already
        // built.
        return new HashMap<String, String>(params);
    }
}
