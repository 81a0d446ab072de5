/*
 * Mutable record for one cloud entry whose public fields are set directly, with only the
 * modification date parsed from text.
 */
package com.welvavex.buildings.sketchup.cloudimporter;

import com.welvavex.buildings.sketchup.common.AppEnums;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CloudFile {

    public Date modifiedDate;

    public String id;

    public String name;

    public String fileUrl;

    public boolean isCancel = false;
    public boolean isFile;
    public boolean isSkp;

    public CloudConstants.FileType fileType;

    public Object metaDataTag;

    public AppEnums.ModelStatus status;

    public AppEnums.CloudType serverType;

    public String baseUrl;

    public Integer size;

    public Integer downloadedBytes;

    /**
     * Expects an English day name, day, month abbreviation, year and 24-hour time. Null input or a
     * parse failure leaves modifiedDate unchanged, and the time is read in the default zone.
     */
    public void setModifiedDate(String date) {
        if (date != null) {
            SimpleDateFormat simpledateFormat = new SimpleDateFormat(
                    "E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            try {
                modifiedDate = simpledateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

}
