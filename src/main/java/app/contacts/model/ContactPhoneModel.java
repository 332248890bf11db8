/*
 * Response model that carries one standard contact phone entry on top of the base response fields,
 * and adds it under the "ContactPhone" key when serialized to JSON.
 */
package app.contacts.model;

import androidx.annotation.Nullable;

import app.chat.request.AddStandardContactPhoneRequest;
import app.member.model.BaseResponse;

import org.json.JSONObject;

public class ContactPhoneModel extends BaseResponse {

    private AddStandardContactPhoneRequest.StandardContact phone;

    public ContactPhoneModel() {
    }

    /**
     * All four values go straight to the BaseResponse constructor; the phone entry stays null
     * until setPhone is called.
     */
    public ContactPhoneModel(boolean active, String url, String method, String fields) {
        super(active, url, method, fields);
    }

    public void setPhone(AddStandardContactPhoneRequest.StandardContact phone) {
        this.phone = phone;
    }

    @Nullable
    @Override
    public JSONObject toJson() {

        // The base JSON is extended with the phone entry. Any exception while building it is
        // logged and null is returned instead of a partly filled object.
        try {
            JSONObject result = super.toJson();

            putSerializable("ContactPhone", phone, result);

            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public AddStandardContactPhoneRequest.StandardContact getPhone() {
        return phone;
    }
}
