/*
 * Holds the three tool counts of app_info row 1.
 */
package com.obtetro.coloringbynumber.database;

/**
 * The user's tool stock (the single row of the app_info table). GreenDaoUtils.queryAppInfoBean()
 * hands out one kept instance; GreenDaoUtils.updateAppInfoBean() stores it.
 */
public class AppInfoBean {
    /**
     * The fields are package-private so that GreenDaoUtils can fill them straight from the cursor.
     * The setters change only the kept object until updateAppInfoBean writes it back.
     */
    int editHintCount;
    int toolWandCount;
    int toolBrushCount;

    public int getEditHintCount() {
        return editHintCount;
    }

    public void setEditHintCount(int editHintCount) {
        this.editHintCount = editHintCount;
    }

    public int getToolWandCount() {
        return toolWandCount;
    }

    public void setToolWandCount(int toolWandCount) {
        this.toolWandCount = toolWandCount;
    }

    public int getToolBrushCount() {
        return toolBrushCount;
    }

    public void setToolBrushCount(int toolBrushCount) {
        this.toolBrushCount = toolBrushCount;
    }
}
