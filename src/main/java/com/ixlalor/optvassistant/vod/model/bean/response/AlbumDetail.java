/*
 * Plain holder for the details of one album, with a getter and a setter for each field and no
 * logic. Nothing is checked or given a default, so unset strings, lists and beans stay null and
 * unset ints stay 0. Three fields, esipodes, rec and simlar, share the Search.DataSectionBean
 * type, and the nested ActorBean carries one more of that type for each actor. Getters return the
 * stored references, not copies.
 */
package com.ixlalor.optvassistant.vod.model.bean.response;

import java.util.List;

public class AlbumDetail {
    /**
     * May be null when never set, so callers must check before iterating it.
     */
    private List<ActorBean> actors;
    private String category;
    private String cpContentId;
    private String description;
    /**
     * An int, so an absent value reads as 0 rather than null and cannot be told apart from a real
     * 0.
     */
    private int duration;
    private Search.DataSectionBean esipodes;
    private String genres;
    /**
     * Kept as a String, unlike ActorBean.id, which is an int.
     */
    private String id;
    /**
     * Stored as an int rather than a boolean, and the code here gives its values no meaning.
     */
    private int isFav;
    private String name;
    private String poster;
    /**
     * Also an int, which reads as 0 when unset.
     */
    private int rate;
    private Search.DataSectionBean rec;
    private String releaseDate;
    private String shortDescription;
    private Search.DataSectionBean simlar;
    private String siteCode;

    /**
     * Returns the same list object that was set, so changes made through it affect this instance.
     */
    public List<ActorBean> getActors() {
        return actors;
    }

    public String getCategory() {
        return category;
    }

    public String getCpContentId() {
        return cpContentId;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public Search.DataSectionBean getEsipodes() {
        return esipodes;
    }

    public String getGenres() {
        return genres;
    }

    public String getId() {
        return id;
    }

    public int getIsFav() {
        return isFav;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public int getRate() {
        return rate;
    }

    public Search.DataSectionBean getRec() {
        return rec;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public Search.DataSectionBean getSimlar() {
        return simlar;
    }

    public String getSiteCode() {
        return siteCode;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setActors(List<ActorBean> actors) {
        this.actors = actors;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCpContentId(String cpContentId) {
        this.cpContentId = cpContentId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEsipodes(Search.DataSectionBean esipodes) {
        this.esipodes = esipodes;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRec(Search.DataSectionBean rec) {
        this.rec = rec;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setSimlar(Search.DataSectionBean simlar) {
        this.simlar = simlar;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    /**
     * One actor entry in actors, holding an int id, a name, a poster string and its own
     * Search.DataSectionBean. Like the outer class, it has no logic.
     */
    public static class ActorBean {
        /**
         * Same type as the outer class's esipodes, rec and simlar fields.
         */
        private Search.DataSectionBean dataSection;
        private int id;
        private String staffName;
        private String staffPoster;

        public Search.DataSectionBean getDataSection() {
            return dataSection;
        }

        public int getId() {
            return id;
        }

        public String getStaffName() {
            return staffName;
        }

        public String getStaffPoster() {
            return staffPoster;
        }

        public void setDataSection(Search.DataSectionBean dataSection) {
            this.dataSection = dataSection;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public void setStaffPoster(String staffPoster) {
            this.staffPoster = staffPoster;
        }
    }
}
