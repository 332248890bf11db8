/*
 * Plain mutable holder for one address: a numeric id, a display name and an AddressType, set
 * either all at once by the three-argument constructor or one by one after the empty one.
 */
package app.contacts.model2;

public class Address2 {
    private long id;
    private String name;
    private AddressType type;

    public Address2() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AddressType getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(AddressType type) {
        this.type = type;
    }

    public Address2(long id, String name, AddressType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
