/*
 * Posts, hides and registers the channel for a single shelf card (channel "tvshelf", card id 0)
 * through the shelf SDK's CardManager and ChannelManager. A lazily created singleton asks the
 * shelf provider for its version once, at construction, and stores the answer in shelfSupported.
 * That flag gates both posting and hiding. postTVShelfCard uses the current device and a
 * connection flag to decide whether to build and post the card or delete it through hideTVShelf.
 * Before posting it registers the channel, so the card's callbacks reach OPTVShelfCardProvider,
 * and each card button opens OPHandleShelfActivity with a different launch_mode extra.
 */
package com.ixlalor.optvassistant.shelfcard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.ui.activity.OPHandleShelfActivity;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.tv.util.TvLog;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.CardManager;
import net.ixlalor.shelf.card.Channel;
import net.ixlalor.shelf.card.ChannelManager;
import net.ixlalor.shelf.card.CustomStyle;
import net.ixlalor.shelf.card.Image;
import net.ixlalor.shelf.card.result.IsChannelRegisteredResult;
import net.ixlalor.shelf.card.result.PostCardResult;
import net.ixlalor.shelf.card.result.Result;

public class ShelfCardManager {
    /**
     * isShelfSupported calls this content provider authority directly to ask the installed shelf
     * for its version.
     */
    private static final Uri shelfUri = Uri.parse("content://net.ixlalor.shelf.card");
    /**
     * Shared log text for every path where the shelf is judged too old or cannot be reached.
     */
    private static String oldVersionMessage = "old shelf version, do not post shelf";
    private CardManager cardManager;
    private ChannelManager channelManager;
    private Context context;

    /**
     * Holds the result of isShelfSupported from the constructor and is never checked again, so if
     * the shelf is updated after the singleton exists, hideTVShelf and postTVShelfCard keep using
     * the old answer.
     */
    private boolean shelfSupported = false;

    /**
     * Uses double-checked locking on the volatile instance. Only the context from the first call
     * is kept; contexts passed on later calls are ignored.
     */
    public static ShelfCardManager getInstance(Context context) {
        if(instance==null){
            synchronized(ShelfCardManager.class){
                if(instance==null){
                    instance = new ShelfCardManager(context);
                }
            }
        }
        return instance;
    }

    private static volatile ShelfCardManager instance;
    private ShelfCardManager(Context c){
        this.context = c;
        channelManager = ChannelManager.getInstance(c);
        cardManager = CardManager.getInstance(c);
        // The version check runs on the thread that constructs the instance, so the first
        // getInstance call includes a content provider round trip.
        shelfSupported = isShelfSupported(c);

    }

    /**
     * Deletes the card that postTVShelfCard posts, using the same token, channel and card id 0. It
     * does nothing when the shelf was judged unsupported, and it logs the result only when that
     * result is non-null.
     */
    public void hideTVShelf() {
        TvLog.logDebug("OPTVShelfCardManager", "hideTVShelf:"+shelfSupported);
        if(!shelfSupported){
            return;
        }
        Result deleteCardResult = cardManager.delete("cyt4UUliQ7x/ZsU5+zffrutSBeiU2qsH3TVPZRw4+99ZBMZTS4FyspZrtVASjATK", "tvshelf", 0);
        if (deleteCardResult != null) {
            TvLog.logDebug("OPTVShelfCardManager", "hideTVShelf result.getMessage():" + deleteCardResult.getMessage());
        }
    }

    /**
     * Checks whether the installed shelf is new enough to post cards through the shelf SDK.
     */
    public boolean isShelfSupported(Context c){
        // The request asks whether the shelf is at least version 300000. If the call throws,
        // result still holds this request bundle, which has neither a result_code nor an
        // is_supported key, so the code below logs error -1 and returns false.
        Bundle result = new Bundle();
        result.putInt("version", 300000);
        try {
            result = c.getContentResolver().call(shelfUri, "checkShelfVersion", "atLeast", result);
        } catch (Exception e) {
            TvLog.logError("OPTVShelfCardManager",oldVersionMessage);
        }
        if (result != null) {
            // -1 marks a reply with no result_code. A nonzero code is only logged; support is
            // decided solely by is_supported.
            int resultCode = result.getInt("result_code", -1);
            if (resultCode != 0) {
                TvLog.logError("OPTVShelfCardManager", "there is an error :" + new Result(resultCode).getMessage());
            }
            boolean shelfSupported = result.getBoolean("is_supported", false);
            if (shelfSupported) {
                //is shelf sdk supported
                TvLog.logDebug("OPTVShelfCardManager","new shelf version, use shelf sdk to post card");
                return true;
            } else {
                TvLog.logWarn("OPTVShelfCardManager",oldVersionMessage);
            }
        }else{
            TvLog.logError("OPTVShelfCardManager",oldVersionMessage);
        }
        return false;
    }

