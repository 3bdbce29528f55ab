/*
 * Loads airline id-to-name pairs from a CSV asset into a LinkedHashMap, which keeps the file's
 * line order. The package name's suffix picks the file. On any read error it logs the error and
 * returns the pairs read so far.
 */
package com.selretec.avis.model;

import android.util.Log;

import com.selretec.avis.activity.AvisApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

/**
 * Class for reading the frequent flyer program data from the csv file from the assets folder.
 */
public class FrequentFlyerProgram {
    private final static String TAG = "AvisBranch.FrequentFlyerProgram";

    public static LinkedHashMap<String,String> readDataFromCSV() {
        LinkedHashMap<String, String> airlines = new LinkedHashMap<>();
        try {
            BufferedReader br;
            InputStreamReader is = new InputStreamReader(AvisApplication.getAppContext().getAssets().open(getFileName()));
            br = new BufferedReader(is, 8192);
            String reader;
            // Each line is split at every comma and quotes are stripped, so "\"AB\",\"Name\"" maps
            // AB to Name. Lines with fewer than two fields are skipped, and a repeated id
            // overwrites the value but keeps its first position.
            while ((reader = br.readLine()) != null) {
                String[] RowData = reader.split(",");
                if(RowData.length >= 2) {
                    String id = RowData[0].replace("\"", "");
                    String name = RowData[1].replace("\"", "");
                    airlines.put(id, name);
                }
            }
            br.close();
        } catch (Exception e) {
            Log.e(TAG, "readDataFromCSV", e);
        }
        return airlines;
    }

    private static String getFileName() {
        String packageName = AvisApplication.getAppContext().getPackageName();
        String fileName = "frequent_flyer.csv";
        // A ".au" or ".nz" package suffix selects its own file; any other name uses the default
        // file.
        if(packageName.endsWith(".au")) {
            fileName = "frequent_flyer_au.csv";
        }
        if(packageName.endsWith(".nz")) {
            fileName = "frequent_flyer_nz.csv";
        }
        return fileName;
    }

}
