/*
 * Immutable holder for the drawer header's user; the three values are stored exactly as passed, so
 * a null stays null.
 */
package library.model;

/** The signed-in user shown in the drawer header. */
public class User {

    private final String firstName, lastName, picture;

    public User(String firstName, String lastName, String picture) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.picture = picture;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }
}
