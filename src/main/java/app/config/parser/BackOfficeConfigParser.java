/*
 * Streams a back-office configuration JSON string into a PolicyConfig. parse hands a JsonReader to
 * readJson, which fills the status fields and then descends through ModuleFeatureConfigurations,
 * Security and Basic. Each Basic entry goes to readKeyValueProperty, which may add one setting to
 * the configurations. All methods share one reader and one PolicyConfig, and each must leave the
 * reader just past the value it consumed so its caller can read the next name. Each level catches
 * and logs its own IOException, so a read failure yields a partly filled config rather than null.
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
import user.profile.config.PolicyConfig;

import java.io.IOException;
import java.io.StringReader;

public class BackOfficeConfigParser implements ResponseParser<PolicyConfig> {

  private String logTag = BackOfficeConfigParser.class.getSimpleName();

  /**
   * Each member name is forwarded as the category that decides how that entry's Value is typed.
   * Null members are consumed so the loop stays on the next name.
   */
  private void readBasic(JsonReader reader, PolicyConfig policyConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String key = reader.nextName();

        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else {
          readKeyValueProperty(reader, key, policyConfig);
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readBasic", ioEx);
    }
  }

  /**
   * A null is consumed up front and remembered, so a null Success becomes false and null strings
   * become empty. Unknown keys are skipped only when nothing was consumed, because skipping after
   * nextNull would swallow the following name.
   */
  private PolicyConfig readJson(JsonReader reader) {
    boolean success;
    String timeStamp;
    String errorCode;
    String errorMessage;
    PolicyConfig policyConfig = new PolicyConfig();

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
          if (!isNull) readModuleFeatureConfiguration(reader, policyConfig);

        } else if (key.equalsIgnoreCase("Success")) {
          success = isNull ? false : reader.nextBoolean();
          policyConfig.setSuccess(success);

        } else if (key.equalsIgnoreCase("TimeStamp")) {
          timeStamp = isNull ? "" : reader.nextString();
          policyConfig.setTimeStamp(timeStamp);

        } else if (key.equalsIgnoreCase("ErrorCode")) {
          errorCode = isNull ? "" : reader.nextString();
          policyConfig.setErrorCode(errorCode);

        } else if (key.equalsIgnoreCase("ErrorMessage")) {
          errorMessage = isNull ? "" : reader.nextString();
          policyConfig.setErrorMessage(errorMessage);

        } else if (!isNull) {
          reader.skipValue();
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readJSON", ioEx);
    }

    return policyConfig;
  }

  /**
   * The outer member name (category) picks the read call for Value, because nextBoolean and
   * nextString reject each other's token types. A mismatch throws IllegalStateException, which
   * passes every IOException catch and makes parse return null. Only the inner Key decides what is
   * stored. For example, Key "Allow biometric authentication" with Value true, under that same
   * category, gives value "true", and Boolean.TRUE is put under ConfigKey.AllowBiometricAuth's
   * name.
   */
  private void readKeyValueProperty(JsonReader reader, String category, PolicyConfig policyConfig) {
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
        if (name.equalsIgnoreCase("Key")) {
          key = isNullValue ? null : reader.nextString();

        } else if (name.equalsIgnoreCase("Value")) {
          // The value's JSON type depends on the setting being read
          switch (category.toLowerCase()) {
            case "allow biometric authentication": {
              value = isNullValue ? null : Boolean.toString(reader.nextBoolean());
              break;
            }
            case "autologout user session with no activity timeout (min)": {
              value = isNullValue ? null : reader.nextString();
              break;
            }
            default: {
              if (!isNullValue) reader.skipValue();
              break;
            }
          }
        } else if (!isNullValue) {
          reader.skipValue();
        }
      }
      reader.endObject();
      // An entry missing Key or Value, or whose Value was null or skipped for an unmatched
      // category, stores nothing and only logs a warning.
      if (key != null && value != null) {
        switch (key.toLowerCase()) {
          case "allow biometric authentication": {
            policyConfig.getConfigurations()
                    .put(ConfigKey.AllowBiometricAuth.name(), Boolean.valueOf(value));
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
   * Only the Security module is read, matched ignoring case; other modules are skipped whole.
   */
  private void readModuleFeatureConfiguration(JsonReader reader, PolicyConfig policyConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else if (name.equalsIgnoreCase("Security")) {
          readSecurity(reader, policyConfig);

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

  /**
   * "Basic" must match case exactly, unlike Security and the top-level keys.
   */
  private void readSecurity(JsonReader reader, PolicyConfig policyConfig) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else if (name.equals("Basic")) {
          readBasic(reader, policyConfig);

        } else {
          reader.skipValue();
        }
      }
      reader.endObject();

    } catch (IOException ioEx) {
      Logger.logErrorWithException(logTag, LogSection.Network, "readSecurity", ioEx);
    }
  }

  /**
   * An empty string makes readJson's beginObject throw EOFException, which is logged there, so an
   * empty PolicyConfig comes back. Null is returned only when a non-IO exception escapes the
   * readers, such as a token-type mismatch.
   */
  @Nullable
  @Override
  public PolicyConfig parse(@NonNull String result) {
    PolicyConfig policyConfig = null;
    try {
      StringReader reader = new StringReader(result);
      JsonReader jsonReader = new JsonReader(reader);
      policyConfig = readJson(jsonReader);

    } catch (Exception ex) {
      Logger.logError(
          logTag,
          LogSection.Network,
          "Exception in parseBackOfficeConfigurationResponse" + ex);
    }
    return policyConfig;
  }
}
