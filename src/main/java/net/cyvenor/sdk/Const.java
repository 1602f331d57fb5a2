/*
 * Resolves resource ids by name and type with getIdentifier in the package of
 * OfferWallSession.activity, so initialize must run first; a name not found gives 0.
 */
package net.cyvenor.sdk;

/**
 * Resource ids looked up by name in the package of the session's activity, so the offer wall needs
 * no R class of its own.
 */
public class Const
{
    public static int getProperLayoutId(String name)
    {
        return getId(name, "layout");
    }

    public static int getProperStringId(String name)
    {
        return getId(name, "string");
    }

    static int getId(String name, String type)
    {
        return OfferWallSession.activity.getResources().getIdentifier(name, type,
                OfferWallSession.activity.getPackageName());
    }
}
