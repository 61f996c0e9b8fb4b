/*
 * Carries one feedback submission, which ApiClient.submitFeedback turns into JSON with Gson, using
 * the field names as keys, and posts to /feedbacks with the device-and-time query parameters.
 * Every field is public and may be left null, and Gson skips null fields by default, so unset
 * values are simply absent from the JSON.
 */
package com.tencent.aisee.network.request;

import java.io.Serializable;
import java.util.List;

public class FeedbackRequestBody implements Serializable {
    /**
     * 反馈的描述
     */
    public String message;
    /**
     * 分类的levelId
     */
    public String levelId;
    /**
     * 发生反馈的时间
     */
    public String occurrenceTime;
    /**
     * 反馈的分区ID
     */
    public String partId;
	
	/**
	* 自定义字段
	*/
    public String custom;

	/**
	* 反馈类型
	*/
	public String fbType;
    
    /**
    * 图片
    */
    public List<String> img;

    public String getCustom() {
        return custom;
    }

    public String getFbType() {
        return fbType;
    }

    public List<String> getImg() {
        return img;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getMessage() {
        return message;
    }

    public String getOccurrenceTime() {
        return occurrenceTime;
    }

    public String getPartId() {
        return partId;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setFbType(String fbType) {
        this.fbType = fbType;
    }

    /**
     * The list is stored as given, so later changes to the caller's list show up in the serialized
     * body.
     */
    public void setImg(List<String> img) {
        this.img = img;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        this.occurrenceTime = occurrenceTime;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    @Override
    public String toString() {
        // The request body is built by Gson, not from this string, so changing the format here
        // does not change what is sent.
        return "FeedbackRequestBody{" +
                "message='" + message + '\'' +
                ", levelId='" + levelId + '\'' +
                ", occurrenceTime='" + occurrenceTime + '\'' +
                ", partId='" + partId + '\'' +
                ", fbType='" + fbType + '\'' +
                ", custom='" + custom + '\'' +
                ", img=" + img +
                '}';
    }
}
