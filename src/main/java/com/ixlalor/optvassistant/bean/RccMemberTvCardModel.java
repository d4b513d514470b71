/*
 * Plain data holder for one membership card: artwork, title and summary text, member level and
 * status, expiry data, price texts and an error flag. It has no logic. The public constants define
 * expiry-state values 1 to 3 and member-type values 1 and 2. The member types are declared as
 * floats, the same type as the level and memberStatus fields.
 */
package com.ixlalor.optvassistant.bean;

public class RccMemberTvCardModel {


    /**
     * Expiry-state values, declared as int; expireStatus holds them as a boxed Integer.
     */
    public final static int RCC_NOMAL_STATE = 1;
    public final static int RCC_NEAR_EXPIRY = 2;
    public final static int RCC_EXPIRED = 3;

    /**
     * Member-type values, declared as float to match level and memberStatus.
     */
    public final static float RCC_NOMAL_MEMBER = 1;
    public final static float RCC_PAID_MEMBER = 2;


    private float level;
    private float memberStatus;
    private String bgImage;
    private String avatarIcon;
    private String title;
    private String summary;
    private String benefitPage;
    private String numberText;
    /**
     * Stored as a long beside the separate string field expireChar; nothing here converts between
     * the two.
     */
    private long expire;
    private String expireChar;
    /**
     * Boxed Integer, so it is null until set. Unboxing it into an int comparison while it is null
     * throws NullPointerException.
     */
    private Integer expireStatus;
    /**
     * Prices are kept as display strings rather than numbers, so no arithmetic is done on them
     * here.
     */
    private String oriPriceText;
    private String salePriceText;
    private String priceUnitText;
    /**
     * Defaults to false, so a card built without setting this field reads as having no error.
     */
    private boolean error;


    public String getAvatarIcon() {
        return avatarIcon;
    }

    public void setAvatarIcon(String avatarIcon) {
        this.avatarIcon = avatarIcon;
    }

    public String getBenefitPage() {
        return benefitPage;
    }

    public void setBenefitPage(String benefitPage) {
        this.benefitPage = benefitPage;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getExpireChar() {
        return expireChar;
    }

    public void setExpireChar(String expireChar) {
        this.expireChar = expireChar;
    }

    public Integer getExpireStatus() {
        return expireStatus;
    }

    public void setExpireStatus(Integer expireStatus) {
        this.expireStatus = expireStatus;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public float getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(float memberStatus) {
        this.memberStatus = memberStatus;
    }

    public String getNumberText() {
        return numberText;
    }

    public void setNumberText(String numberText) {
        this.numberText = numberText;
    }

    public String getOriPriceText() {
        return oriPriceText;
    }

    public void setOriPriceText(String oriPriceText) {
        this.oriPriceText = oriPriceText;
    }

    public String getPriceUnitText() {
        return priceUnitText;
    }

    public void setPriceUnitText(String priceUnitText) {
        this.priceUnitText = priceUnitText;
    }

    public String getSalePriceText() {
        return salePriceText;
    }

    public void setSalePriceText(String salePriceText) {
        this.salePriceText = salePriceText;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }



}
