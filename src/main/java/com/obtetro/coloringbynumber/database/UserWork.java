/*
 * Holds the saved state of one started painting through plain getters and setters. imgInfoId links
 * it to an ImgInfo; SyncRemoteWorks matches local and server works by that id and copies
 * isFinished and paintProgress into the template. Fields without setters, finishPicUrl among them,
 * are filled only by Gson or by code in this package. thumbnailUrl and paintFill are public and
 * can be written from anywhere.
 */
package com.obtetro.coloringbynumber.database;

/**
 * A template the user has started painting (a row of the user_work table, one per imgInfoId).
 * isFinished is 1 once the picture is complete.
 */
public class UserWork {
    long imgInfoId;
    String svgFileName;
    /**
     * SyncRemoteWorks treats only the value 1 as finished; any other value counts as unfinished.
     */
    int isFinished;
    float paintProgress;
    String finishPicUrl;
    public String thumbnailUrl;
    String signature;
    /**
     * The filled regions of the painting screen ({@code <svg name>paint_fill}), carried by the
     * "save" report and written back by the Me tab's sync; not a column.
     */
    public String paintFill;

    public long getImgInfoId() {
        return imgInfoId;
    }

    public void setImgInfoId(long imgInfoId) {
        this.imgInfoId = imgInfoId;
    }

    public String getSvgFileName() {
        return svgFileName;
    }

    public void setSvgFileName(String svgFileName) {
        this.svgFileName = svgFileName;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public float getPaintProgress() {
        return paintProgress;
    }

    public void setPaintProgress(float paintProgress) {
        this.paintProgress = paintProgress;
    }

    public String getFinishPicUrl() {
        return finishPicUrl;
    }

    /**
     * Glide cache key of the work's picture; change it whenever the saved paint file changes.
     */
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
