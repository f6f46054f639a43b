/*
 * Serializable record of one download: URL, save path, alias, progress and state.
 */
package com.norvania.bstong.bean;

import java.io.Serializable;

public class DownloadBean implements Serializable {
    public String downloadUrl;
    public String savePath;
    public String fileAlias;
    public int progress;
    public int state;
}
