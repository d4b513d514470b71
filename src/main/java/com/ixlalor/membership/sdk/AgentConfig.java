/*
 * Gives the rest of the SDK static access to the settings held by the OPMemberAgent builder, plus
 * two fixed identifier strings. Every getter except the two constants goes through
 * OPMemberAgent.builder(), so it throws a RuntimeException until init() has been given a complete
 * Builder.
 */
package com.ixlalor.membership.sdk;

import android.content.Context;

import com.ixlalor.membership.sdk.listener.MemberCallBack;

public final class AgentConfig
{
    private static String placeholder = "";

    public static Context getAppContext()
    {
        return OPMemberAgent.builder().getContext();
    }

    public static String getChannel()
    {
        return OPMemberAgent.builder().getChannel();
    }

    public static boolean isDebug()
    {
        return OPMemberAgent.builder().isDebug();
    }

    /**
     * A constant that does not depend on the builder, so it works even before init().
     */
    public static String getPlatformId()
    {
        return "70";
    }

    public static String getClientType()
    {
        return "3";
    }

    /**
     * The caller chooses T. A failed cast or builder check is caught here and turns into null, so
     * callers must handle null.
     */
    public static <T extends MemberCallBack> T getCallback()
    {
        try {
            return (T)OPMemberAgent.builder().getCallback();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWebUrl()
    {
        return OPMemberAgent.builder().getWebURL();
    }

    public static String getAlitaGatewayUrl()
    {
        return OPMemberAgent.builder().getAlitaGatewayURL();
    }

    public static String getAlitaClientId()
    {
        return OPMemberAgent.builder().getAlitaClientId();
    }

    public static String getAlitaClientSecret()
    {
        return OPMemberAgent.builder().getAlitaClientSecret();
    }

    public static String getAlitaPrivateKey()
    {
        return OPMemberAgent.builder().getAlitaPrivateKey();
    }
}
