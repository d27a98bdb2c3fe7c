package com.dalritra.library.http;

/**
 * 下载文件: loadUrl is fetched and saved at savePath.
 */
public class DownloadDataModel extends DataModel {
    public String savePath;

    public DownloadDataModel(DataDelegate dataDelegate, String loadUrl, String savePath) {
        super(dataDelegate);
        this.url = loadUrl;
        this.savePath = savePath;
    }
}
