/*
 * Plain serializable bean for one configuration entry. FinalDb persists its fields as same-named
 * columns, and screens pass the whole object between them, as the tests do with the "app_bean"
 * intent extra. Accessors use camel-case names while several fields keep underscored names, and
 * some fields have only a setter or no accessor at all.
 */
package com.norvania.bstong.bean;

import java.io.Serializable;

/**
 * One entry of res/raw/config.xml, stored by FinalDb with a column per field of the same name.
 */
public class Column implements Serializable {
    private int id;
    private String name;
    private int type;
    /**
     * The download tests replace url with a local server address and derive the saved file's name
     * from its hashCode.
     */
    private String url;
    private String icon;
    private String pinyin;
    private String size;
    private String details;
    /**
     * Renaming any field changes the column FinalDb stores it under, so rows saved under the old
     * name would no longer load into it. The accessor names are separate from the field names and
     * can change without this effect.
     */
    private String parents_id;
    private String is_sub;
    private String package_name;
    private String folder_id;
    private String rate;
    private int sid;
    private String abbr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setParentsId(String parentsId) {
        this.parents_id = parentsId;
    }

    public void setIsSub(String isSub) {
        this.is_sub = isSub;
    }

    public String getPackageName() {
        return package_name;
    }

    public void setPackageName(String packageName) {
        this.package_name = packageName;
    }

    public String getFolderId() {
        return folder_id;
    }

    public void setFolderId(String folderId) {
        this.folder_id = folderId;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }
}
