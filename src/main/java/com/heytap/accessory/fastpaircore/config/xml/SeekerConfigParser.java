/*
 * Reads a device's XML configuration into a DeviceConfigInfo, and separately pulls one key out of
 * the auto_nsd_target block of a model's stored config file. parseConfigFile opens the file, and
 * parseConfig walks it with a single pull parser, handing each known element to a sub-parser that
 * moves that same parser to the element's end tag before control returns. Leaf text is gathered
 * into one shared map keyed by tag name, or by locale folder name such as values-en for translated
 * text. Each consumer of that map (localized text, product app info, product extras, supplement
 * flags) reads its entries and then clears the map, so the next group starts empty.
 * getResourceNsdInfo derives a file path from a model id and runs a separate, flat scan of that
 * file.
 */
package com.heytap.accessory.fastpaircore.config.xml;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Xml;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.ProductAppInfo;
import com.heytap.accessory.fastpaircore.seeker.device.config.AutoNsdInfo;
import com.heytap.accessory.fastpaircore.seeker.device.config.ButtonState;
import com.heytap.accessory.fastpaircore.seeker.device.config.ConfigState;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SeekerConfigParser {
    public static final String TAG = "SeekerConfigParser";

    /**
     * Copies every entry into a Bundle as a string, trimming both key and value, so " a " -> " x "
     * is stored as "a" -> "x". A null map yields an empty Bundle.
     */
    public static Bundle toBundle(Map<String, String> businessMap) {
        Bundle bundle = new Bundle();
        if (businessMap != null) {
            for (Map.Entry<String, String> entry : businessMap.entrySet()) {
                bundle.putString(entry.getKey().trim(), entry.getValue().trim());
            }
        }
        return bundle;
    }

    // Plural variants ("one"/"other") of the same key are joined with a "\|#\|" separator.
    private static void parseTextValue(XmlPullParser parser, Map<String, String> map, String key) throws IOException, XmlPullParserException {
        // Only the first attribute is checked, and only the values "one" and "other" are stored.
        // An element with any other first attribute stores nothing and is not read with nextText.
        if (parser.getAttributeCount() > 0) {
            if (parser.getAttributeValue(0).equals("one")) {
                String existing = map.get(key);
                if (existing != null) {
                    // A "one" variant is always put in front, so the joined value has the same
                    // order whatever order the elements arrive in. For example, other "2 items"
                    // followed by one "1 item" gives "1 item" + separator + "2 items".
                    existing = parser.nextText() + "\\|#\\|" + existing;
                } else {
                    existing = parser.nextText();
                }
                map.put(key, existing);
            } else if (parser.getAttributeValue(0).equals("other")) {
                String existing = map.get(key);
                if (existing != null) {
                    // An "other" variant is always appended after whatever is already stored under
                    // the key.
                    existing = existing + "\\|#\\|" + parser.nextText();
                } else {
                    existing = parser.nextText();
                }
                map.put(key, existing);
            }
        } else {
            // Without attributes the text replaces any earlier value for the same key, so a
            // repeated plain tag keeps only its last text.
            map.put(key, parser.nextText());
        }
    }

    /**
     * Parses one left or right button block, starting just after its start tag. Leaf elements fill
     * the shared map, and the map is turned into fields when each group closes. The method returns
     * at the first left_button_component or right_button_component end tag, so the caller's loop
     * resumes after the block.
     */
    private static ButtonState parseButtonComponent(XmlPullParser xmlPullParser, Map<String, String> map) throws Exception {
        ButtonState buttonState = new ButtonState();
        for (int eventType = xmlPullParser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = xmlPullParser.getName();
                switch (name) {
                    // These are container elements, and calling nextText on an element that has
                    // child elements throws XmlPullParserException. They are therefore skipped
                    // here, and their children are collected one by one.
                    case "product_app":
                    case "product_config":
                    case "button_action":
                        break;
                    default:
                        parseTextValue(xmlPullParser, map, name);
                        break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String endName = xmlPullParser.getName();
                switch (endName) {
                    case "product_app":
                        // Uses the target, action, component and version_code entries collected
                        // inside product_app. If nothing was collected, the result is null and
                        // replaces any earlier productAppInfo.
                        buttonState.productAppInfo = parseProductAppInfo(buttonState.productAppInfo, map);
                        break;
                    case "product_config":
                        // Every entry collected inside product_config, whatever its tag name,
                        // becomes a Bundle extra on the product app info.
                        applyProductExtras(buttonState, map);
                        break;
                    case "left_button_component":
                    case "right_button_component":
                        // Returning here leaves the parser on the button's end tag, and the
                        // caller's next() call moves past it.
                        return buttonState;
                    case "button_action":
                        // The children of button_action are locale folders, such as values or
                        // values-en, whose text is resolved for the current locale.
                        buttonState.action = resolveLocalizedText(map);
                        break;
                    default:
                        break;
                }
            }
        }
        return buttonState;
    }

    /**
     * Returns null when the path is null, when the file does not exist, or when parsing throws
     * anything, including a NumberFormatException from a malformed number. The stream is closed by
     * try-with-resources on every path.
     */
    public static DeviceConfigInfo parseConfigFile(String path) {
        if (path == null) {
            Logger2.error(TAG, "parseConfigPath, path is null");
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                DeviceConfigInfo configInfo = parseConfig(fileInputStream);
                Logger2.info(TAG, "parse Config info success");
                return configInfo;
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error(TAG, "parseConfigPath, configInfo is null, path: " + path);
                return null;
            }
        }
        Logger2.error(TAG, "parseConfigPath, config file is not exist");
        return null;
    }

    /**
     * Walks the whole document once. Each recognized element is either read directly with nextText
     * or handed to a sub-parser that consumes it up to its end tag. Unknown elements are ignored,
     * while their children are still visited by the loop.
     */
    private static DeviceConfigInfo parseConfig(InputStream inputStream) throws Exception {
        DeviceConfigInfo deviceConfigInfo = new DeviceConfigInfo();
        // This map is shared by all sub-parsers. Each consumer clears it after reading, so values
        // from one state or button do not leak into the next.
        Map<String, String> hashMap = new HashMap<>(68);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        // The loop starts from getEventType(), which is START_DOCUMENT right after setInput, so no
        // event is skipped before the first next().
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                switch (name) {
                    // A top-level auto_nsd_target is treated like a supplement block. The
                    // sub-parser then reads until an other_supplement end tag.
                    case "auto_nsd_target":
                    case "other_supplement":
                        parseOtherSupplement(deviceConfigInfo, parser, hashMap);
                        break;
                    case "discovery_rssi":
                        String discoveryRssi = parser.nextText();
                        // An empty discovery_rssi leaves the previous discoveryRssi value in place
                        // instead of clearing it.
                        if (!TextUtils.isEmpty(discoveryRssi)) {
                            deviceConfigInfo.discoveryRssi = discoveryRssi;
                        }
                        break;
                    case "notification_device_name":
                        deviceConfigInfo.name = parseNotificationDeviceName(parser, hashMap);
                        break;
                    case "start_animation_dark":
                        deviceConfigInfo.startAnimationDark = parser.nextText().trim();
                        break;
                    case "start_animation":
                        deviceConfigInfo.startAnimation = parser.nextText().trim();
                        break;
                    case "major_type":
                        String majorTypeText = parser.nextText();
                        if (!TextUtils.isEmpty(majorTypeText)) {
                            // The text is read as hexadecimal, so "1A" gives 26 and "10" gives 16.
                            // Empty text gives -1, and non-hex text throws NumberFormatException.
                            deviceConfigInfo.majorType = Integer.parseInt(majorTypeText, 16);
                            break;
                        }
                        deviceConfigInfo.majorType = -1;
                        break;
                    case "state":
                        // Each state is stored under its stateid text, which parseConfigState
                        // reads from the state's children.
                        ConfigState configState = parseConfigState(hashMap, parser);
                        deviceConfigInfo.configMap.put(configState.stateId, configState);
                        break;
                    case "version":
                        deviceConfigInfo.version = parser.nextText();
                        break;
                    case "public_key":
                        deviceConfigInfo.publicKey = parser.nextText().trim();
                        break;
                    default:
                        break;
                }
            }
        }
        return deviceConfigInfo;
    }

    /**
     * Turns the flat key/value pairs collected from a supplement block into DeviceConfigInfo
     * fields. otherSupplement is set to true even when the map is null or empty. The map is
     * cleared at the end when it had entries.
     */
    public static void applySupplementInfo(DeviceConfigInfo deviceConfigInfo, Map<String, String> map) {
        deviceConfigInfo.otherSupplement = true;
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Entries with an empty key or an empty value are skipped, so an empty tag never
                // resets a field.
                if (!(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue()))) {
                    String retryTime;
                    switch (entry.getKey()) {
                        case "seeker_component":
                        case "seeker_target":
                        case "seeker_component_v2":
                        case "seeker_action":
                        case "provider_component":
                        case "provider_action":
                        case "provider_target":
                            // The seven NSD keys share one AutoNsdInfo, created only when the
                            // first of those keys appears.
                            if (deviceConfigInfo.autoNsdInfo == null) {
                                deviceConfigInfo.autoNsdInfo = new AutoNsdInfo();
                            }
                            deviceConfigInfo.autoNsdInfo.setField(entry.getKey(), entry.getValue().trim());
                            break;
                        case "after_auth_mp4_is_looping":
                            deviceConfigInfo.afterAuthMp4IsLooping = parseBoolean(entry.getValue().trim());
                            break;
                        case "change_reconnected_description":
                            deviceConfigInfo.reconnectedChangeDescription = parseBoolean(entry.getValue().trim());
                            break;
                        case "auth_retry_time":
                            retryTime = entry.getValue().trim();
                            if (!TextUtils.isEmpty(retryTime)) {
                                // The value is parsed as decimal. A non-numeric value such as "3x"
                                // throws NumberFormatException out of this method.
                                deviceConfigInfo.authRetryTime = Integer.parseInt(retryTime);
                            }
                            break;
                        case "controll_scan":
                            deviceConfigInfo.controllScan = parseBoolean(entry.getValue().trim());
                            break;
                        case "connecting_mp4_is_looping":
                            deviceConfigInfo.connectingMp4IsLooping = parseBoolean(entry.getValue().trim());
                            break;
                        case "reconnected_start_component":
                            deviceConfigInfo.reconnectedStartComponent = parseBoolean(entry.getValue().trim());
                            break;
                        case "device_custom_name":
                            deviceConfigInfo.deviceCustomName = parseBoolean(entry.getValue().trim());
                            break;
                        case "connected_failed_start_component":
                            deviceConfigInfo.connectedFailedStartComponent = parseBoolean(entry.getValue().trim());
                            break;
                        case "connected_start_component":
                            deviceConfigInfo.connectedStartComponent = parseBoolean(entry.getValue().trim());
                            break;
                        case "connected_mp4_is_looping":
                            deviceConfigInfo.connectedMp4IsLooping = parseBoolean(entry.getValue().trim());
                            break;
                        case "reconnected_failed_start_component":
                            deviceConfigInfo.reconnectedFailedStartComponent = parseBoolean(entry.getValue().trim());
                            break;
                        case "discover_mp4_is_looping":
                            deviceConfigInfo.discoveryMp4IsLooping = parseBoolean(entry.getValue().trim());
                            break;
                        case "reconnected_mp4_is_looping":
                            deviceConfigInfo.reconnectedMp4IsLooping = parseBoolean(entry.getValue().trim());
                            break;
                        case "default_hide":
                            deviceConfigInfo.defaultHide = parseBoolean(entry.getValue().trim());
                            break;
                        default:
                            break;
                    }
                }
            }
            map.clear();
        }
    }

    /**
     * Builds or updates product app info from the target, action, component and version_code
     * entries. Missing keys become "". With a null or empty map, the method returns null and
     * leaves the passed object untouched.
     */
    private static ProductAppInfo parseProductAppInfo(ProductAppInfo productAppInfo, Map<String, String> map) {
        ProductAppInfo result = null;
        if (map != null && map.size() > 0) {
            // getOrDefault returns "" only for absent keys, so every value can be trimmed here.
            String target = map.getOrDefault("target", "").trim();
            String action = map.getOrDefault("action", "").trim();
            String component = map.getOrDefault("component", "").trim();
            String versionCode = map.getOrDefault("version_code", "").trim();
            int version = 0;
            try {
                // A version code of "12" gives 12. Both "-3" and "abc" give 0, because negative
                // numbers are dropped and parse failures are caught.
                int parsed = Integer.parseInt(versionCode);
                if (parsed >= 0) {
                    version = parsed;
                }
            } catch (Exception e) {
                // an invalid version code falls back to 0
            }
            // The map is cleared before the fields are assigned, so the next group in the shared
            // map starts empty.
            map.clear();
            // When no object is passed, a new one is returned. Otherwise the passed object is
            // updated in place and returned.
            if (productAppInfo == null) {
                return new ProductAppInfo(target, action, component, version);
            }
            result = productAppInfo;
            productAppInfo.target = target;
            productAppInfo.action = action;
            productAppInfo.component = component;
            productAppInfo.versionCode = version;
        }
        return result;
    }

    /**
     * Replaces productConfig with a Bundle of everything collected inside product_config, creating
     * an empty ProductAppInfo first if needed. The map is always cleared afterwards.
     */
    private static void applyProductExtras(ButtonState buttonState, Map<String, String> map) {
        Bundle bundle = toBundle(map);
        if (buttonState.productAppInfo == null) {
            buttonState.productAppInfo = new ProductAppInfo();
        }
        buttonState.productAppInfo.productConfig = bundle;
        map.clear();
    }

    /**
     * Chooses one translation from locale-folder keys. The order of preference is the exact
     * language and region, then the language alone, then "values". Backslashes are removed from
     * the chosen text, and the map is cleared once a value has been resolved.
     */
    private static String resolveLocalizedText(Map<String, String> map) {
        String result = "";
        if (map == null || map.size() <= 0) {
            return result;
        }
        String languageKey = "values-" + Locale.getDefault().getLanguage();
        // For a default locale of English in the United States, this tries "values-en-rUS" and
        // then "values-en". With no country set, the region key becomes "values-en-r".
        String regionKey = languageKey + "-r" + Locale.getDefault().getCountry();
        if (map.containsKey(regionKey)) {
            result = map.get(regionKey);
        } else if (map.containsKey(languageKey)) {
            result = map.get(languageKey);
        } else if (map.containsKey("values")) {
            result = map.get("values");
        } else {
            result = "";
        }
        // If nothing matched, or if the matched text was empty, the text under "values-zh-rCN" is
        // used. If that key is also missing, the result falls back to "".
        if (TextUtils.isEmpty(result)) {
            result = map.get("values-zh-rCN");
        }
        if (result == null) {
            result = "";
        }
        // The regex removes every backslash, so the XML text It\'s becomes It's before trimming.
        result = result.replaceAll("\\\\", "").trim();
        map.clear();
        return result;
    }

    /**
     * Called just after the notification_device_name start tag. nextText in parseTextValue
     * consumes each child's end tag, so the first END_TAG seen here is normally the element's own,
     * and that tag ends the search.
     */
    private static String parseNotificationDeviceName(XmlPullParser xmlPullParser, Map<String, String> map) throws IOException, XmlPullParserException {
        for (int eventType = xmlPullParser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = xmlPullParser.getName();
                // A child element is stored under its own tag name, for example values-en, so
                // resolveLocalizedText can pick a translation.
                if (!name.equals("notification_device_name")) {
                    parseTextValue(xmlPullParser, map, name);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("notification_device_name".equals(xmlPullParser.getName())) {
                    return resolveLocalizedText(map);
                }
                // Any other end tag stops the search and yields an empty name. The text collected
                // so far stays in the shared map.
                return "";
            }
        }
        return "";
    }

    /**
     * Collects the text of each child element of a supplement block into the map, then hands the
     * map to applySupplementInfo.
     */
    private static void parseOtherSupplement(DeviceConfigInfo deviceConfigInfo, XmlPullParser xmlPullParser, Map<String, String> map) throws IOException, XmlPullParserException {
        // This loop stops at the supplement's end tag, after the collected values are applied,
        // so later elements are dispatched by parseConfig.
        for (int eventType = xmlPullParser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = xmlPullParser.getName();
                // A nested auto_nsd_target is read as a group. Its children are stored by tag
                // name, next to the supplement's other values.
                if ("auto_nsd_target".equals(name)) {
                    parseAutoNsdTarget(xmlPullParser, map);
                } else {
                    parseTextValue(xmlPullParser, map, name);
                }
            } else if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equals("other_supplement")) {
                applySupplementInfo(deviceConfigInfo, map);
                return;
            }
        }
    }

    /**
     * Reads each child of auto_nsd_target into the map by tag name, overwriting any earlier value,
     * and returns on the element's end tag.
     */
    private static void parseAutoNsdTarget(XmlPullParser xmlPullParser, Map<String, String> map) throws IOException, XmlPullParserException {
        // The method does nothing when the map is null or empty. In that case the outer supplement
        // loop reads the same children itself through parseTextValue.
        if (map != null && !map.isEmpty() && xmlPullParser != null) {
            int eventType = xmlPullParser.next();
            while (true) {
                if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equals("auto_nsd_target")) {
                    return;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    map.put(xmlPullParser.getName(), xmlPullParser.nextText());
                }
                eventType = xmlPullParser.next();
            }
        }
    }

    /**
     * Returns the provider key when useAlternate is true and the seeker key otherwise. These keys
     * come from the auto_nsd_target block of the model's stored config file. The method returns
     * null when modelId is null, the file is missing, parsing fails, or no such block is found.
     * Being a synchronized static method, it serializes all callers on the class.
     */
    public static synchronized String getResourceNsdInfo(byte[] modelId, boolean useAlternate) {
        if (modelId == null) {
            Logger2.debug(TAG, "parseResourceNsdInfo: modelId is null");
            return null;
        }
        String modelIdHex = HexUtils.bytesToHex(modelId);
        // The path is the files directory of device-protected storage, then a "modelId" folder,
        // then the hex form of the id, then config_os12.xml.
        StringBuilder pathBuilder = new StringBuilder().append(AppContext.getContext().createDeviceProtectedStorageContext().getFilesDir().getAbsolutePath()).append(File.separator).append("modelId").append(File.separator).append(modelIdHex);
        String path = pathBuilder.append(File.separator).toString();
        path = path + "config_os12.xml";
        if (!new File(path).exists()) {
            Logger2.error(TAG, "parseConfigPath, " + path + " not exists");
            return null;
        }
        String nsdInfo = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            // Only XML and I/O errors are caught here. In those cases nsdInfo stays null, and the
            // stream is closed in finally.
            nsdInfo = parseResourceNsdInfoInternal(fileInputStream, useAlternate);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger2.debug(TAG, "parseResourceNsdInfo: nsdInfo = " + nsdInfo);
        return nsdInfo;
    }

    /**
     * Scans the whole document flatly and returns at the first auto_nsd_target end tag. Values are
     * passed to setField untrimmed, unlike in applySupplementInfo.
     */
    private static String parseResourceNsdInfoInternal(FileInputStream inputStream, boolean useAlternate) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, String.valueOf(StandardCharsets.UTF_8));
        int eventType = parser.getEventType();
        Map<String, String> autoNsdInfoMap = new ArrayMap<>();
        // Once the block's start tag has been seen, the text of every later start tag is recorded
        // by name. Because of this, the block's children must be leaf elements.
        boolean inAutoNsdTarget = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            if (eventType != XmlPullParser.START_TAG) {
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("auto_nsd_target")) {
                    // An auto_nsd_target block with no children gives null rather than an
                    // AutoNsdInfo with empty keys.
                    if (autoNsdInfoMap.isEmpty()) {
                        Logger2.warn(TAG, "parseResourceNsdInfoInternal: autoNsdInfoMap is empty");
                        return null;
                    }
                    AutoNsdInfo autoNsdInfo = new AutoNsdInfo();
                    for (Map.Entry<String, String> entry : autoNsdInfoMap.entrySet()) {
                        autoNsdInfo.setField(entry.getKey(), entry.getValue());
                    }
                    if (useAlternate) {
                        return autoNsdInfo.getProviderKey();
                    }
                    return autoNsdInfo.getSeekerKey();
                }
            } else {
                name = parser.getName();
                if (inAutoNsdTarget) {
                    autoNsdInfoMap.put(name, parser.nextText());
                } else if ("auto_nsd_target".equals(name)) {
                    inAutoNsdTarget = true;
                }
            }
            eventType = parser.next();
        }
        return null;
    }

    /**
     * Appends the element's text to the list matching its tag, creating the list on first use.
     * Repeated tags keep their document order. For example, two resource_name_static elements give
     * a list with two names.
     */
    private static void parseResourceNames(ConfigState configState, XmlPullParser parser, String name) throws Exception {
        if ("resource_name_static".equals(name)) {
            if (configState.imageNameList == null) {
                configState.imageNameList = new ArrayList<>(4);
            }
            configState.imageNameList.add(parser.nextText());
        } else if ("resource_name_static_dark".equals(name)) {
            if (configState.imageNameDarkList == null) {
                configState.imageNameDarkList = new ArrayList<>(4);
            }
            configState.imageNameDarkList.add(parser.nextText());
        } else if ("resource_name_dynamic".equals(name)) {
            if (configState.dynamicResourceList == null) {
                configState.dynamicResourceList = new ArrayList<>(4);
            }
            configState.dynamicResourceList.add(parser.nextText());
        } else if ("resource_name_dynamic_dark".equals(name)) {
            if (configState.dynamicResourceListDark == null) {
                configState.dynamicResourceListDark = new ArrayList<>(4);
            }
            configState.dynamicResourceListDark.add(parser.nextText());
        }
    }

    /**
     * Parses one state block, starting just after its start tag, and returns on the state end tag.
     * Localized and button groups are collected into the shared map, which is emptied as each
     * group closes.
     */
    private static ConfigState parseConfigState(Map<String, String> map, XmlPullParser xmlPullParser) throws Exception {
        ConfigState configState = new ConfigState.ConfigStateHolder().config;
        for (int eventType = xmlPullParser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            String name;
            if (eventType == XmlPullParser.START_TAG) {
                name = xmlPullParser.getName();
                switch (name) {
                    case "stateid":
                        configState.stateId = xmlPullParser.nextText().trim();
                        break;
                    case "resource_name_static":
                    case "resource_name_static_dark":
                    case "resource_name_dynamic":
                    case "resource_name_dynamic_dark":
                        parseResourceNames(configState, xmlPullParser, name);
                        break;
                    // These are containers of locale folders, so their start tags are skipped.
                    // Their text is resolved when the matching end tag arrives.
                    case "title":
                    case "new_device_description":
                    case "button_action":
                        break;
                    case "left_button_component":
                        // The button parser shares the map and returns on the button's end tag, so
                        // this loop continues inside the state.
                        configState.leftButtonState = parseButtonComponent(xmlPullParser, map);
                        break;
                    case "right_button_component":
                        configState.rightButtonState = parseButtonComponent(xmlPullParser, map);
                        break;
                    case "deeplink":
                        String deepLink = xmlPullParser.nextText().trim();
                        configState.deepLink = deepLink;
                        break;
                    case "auto_close_dialog":
                        String closeTime = xmlPullParser.nextText().trim();
                        // Only plain digit strings are used. "5" sets 5, while "-1" and "5s" are
                        // ignored. A digit string too large for an int throws
                        // NumberFormatException.
                        if (!TextUtils.isEmpty(closeTime) && TextUtils.isDigitsOnly(closeTime)) {
                            int time = Integer.parseInt(closeTime);
                            configState.setAutoCloseDialog(time);
                        }
                        break;
                    default:
                        parseTextValue(xmlPullParser, map, name);
                        break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                name = xmlPullParser.getName();
                switch (name) {
                    case "state":
                        return configState;
                    // At this point the map holds only the title's locale children, because
                    // earlier groups already cleared it.
                    case "title":
                        String title = resolveLocalizedText(map);
                        configState.title = title;
                        break;
                    case "new_device_description":
                        String desc = resolveLocalizedText(map);
                        configState.description = desc;
                        break;
                    default:
                        break;
                }
            }
        }
        return configState;
    }

    /**
     * Only the exact lowercase text "true" yields true. "TRUE", "1" and null all yield false.
     */
    private static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return false;
    }
}
