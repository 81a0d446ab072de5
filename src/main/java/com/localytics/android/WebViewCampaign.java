/*
 * Base for campaigns shown in a WebView: it holds the local creative URI and the WebView attribute
 * map, and it tags conversion events. Subclasses supply the event name and extra attributes
 * through the two abstract methods. tagCampaignEvent merges those extras with schema version
 * attributes and passes the result to the delegate to tag and upload. Construction and parceling
 * pass straight to Campaign.
 */
package com.localytics.android;

import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

abstract class WebViewCampaign extends Campaign
{
    @Nullable
    protected Uri localCreativeUri;

    protected Map<String, String> webViewAttributes;

    protected WebViewCampaign(Campaign.Builder<?> builder)
    {
        super(builder);
    }

    /**
     * Returns the local URI of the campaign's WebView creative, or null if there is no creative.
     *
     * @return the creative URI, null if there is no creative.
     */
    @Nullable
    public Uri getCreativeFilePath()
    {
        return this.localCreativeUri;
    }

    protected Map<String, String> getWebViewAttributes()
    {
        return this.webViewAttributes;
    }

    @NonNull
    protected abstract String getConversionEventName();

    @NonNull
    protected abstract Map<String, String> getExtraCampaignEventAttributes(@NonNull final String attributeName);

    /**
     * Any exception while building or tagging the event is caught and logged with the attribute
     * name, so a failed conversion never propagates to the caller.
     */
    void tagCampaignEvent(@NonNull LocalyticsDelegate delegate, @NonNull String attributeName)
    {
        try
        {
            final Map<String, String> attributes = new HashMap<String, String>();
            // The client schema version is always "5", while the server version is added only when
            // getSchemaVersion() is nonzero.
            attributes.put("Schema Version - Client", String.valueOf(5));
            if (getSchemaVersion() != 0)
            {
                attributes.put("Schema Version - Server", Long.toString(getSchemaVersion()));
            }
            final Map<String, String> extraAttributes = getExtraCampaignEventAttributes(attributeName);
            // Extras are merged last, so a subclass key equal to either schema key replaces that
            // value.
            attributes.putAll(extraAttributes);

            delegate.tagEvent(getConversionEventName(), attributes);
            // An upload is requested right after tagging, and each key and value pair is written
            // to the verbose log only when the delegate has logging enabled.
            delegate.upload();
            if (delegate.isLoggingEnabled())
            {
                final StringBuilder sb = new StringBuilder();
                for (final Map.Entry<String, String> attribute : attributes.entrySet())
                {
                    sb.append(" Key = ").append(attribute.getKey()).append(", Value = ").append(attribute.getValue());
                }
                Localytics.Log.v(String.format("Marketing event tagged successfully.\n   Attributes Dictionary = \n%s", sb.toString()));
            }
        }
        catch (final Exception e)
        {
            Localytics.Log.e(String.format("Failed to tag marketing action: %s", attributeName), e);
        }
    }

    @Override
    public void writeToParcel(@NonNull final Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
    }

    protected WebViewCampaign(@NonNull final Parcel p)
    {
        super(p);
    }
}
