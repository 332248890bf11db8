/*
 * Turns a voice configuration JSON string into a VoiceConfig by walking it with a streaming
 * JsonReader. parse opens the reader and hands it to readJson, which fills the top-level status
 * fields and then descends through ModuleFeatureConfigurations, Service and SipService. Each
 * SipService member goes to readKeyValueProperty, which may add one entry to the config's
 * configurations. All readers share one JsonReader and one VoiceConfig, so each must consume
 * exactly one value per member name to keep the stream aligned. Each helper catches and logs its
 * own IOException; any other exception travels up to parse, which then returns null.
 */
package app.config.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import user.profile.config.ConfigKey;
import user.profile.config.VoiceConfig;

import java.io.IOException;
import java.io.StringReader;

/**
 * Holds no state besides TAG; the reader and the VoiceConfig are locals of each parse call, so one
 * instance can parse responses one after another.
 */
public class VoiceConfigParser implements ResponseParser<VoiceConfig> {
    /**
     * Tag passed to every Logger call in this parser.
     */
    private String TAG = VoiceConfigParser.class.getSimpleName();

    /**
     * Returns null only when an exception other than IOException escapes the readers, for example
     * a NumberFormatException from a non-numeric port or an IllegalStateException when a value has
     * an unexpected JSON type. Malformed JSON raises an IOException, which a helper catches, so
     * parse still returns a VoiceConfig, possibly only partly filled.
     */
    @Nullable
    @Override
    public VoiceConfig parse(@NonNull String configResponse)
    {
        VoiceConfig result = null;
        try
        {
            StringReader stringReader = new StringReader(configResponse);
            JsonReader jsonReader = new JsonReader(stringReader);

            result = readJson(jsonReader);
        }
        catch(Exception e)
        {
            Logger.logError(TAG, LogSection.Network, "Exception in parseVoiceConfigurationResponse" + e);
            result = null;
        }

        return result;
    }

    /**
     * Reads the top-level object, matching member names ignoring case and skipping unknown
     * members. Always returns a VoiceConfig, never null; after an IOException it returns whatever
     * was set before the failure.
     */
    private VoiceConfig readJson(JsonReader aReader)
    {
        VoiceConfig voiceConfig = new VoiceConfig();
        String nameString = "";
        try {
            aReader.beginObject();
            while (aReader.hasNext()) {
                nameString = aReader.nextName();
                boolean isNull = false;
                // A JSON null is consumed here, so the branches below must not read that value
                // again. isNull tells them to use a default instead, since nextString or
                // nextBoolean would fail on the null token.
                if (aReader.peek() == JsonToken.NULL)
                {
                    aReader.nextNull();
                    isNull = true;
                }

                if (nameString.equalsIgnoreCase("ModuleFeatureConfigurations"))
                {
                    // A null ModuleFeatureConfigurations leaves configurations untouched.
                    if (!isNull) readModuleFeatureConfiguration(aReader, voiceConfig);
                }
                else if (nameString.equalsIgnoreCase("Success"))
                {
                    // A null Success becomes false, and null TimeStamp, ErrorCode or ErrorMessage
                    // become empty strings.
                    voiceConfig.setSuccess(isNull ? false : aReader.nextBoolean());
                }
                else if (nameString.equalsIgnoreCase("TimeStamp"))
                {
                    voiceConfig.setTimeStamp(isNull ? "" : aReader.nextString());
                }
                else if (nameString.equalsIgnoreCase("ErrorCode"))
                {
                    voiceConfig.setErrorCode(isNull ? "" : aReader.nextString());
                }
                else if (nameString.equalsIgnoreCase("ErrorMessage"))
                {
                    voiceConfig.setErrorMessage(isNull ? "" : aReader.nextString());
                }
                else if (!isNull)
                {
                    // Unknown non-null values are skipped so the next nextName lands on a member
                    // name. A null is not skipped here because it was already consumed above.
                    aReader.skipValue();
                }
            }
            aReader.endObject();
        }
        catch (IOException e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "readJSON", e);
        }

