/*
 * Carries the settings of a mirror stream and turns them into JSON. A static block reads the
 * vendor model property once, through reflection on android.os.SystemProperties, and fills
 * per-level maximum sizes, bitrates and an alignment. The static helpers maxResolutionFor,
 * bitrateFor and alignedSize read those values. Each instance takes its fields from the
 * constructor, decodes the Base64 options string and parses the result into a SessionConfig.
 * Width, height, rotation, bitrate and resolution level can be changed afterwards through setters,
 * and toJson writes the current values.
 */
package app.message;

import android.util.Base64;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.media.buffer.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

// 镜像流配置
public class StreamOptions {
    public enum ControlSource {
        PC,
        Android
    }

    public enum MirrorLevel {
        Device,
        App
    }

    // 不同分辨率
    public enum ResolutionLevel {
        LEVEL0,
        LEVEL1,
        LEVEL2
    }

    private ControlSource control;
    private MirrorLevel mirrorLevel;
    // 当前分辨率档
    private ResolutionLevel resolutionLevel;
    // 配置信息
    private int width;
    private int height;
    private int rotation;
    private int densityDpi;
    private int bitrate;
    // base64表达的json数据
    private String encodedOptions;
    /**
     * Holds the Base64-decoded text of encodedOptions, built with the platform default charset;
     * toJson writes it only when it is non-empty.
     */
    private String decodedOptions;
    // 转成类的格式
    private SessionConfig sessionConfig;
    private String activityOption;

    /**
     * Static tables filled once by the static block. Lookups unbox the stored Integer, so passing
     * a null level throws NullPointerException.
     */
    private static final Map<ResolutionLevel, Integer> maxSizes = new HashMap<>();
    private static final Map<ResolutionLevel, Integer> maxBitrates = new HashMap<>();
    /**
     * Must stay a power of two for the mask in alignedSize to round correctly; the static block
     * raises it from 2 to 32 only for the matched model.
     */
    private static int alignment = 2;

    private static final String[] excludedModels = {"Oneplus_Dosa_IN"};

    // 按设备型号设置各分辨率档的最大尺寸和对齐
    static {
        // Runs after the maps and alignment are initialized, because static initializers execute
        // in textual order. The matched model gets 1056/704/512 and alignment 32, a model listed
        // in excludedModels gets 736/736/480, and any other model gets 1056/736/480. Reflection
        // failures count as no match.
        if (isCebuModel()) {
            maxSizes.put(ResolutionLevel.LEVEL0, 1056);
            maxSizes.put(ResolutionLevel.LEVEL1, 704);
            maxSizes.put(ResolutionLevel.LEVEL2, 512);
            Logger2.logInfo("ars", "tv is cebu...");
            alignment = 32;
        } else {
            if (isSmallResolutionModel()){
                Logger2.logInfo("ars", "tv is small resolution model...");
                maxSizes.put(ResolutionLevel.LEVEL0, 736);
            } else {
                maxSizes.put(ResolutionLevel.LEVEL0, 1056);
            }

            maxSizes.put(ResolutionLevel.LEVEL1, 736);
            maxSizes.put(ResolutionLevel.LEVEL2, 480);
            Logger2.logInfo("ars", "tv is not cebu...");
        }

        // These bitrates do not depend on the model; for example, 5 * 1024 * 1024 is 5242880.
        maxBitrates.put(ResolutionLevel.LEVEL0, 5 * 1024 * 1024);
        maxBitrates.put(ResolutionLevel.LEVEL1, 4 * 1024 * 1024);
        maxBitrates.put(ResolutionLevel.LEVEL2, 3 * 1024 * 1024);
    }

    public StreamOptions(ControlSource control,
                         MirrorLevel mirrorLevel,
                         ResolutionLevel resolutionLevel,
                         int width,
                         int height,
                         int rotation,
                         int densityDpi,
                         int bitrate,
                         String encodedOptions) {
        // activityOption defaults to the empty string.
        this(control, mirrorLevel, resolutionLevel, width, height, rotation, densityDpi, bitrate, encodedOptions, "");
    }

    public static int bitrateFor(ResolutionLevel level) {
        return maxBitrates.get(level);
    }

    /**
     * Divides by scale, truncates, then rounds up to a multiple of alignment. With alignment 2:
     * 1080 and 1.5 give 720, and 1081 and 1 give 1082. With alignment 32: 1000 and 1 give (1000 +
     * 31) & ~31 = 1024.
     */
    public static int alignedSize(int size, float scale) {
        return ((int) (size / scale) + alignment - 1) & ~(alignment-1);
    }

