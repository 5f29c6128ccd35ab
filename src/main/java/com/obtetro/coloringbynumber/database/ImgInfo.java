/*
 * Holds one colouring template as plain fields with getters and setters. Its only logic is the
 * fixed grid item type and the finished flag derived from isPainted. The fields are
 * package-private, so besides the setters only code in this package, or Gson through reflection,
 * can write them. Fields with no setter, such as the URLs, the audio entries and the tag, keep
 * whatever the JSON or the stored row gave them. The painting state lives in isPainted and
 * paintProgress together, and the signature must change along with the saved paint file.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One template (a row of the img_info table). The shipped list in assets/templates.json is read
 * into this class by Gson, so the JSON keys are the field names. isPainted is 0 (untouched),
 * 1 (in progress) or 2 (finished).
 */
public class ImgInfo implements MultiItemEntity {
    /**
     * Boxed Long, so it stays null when the JSON entry has no id.
     */
    Long id;
    String name;
    String category;
    String contentUrl;
    String thumbnailUrl;
    String okUrl;
    String finishPicUrl;
    int saleType;
    int isSubscriptionUsed;
    /**
     * getIsFinished compares this with 2; any other value, 0 and 1 included, counts as not
     * finished.
     */
    int isPainted;
    float paintProgress;
    /**
     * Starts as an empty string rather than null; a JSON entry or setSignature replaces it.
     */
    String signature = "";
    int isNew;
    String tag;
    String enterLocation;
    int toolGiftCount;
    String audio1;
    String audio2;
    String audios;
    String audioDomain;
    String title;
    String sub_title;
    String shape;
    boolean isShare;
    String activeTime;
    String month;
    int bonusId;
    boolean isHide;
    String updateTime;

    /**
     * The template grid registers only item type 9.
     */
    @Override
    public int getItemType() {
        // A constant, so every ImgInfo gets the same layout whatever its saleType or category.
        return 9;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOkUrl() {
        return okUrl;
    }

    public String getFinishPicUrl() {
        return finishPicUrl;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public int getIsSubscriptionUsed() {
        return isSubscriptionUsed;
    }

    public void setIsSubscriptionUsed(int isSubscriptionUsed) {
        this.isSubscriptionUsed = isSubscriptionUsed;
    }

    public int getIsPainted() {
        return isPainted;
    }

    public void setIsPainted(int isPainted) {
        this.isPainted = isPainted;
    }

    /**
     * 1 when the template is finished (isPainted 2), as UserWork.getIsFinished().
     */
    public int getIsFinished() {
        // For example isPainted 1 gives 0 and isPainted 2 gives 1, so a template in progress reads
        // as unfinished, on the same 0/1 scale UserWork keeps.
        return isPainted == 2 ? 1 : 0;
    }

    public float getPaintProgress() {
        return paintProgress;
    }

    public void setPaintProgress(float paintProgress) {
        this.paintProgress = paintProgress;
    }

    /**
     * Glide cache key of the thumbnail; change it whenever the saved paint file changes.
     */
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getTag() {
        return tag;
    }

    public String getEnterLocation() {
        return enterLocation;
    }

    public void setEnterLocation(String enterLocation) {
        this.enterLocation = enterLocation;
    }

    public void setToolGiftCount(int toolGiftCount) {
        this.toolGiftCount = toolGiftCount;
    }

    public String getAudio1() {
        return audio1;
    }

    public String getAudio2() {
        return audio2;
    }

    public String getAudios() {
        return audios;
    }

    public String getAudioDomain() {
        return audioDomain;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getShape() {
        return shape;
    }

    public boolean getIsShare() {
        return isShare;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public String getMonth() {
        return month;
    }

    public int getBonusId() {
        return bonusId;
    }

    public boolean getIsHide() {
        return isHide;
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