    /**
     * Makes sure the "tvshelf" channel exists. Returns true if it is already registered or if
     * registration succeeds, and false only when registerChannel reports failure.
     */
    public boolean registerChannel(){
        Image ic = new Image(context.getDrawable(R.drawable.ic_card_tv));
        IsChannelRegisteredResult isChannelRegisteredResult = channelManager.isChannelRegistered("tvshelf");
        TvLog.logDebug("OPTVShelfCardManager", "registshelf:"+isChannelRegisteredResult.isRegistered());
        if(!isChannelRegisteredResult.isRegistered()){
            // The channel is bound to OPTVShelfCardProvider, so the shelf sends update and delete
            // callbacks for this channel's cards to that class.
            ComponentName componentName = new ComponentName(context, OPTVShelfCardProvider.class);
            Channel channel = new Channel("tvshelf",
                    ic, componentName);

            Result result = channelManager.registerChannel("cyt4UUliQ7x/ZsU5+zffrutSBeiU2qsH3TVPZRw4+99ZBMZTS4FyspZrtVASjATK", channel);
            TvLog.logDebug("OPTVShelfCardManager", ""+result.isSuccess());

            if (!result.isSuccess()) {
                TvLog.logError("OPTVShelfCardManager","Failed to register channel of token: tvshelf");
                return false;
            } else {
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Returns the post result when a card is posted. Returns null when the shelf is unsupported or
     * when the card is hidden instead.
     */
    public PostCardResult postTVShelfCard(boolean isTVConnected, String deviceName) {
        TvLog.logDebug("OPTVShelfCardManager", "showTVShelf:"+shelfSupported);
        if(!shelfSupported){
            return null;
        }
        OPTVDevice device = ControlModel.getInstance().getCurrentDevice();

        // Posts when there is a current device that is not under OTA3, or whenever isTVConnected
        // is true. For example, a null device with isTVConnected false deletes the card through
        // hideTVShelf.
        if((device!=null && !device.isUnderOTA3()) || isTVConnected){
            // Colors follow night mode: accentColor tints every icon, color is used for the four
            // description texts, and the device-name line gets the secondary text color.
            boolean isNight = WifiApHelper.isNightMode(context);
            int accentColor = context.getColor(isNight ? R.color.oneplus_contorl_icon_color_accent_active_dark : R.color.oneplus_contorl_icon_color_accent_active_light);
            int color = context.getColor(isNight ? R.color.oneplus_contorl_text_color_primary_dark : R.color.oneplus_contorl_text_color_primary_light);

            // The channel is registered before posting because the card is posted to that channel.
            registerChannel();

            // Each action gets its own newly constructed Intent rather than one reused and
            // modified Intent. This way each action keeps its own launch_mode extra (open_mode,
            // screen_shot, mirror_mode, control_mode), whatever newActivity does with the object
            // it receives.
            Intent controlIntent = new Intent(context, OPHandleShelfActivity.class);
            controlIntent.putExtra("launch_mode", "open_mode");
            Card.Action action = Card.Action.newActivity(controlIntent);
            controlIntent = new Intent(context, OPHandleShelfActivity.class);
            controlIntent.putExtra("launch_mode", "screen_shot");
            Card.Action action_screenshot = Card.Action.newActivity(controlIntent);
            controlIntent = new Intent(context, OPHandleShelfActivity.class);
            controlIntent.putExtra("launch_mode", "mirror_mode");
            Card.Action action_mirror = Card.Action.newActivity(controlIntent);
            controlIntent = new Intent(context, OPHandleShelfActivity.class);
            controlIntent.putExtra("launch_mode", "control_mode");
            Card.Action action_controller = Card.Action.newActivity(controlIntent);

            // Builds the card from card_custom_style_layout. The device-name line shows either a
            // connected-state tip or a connect-to-TV prompt, with deviceName as the format
            // argument. The controller, screenshot and mirror frames are visible only while
            // isTVConnected is true, and the start-app frame, which carries the open_mode action,
            // is always shown.
            CustomStyle customStyle = new CustomStyle()
                    .setRootLayout(R.layout.card_custom_style_layout)
                    .setImageTint(R.id.im_icon_1, R.drawable.ic_card_tv, accentColor)
                    .setTextView(R.id.shelf_device_name, context.getString(isTVConnected ? R.string.oneplus_assistant_shelf_open_app_tips : R.string.oneplus_assistant_connect_tv_for_control, deviceName),
                            context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_text_size_body2))
                    .setTextColor(R.id.shelf_device_name, context.getColor(isNight ? R.color.oneplus_contorl_text_color_secondary_dark : R.color.oneplus_contorl_text_color_secondary_light))
                    .setImageTint(R.id.im_icon_2, R.drawable.ic_card_controller, accentColor)
                    .setTextView(R.id.tv_description_2, context.getString(R.string.oneplus_assistant_old_device_connect_tv_control), context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_text_size_descriptions))
                    .setTextColor(R.id.tv_description_2, color)
                    .setTextFont(R.id.tv_description_2, context.getString(R.string.oneplus_contorl_font_family_descriptions))
                    .toggleRippleEffect(R.id.frame_2, true)
                    .setAction(R.id.frame_2, action_controller)
                    .setVisibility(R.id.frame_2, isTVConnected ? View.VISIBLE : View.GONE)
                    .setImageTint(R.id.im_icon_5, R.drawable.ic_scrmeenshot, accentColor)
                    .setTextView(R.id.tv_description_5, context.getString(R.string.oneplus_assistant_screen_shot), context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_text_size_descriptions))
                    .setTextColor(R.id.tv_description_5, color)
                    .setTextFont(R.id.tv_description_5, context.getString(R.string.oneplus_contorl_font_family_descriptions))
                    .toggleRippleEffect(2131296654, true)
                    .setAction(2131296654, action_screenshot)
                    .setVisibility(2131296654, isTVConnected ? View.VISIBLE : View.GONE)
                    .setImageTint(R.id.im_icon_4, R.drawable.ic_mirror, accentColor)
                    .setTextView(R.id.tv_description_4, context.getString(R.string.oneplus_assistant_mirror_mode), context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_text_size_descriptions))
                    .setTextColor(R.id.tv_description_4, color)
                    .setTextFont(R.id.tv_description_4, context.getString(R.string.oneplus_contorl_font_family_descriptions))
                    .toggleRippleEffect(2131296645, true)
                    .setAction(2131296645, action_mirror)
                    .setVisibility(2131296645, isTVConnected ? View.VISIBLE : View.GONE)
                    .setImageTint(R.id.im_icon_3, R.drawable.ic_box_start, accentColor)
                    .setTextView(R.id.tv_description_3, context.getString(R.string.oneplus_assistant_start_app), context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_text_size_descriptions))
                    .setTextColor(R.id.tv_description_3, color)
                    .setTextFont(R.id.tv_description_3, context.getString(R.string.oneplus_contorl_font_family_descriptions))
                    .toggleRippleEffect(2131296646, true)
                    .setAction(2131296646, action);
            // The card's title is the app name; everything else comes from customStyle.
            Card mCard = new Card.Builder(customStyle).setTitle(this.context.getString(R.string.app_name)).build();

            // Posts as card id 0 on "tvshelf", the same slot that hideTVShelf deletes.
            PostCardResult postCardResult = cardManager.post("cyt4UUliQ7x/ZsU5+zffrutSBeiU2qsH3TVPZRw4+99ZBMZTS4FyspZrtVASjATK", "tvshelf", 0, mCard);
            if (postCardResult != null) {
                TvLog.logDebug("OPTVShelfCardManager", "showTVShelf result.getMessage():" + postCardResult.getMessage());
            }
            return postCardResult;
        }else{
            hideTVShelf();
        }
        return null;
    }


}
