package com.selretec.avis.model;

import java.util.HashMap;

/**
 * A link of a campaign: type 1 holds WEB_URL, type 2 EMAIL_SUBJECT, EMAIL_TO and EMAIL_TEXT.
 */
public class CampaignLink extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Id and type are fields, not map entries, so HashMap's equals and hashCode ignore them.
     */
    private String id;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
