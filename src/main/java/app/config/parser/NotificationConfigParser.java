/*
 * Streams a notification configuration JSON string into a SecurityConfig. parse hands a JsonReader
 * to readJson, which fills the status fields and then descends through
 * ModuleFeatureConfigurations, Service and Basic. Each Basic entry goes to readKeyValueProperty
 * along with its member name. All methods share one reader and one SecurityConfig, and each must
 * leave the reader just past what it consumed. Each level logs its own IOException, so a read
 * failure leaves a partly filled config rather than null.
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
import user.profile.config.SecurityConfig;

import java.io.IOException;
import java.io.StringReader;

public class NotificationConfigParser implements ResponseParser<SecurityConfig> {

  private String logTag = NotificationConfigParser.class.getSimpleName();

  /**
   * The member name is forwarded as the category, which alone decides whether the nested Value is
   * read as a boolean.
   */
  private void readBasic(JsonReader reader, SecurityConfig securityConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String key = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else {
          readKeyValueProperty(reader, key, securityConfig);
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
  private SecurityConfig readJson(JsonReader reader) {
    boolean success;
    String timeStamp;
    String errorCode;
    String errorMessage;
    SecurityConfig securityConfig = new SecurityConfig();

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
            readModuleFeatureConfiguration(reader, securityConfig);
          }

        } else if (key.equalsIgnoreCase("Success")) {
          success = isNull ? false : reader.nextBoolean();
          securityConfig.setSuccess(success);

        } else if (key.equalsIgnoreCase("TimeStamp")) {
          timeStamp = isNull ? "" : reader.nextString();
          securityConfig.setTimeStamp(timeStamp);

        } else if (key.equalsIgnoreCase("ErrorCode")) {
          errorCode = isNull ? "" : reader.nextString();
          securityConfig.setErrorCode(errorCode);

        } else if (key.equalsIgnoreCase("ErrorMessage")) {
          errorMessage = isNull ? "" : reader.nextString();
          securityConfig.setErrorMessage(errorMessage);

        } else if (!isNull) {
          reader.skipValue();
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readJSON", ioEx);
    }

    return securityConfig;
  }

  /**
   * Category and Key play different roles. The category, matched ignoring case, picks nextBoolean
   * for "Message preview enabled" and nextString otherwise. The Key, matched exactly (as is the
   * "Key" name itself), picks what is stored. Reading the wrong token type throws
   * IllegalStateException, which the IOException catches let through, so parse returns null.
   */
  private void readKeyValueProperty(
      JsonReader reader,
      String category,
      SecurityConfig securityConfig) {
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

          if (category.equalsIgnoreCase("Message preview enabled")) {
            value = isNullValue ? null : Boolean.toString(reader.nextBoolean());
          } else {
            value = isNullValue ? null : reader.nextString();
          }

        } else if (!isNullValue) {
          reader.skipValue();
        }
      }
      reader.endObject();
      // For example, Key "Message preview characters length" with Value 40, under any other
      // category, reads "40" via nextString (which accepts numbers) and puts Integer 40. A Value
      // of "abc" or "4.5" throws NumberFormatException, and parse returns null. Keys outside the
      // two cases store nothing, and a missing Key or Value only logs a warning.
      if (key != null && value != null) {
        switch (key) {
          case "Message preview enabled": {
            securityConfig.getConfigurations()
              .put(ConfigKey.MessagePreviewEnabled.name(), Boolean.valueOf(value));
            break;
          }

          case "Message preview characters length": {
            securityConfig.getConfigurations()
              .put(ConfigKey.MessagePreviewCharactersLength.name(), Integer.valueOf(value));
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
   * Only the Service module is read, matched ignoring case; other modules are skipped whole.
   */
  private void readModuleFeatureConfiguration(JsonReader reader, SecurityConfig securityConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();

        } else if (name.equalsIgnoreCase("Service")) {
          readService(reader, securityConfig);

        } else {
          reader.skipValue();
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readModuleFeatureConfiguration ", ioEx);
    }
  }

  /**
   * "Basic" must match case exactly, unlike Service.
   */
  private void readService(JsonReader reader, SecurityConfig securityConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else if (name.equals("Basic")) {
          readBasic(reader, securityConfig);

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
   * empty SecurityConfig comes back. Null is returned only when a non-IO exception escapes the
   * readers.
   */
  @Nullable
  @Override
  public SecurityConfig parse(@NonNull String result) {
    SecurityConfig securityConfig = null;
    try {
      StringReader reader = new StringReader(result);
      JsonReader jsonReader = new JsonReader(reader);
      securityConfig = readJson(jsonReader);

    } catch (Exception ex) {
      Logger.logError(
        logTag,
        LogSection.Network,
        "Exception in parseNotificationConfigurationResponse" + ex);
    }
    return securityConfig;
  }
}
