package com.ixlalor.optvassistant.vod.model.bean.response;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Search response beans. A section groups items under a title and a layout template; an item is
 * one album, sent to the TV as JSON (with its template) when it is played.
 */
public class Search {

    public static class DataSectionBean implements Serializable {
        private String title;
        private int template;
        /**
         * The categories to search in, passed on as they are to the category page.
         */
        private String searchCategorys;
        private List<DataSectionItemBean> itemList;

        public String getTitle() {
            return title;
        }

        public int getTemplate() {
            return template;
        }

        public String getSearchCategorys() {
            return searchCategorys;
        }

        public List<DataSectionItemBean> getItemList() {
            return itemList;
        }

        public static class DataSectionItemBean implements Serializable {
            /**
             * Same shape as a DisplayItem's jump: its target action names the TV app that plays
             * the item.
             */
            private JumpBean jump;
            private String siteCode;
            private String contentId;
            private String title;
            private String poster;
            private String description;
            private String releaseDate;
            private String category;
            private String languages;
            private String directors;
            private String stars;
            private double score;
            /**
             * In seconds.
             */
            private int duration;
            private int template;

            public JumpBean getJump() {
                return jump;
            }

            public String getSiteCode() {
                return siteCode;
            }

            public String getContentId() {
                return contentId;
            }

            public String getTitle() {
                return title;
            }

            public String getPoster() {
                return poster;
            }

            public String getDescription() {
                return description;
            }

            public String getReleaseDate() {
                return releaseDate;
            }

            public String getCategory() {
                return category;
            }

            public String getLanguages() {
                return languages;
            }

            public String getDirectors() {
                return directors;
            }

            public String getStars() {
                return stars;
            }

            public double getScore() {
                return score;
            }

            public int getDuration() {
                return duration;
            }

            public void setTemplate(int template) {
                this.template = template;
            }

            public static class JumpBean implements Serializable {
                private TargetBean target;
                /**
                 * Handed back to the TV as it came from the server.
                 */
                private Map<String, Object> param;

                public TargetBean getTarget() {
                    return target;
                }
            }

            public static class TargetBean implements Serializable {
                private String action;

                public String getAction() {
                    return action;
                }
            }

            @Override
            public String toString() {
                return "DataSectionItemBean{title=" + title + ", siteCode=" + siteCode + ", contentId=" + contentId + "}";
            }
        }
    }
}
