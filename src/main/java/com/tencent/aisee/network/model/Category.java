/*
 * Plain Serializable holder for one entry of the list that ApiService.getLevels returns inside
 * HttpResult. It carries ids, name, description, tips and a linked FAQ string as public fields
 * with getters and setters, and Gson fills it from the response JSON by field name.
 */
package com.tencent.aisee.network.model;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {
    public String associatedFaqs;
    /**
     * Children and parent are plain strings rather than nested Category objects, and nothing in
     * this class resolves them.
     */
    public List<String> children;
    /**
     * Stays false when the JSON lacks the field, since Gson leaves an unset boolean at its Java
     * default.
     */
    public boolean leaf;
    public String levelDesc;
    public String levelId;
    public String levelName;
    public String parent;
    public String tips;

    public String getAssociatedFaqs() {
        return associatedFaqs;
    }

    public List<String> getChildren() {
        return children;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getParent() {
        return parent;
    }

    public String getTips() {
        return tips;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setAssociatedFaqs(String associatedFaqs) {
        this.associatedFaqs = associatedFaqs;
    }

    public void setChildren(List<String> children) {
        this.children = children;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
