/*
 * Serializable holder for one contact entry: a value with its label, id, key, numeric type and
 * enabled flag, tagged by a Channel such as Phone or Email. The four-argument constructor fills
 * value, label, type and channel, leaving id at 0, key null and enabled false.
 */
package app.contacts.model3;

import java.io.Serializable;

public class ContactRecord implements Serializable {
    private String value;
    private String label;
    private long id;
    private String key;
    private Integer type;
    private boolean enabled = false;
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Integer getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The int type is boxed into the Integer field. Only the no-argument constructor leaves type
     * null.
     */
    public ContactRecord(String value, String label, int type, Channel channel) {
        this.value = value;
        this.label = label;
        this.type = type;
        this.channel = channel;
    }

    public ContactRecord() {

    }

    public enum Channel {
        Phone,
        Email,
        Im,
        Address
    }

    public enum Label {
        Mobile,
        Home,
        Work
    }
}
