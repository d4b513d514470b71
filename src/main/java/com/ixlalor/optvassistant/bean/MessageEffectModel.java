/*
 * Holds one selectable effect entry: a template id, int ids for its text and images, and two
 * flags, checked and selected. The constructor fills everything except selected, which starts
 * false until setSelected is called.
 */
package com.ixlalor.optvassistant.bean;

public class MessageEffectModel {
    private int templateId;

    private boolean checked;
    private int txtId;
    private int imgId;
    private int smallImgIconId;
    private int selectImgIconId;
    /**
     * Independent of checked; neither setter changes the other flag.
     */
    private boolean selected;


    /**
     * The parameter order is templateId, checked, then the text, image, small icon and select icon
     * ids; swapping int arguments still compiles but mixes up the ids.
     */
    public MessageEffectModel(int templateId,boolean checked,int txt,int img,int smallIcon,int selectImgIcon){
        this.templateId = templateId;
        this.checked = checked;
        txtId = txt;
        imgId = img;
        smallImgIconId = smallIcon;
        selectImgIconId = selectImgIcon;
    }

    public int getImgId() {
        return imgId;
    }

    public int getSelectImgIconId() {
        return selectImgIconId;
    }

    public int getSmallImgIconId() {
        return smallImgIconId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public int getTxtId() {
        return txtId;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setSelectImgIconId(int selectImgIconId) {
        this.selectImgIconId = selectImgIconId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSmallImgIconId(int smallImgIconId) {
        this.smallImgIconId = smallImgIconId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setTxtId(int txtId) {
        this.txtId = txtId;
    }
}
