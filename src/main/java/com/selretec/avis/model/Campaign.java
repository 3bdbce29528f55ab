package com.selretec.avis.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selretec.avis.activity.AvisApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds campaign data, cached as a serialized file.
 */
public class Campaign implements Serializable {
    private static final long serialVersionUID = 1690198477769698342L;
    private final static String TAG = "Avis.Campaign";
    private static final String FILE_NAME = "campaign";

    // singleton
    private static Campaign singleton = null;

    // status flag
    private boolean active;

    // start date of campaign
    private Date start;
    // end date of campaign
    private Date end;
    // last update date of campaign
    private Date lastUpdate;
    // campaign name
    private String name;
    // place of campaign in dialog
    private int place;

    // html text of the campaign that will be shown in dialog
    private String html;
    // urls for specific substitution strings
    private HashMap<String, CampaignLink> urls = new HashMap<>();
    // campaign logo as byte array
    private byte[] img;

    /* Constructors */
    private Campaign() {
        super();
    }

    /* Methods */
    /**
     * Get singleton instance.
     * @return the singleton instance.
     */
    public static Campaign getInstance() {
        // The first call builds the instance from the cache file, or an empty one when the file is
        // missing or unreadable; this check is not synchronized, so two threads calling at once
        // may each run load.
        if(singleton == null) {
            load();
        }
        return singleton;
    }

    /**
     * Checks campaign status flag and cache file.
     * @return true when active and saved in cache. Otherwise false.
     */
    public boolean isActive() {
        // The flag alone is not enough: once the cache file is gone the campaign is reported and
        // kept inactive, even if the flag was true before.
        try {
            File campaignFile = new File(AvisApplication.getAppContext().getCacheDir(), FILE_NAME);
            if(!campaignFile.exists()) {
                active = false;
            }
        } catch (Exception e) {
            Log.w(TAG, "isActive", e);
        }
        return active;
    }

    /**
     * Sets activity flag.
     * @param active true: active, false: inactive.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public HashMap<String, CampaignLink> getUrls() {
        return urls;
    }

    public CampaignLink put(String key, CampaignLink link) {
        return urls.put(key, link);
    }

    public Bitmap getImg() {
        // Throws a NullPointerException when no image was set, because img is only null-checked
        // nowhere here; setImg must be called before this.
        return BitmapFactory.decodeByteArray(img, 0, img.length);
    }

    public void setImg(byte[] buf) {
        img = buf;
    }

    private static void load() {
        // An empty instance is assigned first so getInstance never returns null, even when reading
        // or casting the file fails.
        singleton = new Campaign();
        try {
            File campaignFile = new File(AvisApplication.getAppContext().getCacheDir(), FILE_NAME);
            if(campaignFile.exists()) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(campaignFile));
                try {
                    singleton = (Campaign) ois.readObject();
                } finally {
                    ois.close();
                }
                Date now = new Date();
                // deactivate when 'now' is before 'start' or after 'end'
                if(now.compareTo(singleton.start) == -1 || now.compareTo(singleton.end) == 1) {
                    Log.w(TAG, "WARNING: Current date is not in specified campaign time range. Setting campaign to inactive!!");
                    singleton.active = false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadCampaign", e);
        }
    }

    /**
     * Persists instance as cache file.
     */
    public void persist() {
        try {
            File campaignFile = new File(AvisApplication.getAppContext().getCacheDir(), FILE_NAME);
            // Overwrites the whole cache file; the time range check in load runs again on the next
            // fresh load, not here.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(campaignFile));
            try {
                oos.writeObject(this);
                oos.flush();
            } finally {
                oos.close();
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "FileNotFoundException");
        } catch (Exception e) {
            Log.e(TAG, "persistCampaign", e);
        }
    }

    public static void remove() {
        try {
            File campaignFile = new File(AvisApplication.getAppContext().getCacheDir(), FILE_NAME);
            if (campaignFile.exists()) {
                // Only the file is deleted; the cached singleton in memory stays, but isActive
                // then reports false.
                campaignFile.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "remove", e);
        }
    }
}