    // 按照型号定制不同考虑
    private static boolean isCebuModel() {
        // Reads ro.product.vendor.model through SystemProperties.get; any reflective failure is
        // printed and yields false. The literal's equals also returns false for a null value.
        boolean sonyFlag = false;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object phoneName = cls.getDeclaredMethod("get", new Class[]{String.class})
                    .invoke(null, new Object[]{"ro.product.vendor.model"});
            if ("Cebu".equals(phoneName)) {
                sonyFlag = true;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return sonyFlag;
    }

    public static boolean isSmallResolutionModel() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object phoneName = cls.getDeclaredMethod("get", new Class[]{String.class})
                    .invoke(null, new Object[]{"ro.product.vendor.model"});
            // contains compares with equals, so the property value must match a list entry
            // exactly, case included.
            return Arrays.asList(excludedModels).contains(phoneName);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int maxResolutionFor(ResolutionLevel level) {
        return maxSizes.get(level);
    }

    public String getEncodedOptions() {
        return encodedOptions;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getHeight() {
        return height;
    }

    public MirrorLevel getMirrorLevel() {
        return mirrorLevel;
    }

    public ResolutionLevel getResolutionLevel() {
        return resolutionLevel;
    }

    public int getRotation() {
        return rotation;
    }

    public long getPixelCount() {
        return width * height;
    }

    public ControlSource getControl() {
        return control;
    }

    public String getActivityOption() {
        return activityOption;
    }

    public int getWidth() {
        return width;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setResolutionLevel(ResolutionLevel resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "Options{" +
                "source=" + control +
                ", mirrorLevel=" + mirrorLevel +
                ", resolutionLevel=" + resolutionLevel +
                ", width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                ", densityDpi=" + densityDpi +
                ", bitrate=" + bitrate +
                ", activityOption='" + sessionConfig + '}';
    }

    /**
     * 把自己创建相关的配置导出成一个json字符串
     *
     * @return json字符串
     */
    public String toJson() {
        // Builds a connection object (source, mirrorLevel, resolutionLevel) and a render object
        // (width, height, rotation, densityDpi, bitrate). A null control or mirrorLevel leaves
        // that key out, but a null resolutionLevel throws an uncaught NullPointerException. A
        // JSONException returns an empty string.
        try {
            JSONObject obj = new JSONObject();

            JSONObject connection = new JSONObject();
            if (control == StreamOptions.ControlSource.PC)
                connection.put("source", "pc");
            else if (control == StreamOptions.ControlSource.Android)
                connection.put("source", "android");

            if (mirrorLevel == StreamOptions.MirrorLevel.Device)
                connection.put("mirrorLevel", "device");
            else if (mirrorLevel == MirrorLevel.App)
                connection.put("mirrorLevel", "app");

            // Writes the enum constant's name, such as LEVEL1.
            connection.put("resolutionLevel", resolutionLevel.toString());

            obj.put("connection", connection);

            JSONObject render = new JSONObject();
            render.put("width", width);
            render.put("height", height);
            render.put("rotation", rotation);
            render.put("densityDpi", densityDpi);
            render.put("bitrate", bitrate);

            obj.put("render", render);

            // 解码后的内容非空时才写入
            if (decodedOptions != null && !decodedOptions.equals("")) {
                // Stored as a string value, so any JSON inside decodedOptions appears escaped
                // rather than nested.
                obj.put("activty", decodedOptions);
            }

            return obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public StreamOptions(ControlSource control,
                         MirrorLevel mirrorLevel,
                         ResolutionLevel resolutionLevel,
                         int width,
                         int height,
                         int rotation,
                         int densityDpi,
                         int bitrate,
                         String encodedOptions,
                         String activityOption) {
        this.control = control;
        this.mirrorLevel = mirrorLevel;
        this.resolutionLevel = resolutionLevel;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.densityDpi = densityDpi;
        this.bitrate = bitrate;
        this.encodedOptions = encodedOptions;
        // Decoding happens in the constructor, so malformed Base64 makes android.util.Base64 throw
        // IllegalArgumentException here, before any parsing.
        this.decodedOptions = new String(Base64.decode(encodedOptions, Base64.DEFAULT));

        // Must follow the decode, since it reads decodedOptions; an empty options string yields a
        // SessionConfig whose fields are all null.
        this.sessionConfig = SessionConfig.parse(decodedOptions);

        this.activityOption = activityOption;
    }
}
