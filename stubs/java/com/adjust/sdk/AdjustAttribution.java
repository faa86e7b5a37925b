/* Stand-in for the Adjust SDK (not served here): sends nothing, logs each call (tag "Adjust"). */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