        return voiceConfig;
    }

    /**
     * Reads one {"Key": ..., "Value": ...} object. category is the member name it sits under and
     * decides whether Value is read at all. Key decides which config entry receives it. For
     * example, under "SIP Port" with Key "sip port" and Value "5060", Integer 5060 is stored under
     * ConfigKey.VoiceSipPort.name().
     */
    private void readKeyValueProperty(JsonReader aReader, String category, VoiceConfig voiceConfig)
    {
        try {
            aReader.beginObject();
            // Key and Value may arrive in either order. Both are kept in these locals and applied
            // only after endObject.
            String key = null;
            String value = null;
            Boolean isNull;

            while (aReader.hasNext()) {
                String name = aReader.nextName();
                // Reset for every member, so a null Key does not make the following Value look
                // null.
                isNull = false;
                if (aReader.peek() == JsonToken.NULL)
                {
                    aReader.nextNull();
                    isNull = true;
                }

                if (name.equalsIgnoreCase("Key"))
                {
                    key = isNull ? null : aReader.nextString();
                }
                else if (name.equalsIgnoreCase("Value"))
                {
                    // category is lowercased before matching, so a member named "SIP Port" matches
                    // "sip port".
                    switch (category.toLowerCase())
                    {
                        case "sip base url":
                            value = isNull ? null : aReader.nextString();
                            break;
                        case "sip port":
                            value = isNull ? null : aReader.nextString();
                            break;
                        case "sip protocol":
                            value = isNull ? null : aReader.nextString();
                            break;
                        default:
                            if (!isNull) aReader.skipValue();
                    }
                } else if (!isNull) {
                    aReader.skipValue();
                }
            }
            aReader.endObject();

            // Value stays null when category is not one of the three SIP names or Value is null.
            // In that case, and when Key is missing, the entry is only logged and the map is left
            // unchanged.
            if (key != null && value != null)
            {
                // Key is matched ignoring case and independently of category. Under category "SIP
                // Port", a Key of "SIP Base URL" with Value "x" stores the string "x" under
                // VoiceSipUrl.
                switch (key.toLowerCase())
                {
                    case "sip base url":
                        voiceConfig.getConfigurations().put(ConfigKey.VoiceSipUrl.name(), value);
                        break;
                    case "sip port":
                        // Integer.valueOf throws NumberFormatException for a value such as "abc".
                        // That exception is not an IOException, so it passes the catch below and
                        // makes parse return null.
                        voiceConfig.getConfigurations().put(ConfigKey.VoiceSipPort.name(), Integer.valueOf(value));
                        break;
                    case "sip protocol":
                        // The protocol is also stored as an Integer, so non-numeric text fails the
                        // same way as the port.
                        voiceConfig.getConfigurations().put(ConfigKey.VoiceSipProtocol.name(), Integer.valueOf(value));
                        break;
                    // An unknown Key is dropped without logging the warning below.
                    default:
                }
            }
            else
            {
                Logger.logWarning(TAG, LogSection.Network, "readKeyValueProperty. Key or Value is NULL");
            }
        }
        catch (IOException e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "readKeyValueProperty", e);
        }
    }

    /**
     * Reads the ModuleFeatureConfigurations object. Only the Service member, matched ignoring
     * case, is read; null members are consumed and skipped, and any others are skipped.
     */
    private void readModuleFeatureConfiguration(JsonReader aReader, VoiceConfig voiceConfig)
    {
        try {
            aReader.beginObject();
            while (aReader.hasNext()) {
                String nameString = aReader.nextName();
                if (aReader.peek() == JsonToken.NULL)
                {
                    aReader.nextNull();
                    continue;
                }
                if (nameString.equalsIgnoreCase("Service"))
                {
                    readService(aReader, voiceConfig);
                }
                else
                {
                    aReader.skipValue();
                }
            }
            aReader.endObject();
        }
        catch (IOException e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "readModuleFeatureConfiguration ", e);
        }
    }

    /**
     * Unlike the other readers, this switch matches "SipService" case-sensitively, so a member
     * named "sipservice" is skipped.
     */
    private void readService(JsonReader aReader, VoiceConfig voiceConfig)
    {
        try {
            aReader.beginObject();
            while (aReader.hasNext()) {
                String nameString = aReader.nextName();
                if (aReader.peek() == JsonToken.NULL) {
                    aReader.nextNull();
                    continue;
                }
                switch (nameString)
                {
                    case "SipService":
                        readSipService(aReader, voiceConfig);
                        break;
                    default:
                        aReader.skipValue();
                }
            }
            aReader.endObject();
        }
        catch (IOException e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "readService", e);
        }
    }

    /**
     * Reads the SipService object, each member of which holds one Key/Value object.
     */
    private void readSipService(JsonReader aReader, VoiceConfig voiceConfig)
    {
        try {
            aReader.beginObject();
            while (aReader.hasNext()) {
                String nameString = aReader.nextName();
                if (aReader.peek() == JsonToken.NULL) {
                    aReader.nextNull();
                    continue;
                }
                // Every non-null SipService member is treated as a key/value object, with its
                // member name passed as category.
                readKeyValueProperty(aReader, nameString, voiceConfig);
            }
            aReader.endObject();
        }
        catch (IOException e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "readSipService", e);
        }
    }
}
