/*
 * Models one displayable content entry: ids, poster images, title, template numbers, timing and
 * staff fields, plus an optional list of child entries of the same type, so entries form a tree.
 * Each entry can carry a JumpBean. The JumpBean nests a ParamBean, which holds deep link, playlist
 * url, video id, layout type and an AppBean, and a TargetBean, which holds an action string. All
 * types are mutable holders with paired getters and setters and no checks. The site-code constants
 * at the top are not read by any code in this class.
 */
package com.ixlalor.tv.call.api.bean;

import java.util.List;

public class DisplayItem {
    /**
     * These are String constants, so compare them with equals rather than ==, because a string
     * built at run time is generally a different object from these literals.
     */
    public static final String PRIMEVIDEO_SITECODE = "primevideo";//亚马逊视频
    public static final String EROS_SITECODE = "eros";
    public static final String VOOT_SITECODE = "voot";
    public static final String ZEE5_SITECODE = "zee5";
    public static final String SONYLIV_SITECODE = "sonyliv";
    public static final String MXPLAYER_SITECODE = "mxplayer";
    public static final String HUNGAMA_SITECODE = "hungama";
    public static final String SUNNXT_SITECODE = "sunnxt";
    public static final String YUPPTV_SITECODE = "yupptv";
    public static final String SHEMAROOME_SITECODE = "shemaroome";
    public static final String DOCUBAY_SITECODE = "docubay";
    public static final String JIO_SITECODE = "jio";
    public static final String FLICKSTREE_SITECODE = "flickstree";
    public static final String ALT_SITECODE = "altbalaji";
    public static final String EPICON_SITECODE = "epicon";


    /**
     * Groups a ParamBean and a TargetBean. Either stays null unless set, so a caller walking
     * getParam().getApp() must check each step for null.
     */
    public static class JumpBean {

        private ParamBean param;
        private TargetBean target;

        public ParamBean getParam() {
            return param;
        }

        public TargetBean getTarget() {
            return target;
        }

        public void setParam(ParamBean param) {
            this.param = param;
        }

        public void setTarget(TargetBean target) {
            this.target = target;
        }

        /**
         * The field isNew is exposed as isNew() and setNew(boolean), so bean-style tools see a
         * property named new while the field is named isNew. The type int has no constants defined
         * here.
         */
        public static class AppBean {

            private String  resolution;
            private int     type;
            private boolean isNew;

            public String getResolution() {
                return resolution;
            }

            public int getType() {
                return type;
            }

            public boolean isNew() {
                return isNew;
            }

            public void setNew(boolean aNew) {
                isNew = aNew;
            }

            public void setResolution(String resolution) {
                this.resolution = resolution;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * Holds the jump parameters. layoutType is a plain int with no constants here, and the two
         * booleans default to false. setPlaylist and setFromHomeScreenRecommendations drop the is
         * prefix of their fields, the same accessor pattern as AppBean.isNew.
         */
        public static class ParamBean {

            private AppBean app;
            private int     layoutType;
            private String  deepLink;
            private boolean isPlaylist;
            private boolean isFromHomeScreenRecommendations;
            private String  playlistUrl;
            private String  videoId;

            public AppBean getApp() {
                return app;
            }

            public String getDeepLink() {
                return deepLink;
            }

            public int getLayoutType() {
                return layoutType;
            }

            public String getPlaylistUrl() {
                return playlistUrl;
            }

            public String getVideoId() {
                return videoId;
            }

            public boolean isFromHomeScreenRecommendations() {
                return isFromHomeScreenRecommendations;
            }

            public boolean isPlaylist() {
                return isPlaylist;
            }

            public void setApp(AppBean app) {
                this.app = app;
            }

            public void setDeepLink(String deepLink) {
                this.deepLink = deepLink;
            }

            public void setFromHomeScreenRecommendations(boolean fromHomeScreenRecommendations) {
                isFromHomeScreenRecommendations = fromHomeScreenRecommendations;
            }

            public void setLayoutType(int layoutType) {
                this.layoutType = layoutType;
            }

            public void setPlaylist(boolean playlist) {
                isPlaylist = playlist;
            }

            public void setPlaylistUrl(String playlistUrl) {
                this.playlistUrl = playlistUrl;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }
        }

        /**
         * Holds only an action string, and nothing here restricts which values it may take.
         */
        public static class TargetBean {

            private String action;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }
        }
    }

    /**
     * Null unless set. JumpBean does not override toString, so printing this item shows jump as a
     * class name and hash rather than its contents.
     */
    private JumpBean        jump;
    private String          siteCode;
    private String          id;
    private String          contentId;
    private String          albumId;
    /**
     * Unlike the string ids above, this id is a long and defaults to 0 when never set, so a stored
     * 0 cannot be told apart from a missing value.
     */
    private long            primaryId;
    private String          poster;
    private String          defaultPoster;
    private String          title;
    private String          childDataUrl;
    /**
     * defaultTemplate and template are separate ints, and nothing here chooses between them.
     * toString prints only template.
     */
    private int             defaultTemplate;
    private int             template;
    private String          pageId;
    private long            time;
    private int             staffId;
    private String          staffName;
    private String          releaseDate;
    private String          category;
    private long            duration;
    /**
     * Children are DisplayItem objects themselves, so entries nest to any depth. The list is kept
     * by reference and may be null. An item must not appear in its own subtree, because toString
     * prints childList and would then recurse until the stack overflows.
     */
    private List<DisplayItem> childList;

    public String getAlbumId() {
        return albumId;
    }

    public String getCategory() {
        return category;
    }

    public String getChildDataUrl() {
        return childDataUrl;
    }

    public List<DisplayItem> getChildList() {
        return childList;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDefaultPoster() {
        return defaultPoster;
    }

    public int getDefaultTemplate() {
        return defaultTemplate;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public JumpBean getJump() {
        return jump;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPoster() {
        return poster;
    }

    public long getPrimaryId() {
        return primaryId;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public int getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public int getTemplate() {
        return template;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChildDataUrl(String childDataUrl) {
        this.childDataUrl = childDataUrl;
    }

    public void setChildList(List<DisplayItem> childList) {
        this.childList = childList;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setDefaultPoster(String defaultPoster) {
        this.defaultPoster = defaultPoster;
    }

    public void setDefaultTemplate(int defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJump(JumpBean jump) {
        this.jump = jump;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setPrimaryId(long primaryId) {
        this.primaryId = primaryId;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints every field except defaultTemplate and recurses into childList, so a large tree
        // yields a long string, while jump appears by identity only.
        return "DisplayItem{" + "jump=" + jump + ", siteCode='" + siteCode + '\'' + ", id='" + id + '\'' + ", contentId='" + contentId + '\'' + ", albumId='" + albumId + '\'' + ", primaryId=" + primaryId + ", poster='" + poster + '\'' + ", defaultPoster='" + defaultPoster + '\'' + ", title='" + title + '\'' + ", childDataUrl='" + childDataUrl + '\'' + ", childList=" + childList + ", template=" + template + ", pageId='" + pageId + '\'' + ", time=" + time + ", staffId=" + staffId + ", staffName='" + staffName + '\'' + ", releaseDate='" + releaseDate + '\'' + ", category='" + category + '\'' + ", duration=" + duration + '}';
    }
}
