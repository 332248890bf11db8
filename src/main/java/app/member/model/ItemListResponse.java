/*
 * Response carrying a list of TimeZoneInfo items; the list starts empty until setItems replaces
 * it.
 */
package app.member.model;

import java.util.ArrayList;

public class ItemListResponse extends BaseResponse {
    private ArrayList<TimeZoneInfo> items = new ArrayList<>();

    public void setItems(ArrayList<TimeZoneInfo> items) {
        this.items = items;
    }

    public ArrayList<TimeZoneInfo> getItems() {
        return items;
    }
}
