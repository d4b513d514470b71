/*
 * Decides from country codes whether the device counts as being in India, or in a domestic region
 * when the China trading flag is on, and whether an India-only member feature may be shown. It
 * reads three sources: a cached "country_code" preference, the SIM country ISO, and the default
 * locale. The SIM country comes from a system property first, then TelephonyManager. One shared
 * instance is created lazily under synchronization.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.tv.util.TvLog;

import java.util.Locale;

public class IndianMemberHelper {

    /**
     * Written only inside the synchronized getInstance, so at most one instance is ever built.
     */
    private static volatile IndianMemberHelper instance;

    private IndianMemberHelper() {
    }

    public static synchronized IndianMemberHelper getInstance() {
        if (instance == null) {
            instance = new IndianMemberHelper();
        }
        return instance;
    }

    /**
     * Uses TelephonyManager only when the system property is null, empty, or a lone comma. The
     * result is returned without being lowercased.
     */
    public String getSimCountryIso() {
        String springSimISO = SystemPropertiesUtils
                .get("gsm.sim.operator.iso-country", "");
        if (springSimISO == null || springSimISO.equals("") || springSimISO
                .equals(",")) {
            TelephonyManager telephoneManager = (TelephonyManager) OPTVAssistApp
                    .getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            springSimISO = telephoneManager.getSimCountryIso();
        }
        TvLog.logDebug("IndianMemberHelper", "####SIMISO is " + springSimISO);

        return springSimISO;
    }

    /**
     * 依次根据IP国家码、SIM卡国家码、系统地区判断当前是否在印度
     *
     * @return boolean true 表明在印度或国内
     * false 表明不在印度
     */
    public boolean isInIndia() {
        // Only the SIM value is lowercased, so the checks on the preference value below are
        // case-sensitive.
        String springSimISO = getSimCountryIso().toLowerCase();
        String forumIP = PreferenceUtils
                .getStringPref("country_code", "");

        TvLog.logDebug("IndianMemberHelper", "####CURRENT COUNRTYCODE: " + forumIP);
        TvLog.logIfDebug("IndianMemberHelper",
                "####CURRENT SIMISO: " + springSimISO);

        // The first non-empty source decides and later ones are never consulted. For example, a
        // preference of "us" with SIM "in" returns false.
        if (!forumIP.equals("")) {
            // "cn" and "hk" count as domestic only when tradeSupportChina is set. Otherwise they
            // fall through to the India check, which returns false for them.
            boolean isInDomestic =
                    forumIP.contains("cn") && OPTVAssistApp.tradeSupportChina;
            isInDomestic = isInDomestic
                    || forumIP.contains("hk") && OPTVAssistApp.tradeSupportChina;
            if (isInDomestic) {
                TvLog.logDebug("IndianMemberHelper",
                        "####CURRENT IP IN DOMESTIC");
                return true;
            }
            // This is a substring match, so any code that contains "in" passes, not only an exact
            // "in".
            boolean isInIndia = forumIP.contains("in");
            TvLog.logDebug("IndianMemberHelper",
                    "####CURRENT IP IN INDIA: " + isInIndia);
            return isInIndia;
        } else if (!springSimISO.equals("")) {
            boolean isInDomestic = springSimISO.contains("cn") && OPTVAssistApp.tradeSupportChina;
            isInDomestic = isInDomestic || springSimISO.contains("hk") && OPTVAssistApp.tradeSupportChina;
            if (isInDomestic) {
                TvLog.logDebug("IndianMemberHelper", "####SIMISO IN DOMESTIC");
                return true;
            }
            boolean isInIndia = springSimISO.contains("in");
            TvLog.logDebug("IndianMemberHelper",
                    "####SIMISO IN INDIA: " + isInIndia);
            return isInIndia;
        } else {
            // Used as a last resort. An empty locale country returns false.
            String countryOrRegion = Locale.getDefault().getCountry().toLowerCase();
            TvLog.logDebug("IndianMemberHelper",
                    "####COUNTRY OR REGION: " + countryOrRegion);
            boolean isInDomestic = countryOrRegion.contains("cn") && OPTVAssistApp.tradeSupportChina;
            isInDomestic = isInDomestic || countryOrRegion.contains("hk") && OPTVAssistApp.tradeSupportChina;
            if (isInDomestic) {
                TvLog.logDebug("IndianMemberHelper",
                        "####COUNTRY IN DOMESTIC");
                return true;
            }
            return countryOrRegion.contains("in");
        }
    }

    /**
     * Shows the feature unless a non-empty source names a country without "in". The SIM is checked
     * before the preference, and both empty gives true. Unlike isInIndia, "cn" and "hk" are not
     * accepted here. For example, SIM "us" returns false whatever the preference says.
     */
    public boolean isIndianMemberVisible() {
        String springSimISO = getSimCountryIso().toLowerCase();
        String forumIP = PreferenceUtils
                .getStringPref("country_code", "");
        TvLog.logDebug("IndianMemberHelper",
                "isIndianMemberVisible so:" + springSimISO + "  cd:" + forumIP);
        if (!springSimISO.equals("") && !springSimISO.contains("in")) {
            TvLog.logDebug("IndianMemberHelper", "####SIMISO NOT IN");
            return false;
        } else if (!forumIP.equals("") && !forumIP.contains("in")) {
            TvLog.logDebug("IndianMemberHelper", "####FORUM IP NOT IN");
            return false;
        } else {
            return true;
        }
    }
}
