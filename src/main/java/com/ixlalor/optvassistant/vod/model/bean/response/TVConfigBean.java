package com.ixlalor.optvassistant.vod.model.bean.response;

import java.util.List;

/**
 * A TV model's configuration: the apps shown for it and the background picture that screenshots
 * are composed into, with the margins of the screen area inside that picture.
 */
public class TVConfigBean {
    private List<App> apps;
    private Bg bg;

    public List<App> getApps() {
        return apps;
    }

    public Bg getBg() {
        return bg;
    }

    public static class App {
    }

    public static class Bg {
        private String bgImage;
        private Margin margin;

        public String getBgImage() {
            return bgImage;
        }

        public Margin getMargin() {
            return margin;
        }
    }

    public static class Margin {
        private float left;
        private float top;
        private float right;
        private float bottom;

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        public float getRight() {
            return right;
        }

        public float getBottom() {
            return bottom;
        }
    }
}
