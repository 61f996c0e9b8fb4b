/*
 * Holds one record of type, id, content, an image list and a list named levelPath as public fields
 * with matching getters and setters. It is Serializable, so an instance can be passed whole
 * wherever Java serialization is used.
 */
package com.tencent.aisee.network.model;

import java.io.Serializable;
import java.util.List;

public class CallbackData implements Serializable {
    public List<String> levelPath;
    public List<String> imgs;
    public String content;
    public String type;
    public String id;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public List<String> getLevelPath() {
        return levelPath;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setLevelPath(List<String> levelPath) {
        this.levelPath = levelPath;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Null fields and lists print as null, and lists print through their own toString, so an
        // image list of a.png and b.png shows as [a.png, b.png].
        return "CallbackData{" +
                "levelPath=" + levelPath +
                ", imgs=" + imgs +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
