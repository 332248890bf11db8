/*
 * Streams a messaging configuration JSON string into a ProfileConfig. parse hands a JsonReader to
 * readJson, which fills the status fields and then descends ModuleFeatureConfigurations into both
 * Service and Media. Each of those reads its Basic object, whose entries go to
 * readKeyValueProperty. All methods share one reader and one ProfileConfig, so settings found
 * under Service and under Media go into the same configurations under the same ConfigKey names.
 * Each method must leave the reader just past what it consumed, and each level logs its own
 * IOException instead of rethrowing it.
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
import user.profile.config.ProfileConfig;

import java.io.IOException;
import java.io.StringReader;

public class MessagingConfigParser implements ResponseParser<ProfileConfig> {

  private String logTag = MessagingConfigParser.class.getSimpleName();

  /**
   * The member name is read only to advance the reader; what gets stored depends solely on the
   * nested Key.
   */
  private void readBasic(JsonReader reader, ProfileConfig profileConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else {
          readKeyValueProperty(reader, profileConfig);
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readBasic", ioEx);
    }
  }

  /**
   * A consumed null is remembered, so Success falls back to false and the strings to empty.
   * skipValue runs only when nothing was consumed, or it would swallow the next name.
   */
  private ProfileConfig readJson(JsonReader reader) {
    boolean success;
    String timeStamp;
    String errorCode;
    String errorMessage;
    ProfileConfig profileConfig = new ProfileConfig();

    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String key = reader.nextName();
        boolean isNull = false;

        if (reader.peek() == JsonToken.NULL) {
          isNull = true;
          reader.nextNull();
        }

        if (key.equalsIgnoreCase("ModuleFeatureConfigurations")) {
          if (!isNull) {
            readModuleFeatureConfiguration(reader, profileConfig);
          }

        } else if (key.equalsIgnoreCase("Success")) {
          success = isNull ? false : reader.nextBoolean();
          profileConfig.setSuccess(success);

        } else if (key.equalsIgnoreCase("TimeStamp")) {
          timeStamp = isNull ? "" : reader.nextString();
          profileConfig.setTimeStamp(timeStamp);

        } else if (key.equalsIgnoreCase("ErrorCode")) {
          errorCode = isNull ? "" : reader.nextString();
          profileConfig.setErrorCode(errorCode);

        } else if (key.equalsIgnoreCase("ErrorMessage")) {
          errorMessage = isNull ? "" : reader.nextString();
          profileConfig.setErrorMessage(errorMessage);

        } else if (!isNull) {
          reader.skipValue();
        }
      }

      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readJSON", ioEx);
    }

    return profileConfig;
  }

  /**
   * Value is always read with nextString, which on the Android JsonReader also accepts a number
   * and returns its text. So "Value": 1048576 gives "1048576", while a boolean Value throws
   * IllegalStateException and parse returns null. Key matching is case-sensitive here, both for
   * the "Key" name and for the setting names in the switch.
   */
  private void readKeyValueProperty(JsonReader reader, ProfileConfig profileConfig) {
    String value = null;
    String key = null;
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        boolean isNullValue = false;
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          isNullValue = true;
        }

        if (name.equals("Key")) {
          key = isNullValue ? null : reader.nextString();

        } else if (name.equalsIgnoreCase("Value")) {
          value = isNullValue ? null : reader.nextString();

        } else if (!isNullValue) {
          reader.skipValue();
        }
      }
      reader.endObject();
      // Conversion happens only here. Key "Maximum media file size (bytes)" with "1048576" puts
      // Long 1048576 under MaxMediaFileSize's name, and "Retention Policy" with "30" puts Integer
      // 30. A decimal, or out-of-range text such as "3000000000" for Retention Policy, throws
      // NumberFormatException; no catch here handles it, so parse returns null. Unknown keys store
      // nothing, and a missing Key or Value only logs a warning.
      if (key != null && value != null) {
        switch (key) {
          case "Maximum media file size (bytes)": {
            profileConfig.getConfigurations()
                .put(ConfigKey.MaxMediaFileSize.name(), Long.valueOf(value));
            break;
          }
          case "Retention Policy": {
            profileConfig.getConfigurations()
                .put(ConfigKey.RetentionPolicy.name(), Integer.valueOf(value));
            break;
          }
        }
      } else {
        Logger.logWarning(logTag, LogSection.Network, "readKeyValueProperty. Key or Value is NULL");
      }

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readKeyValueProperty", ioEx);
    }
  }

  /**
   * "Basic" must match case exactly, as in readService.
   */
  private void readMedia(JsonReader reader, ProfileConfig profileConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else if (name.equals("Basic")) {
          readBasic(reader, profileConfig);

        } else {
          reader.skipValue();
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readMedia", ioEx);
    }
  }

  /**
   * Service and Media are both read, matched ignoring case, and both feed the same readBasic. Any
   * other module is skipped whole.
   */
  private void readModuleFeatureConfiguration(JsonReader reader, ProfileConfig profileConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();

        } else if (name.equalsIgnoreCase("Service")) {
          readService(reader, profileConfig);

        } else if (name.equalsIgnoreCase("Media")) {
          readMedia(reader, profileConfig);

        } else {
          reader.skipValue();
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(
          logTag,
          LogSection.Network,
          "readModuleFeatureConfiguration ",
          ioEx);
    }
  }

  private void readService(JsonReader reader, ProfileConfig profileConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else if (name.equals("Basic")) {
          readBasic(reader, profileConfig);

        } else {
          reader.skipValue();
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readService", ioEx);
    }
  }

  /**
   * An empty string makes readJson's beginObject throw EOFException, which is logged there, so an
   * empty ProfileConfig comes back. Null is returned only when a non-IO exception escapes the
   * readers.
   */
  @Nullable
  @Override
  public ProfileConfig parse(@NonNull String result) {
    ProfileConfig profileConfig = null;
    try {
      StringReader reader = new StringReader(result);
      JsonReader jsonReader = new JsonReader(reader);
      profileConfig = readJson(jsonReader);

    } catch (Exception ex) {
      Logger.logError(
          logTag,
          LogSection.Network,
          "Exception in parseMessagingConfigurationResponse" + ex);
    }
    return profileConfig;
  }
}
