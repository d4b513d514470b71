/*
 * Collects six string settings, a target, an action and a component for each of a seeker side and
 * a provider side, fed one key-value pair at a time through setField. Each side's three values can
 * be joined into a slash-separated key.
 */
package com.heytap.accessory.fastpaircore.seeker.device.config;

import com.heytap.accessory.fastpaircore.log.Logger2;

public class AutoNsdInfo {

    public String seekerTarget;

    public String providerTarget;

    public String seekerAction;

    public String providerAction;

    public String seekerComponent;

    public String providerComponent;
    private static final String TAG = "AutoNsdInfo";

    @Override
    public String toString() {
        return "AutoNsdInfo{mSeekerTarget='" + this.seekerTarget + "', mProviderTarget='" + this.providerTarget + "', mSeekerAction='" + this.seekerAction + "', mProviderAction='" + this.providerAction + "', mSeekerComponent='" + this.seekerComponent + "', mProviderComponent='" + this.providerComponent + "'}";
    }

    /**
     * Example: target "t", action null and component "c" give "t/null/c", because string
     * concatenation prints null fields as "null".
     */
    public String getProviderKey() {
        return this.providerTarget + "/" + this.providerAction + "/" + this.providerComponent;
    }

    public String getSeekerKey() {
        return this.seekerTarget + "/" + this.seekerAction + "/" + this.seekerComponent;
    }

    /**
     * key must not be null, because a switch on a null String throws NullPointerException; values
     * are stored as given, null included.
     */
    public void setField(String key, String value) {
        key.hashCode();
        switch (key) {
            case "seeker_action":
                this.seekerAction = value;
                return;
            case "seeker_component":
                // an already assigned component is kept; otherwise fall through and assign it
                if (this.seekerComponent != null) {
                    Logger2.debug(TAG, "init: mSeekerComponent already assigned, user the newer one");
                    return;
                }
            // Because "seeker_component_v2" always overwrites, it wins whichever order the two
            // component keys arrive in, while a repeated "seeker_component" keeps its first value.
            case "seeker_component_v2":
                this.seekerComponent = value;
                return;
            case "provider_target":
                this.providerTarget = value;
                return;
            case "provider_action":
                this.providerAction = value;
                return;
            case "seeker_target":
                this.seekerTarget = value;
                return;
            case "provider_component":
                this.providerComponent = value;
                return;
            // Keys other than the seven listed leave every field unchanged.
            default:
                return;
        }
    }
}
