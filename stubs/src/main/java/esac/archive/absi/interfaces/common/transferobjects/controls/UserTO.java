/*
 * Stand-in (stubs/) for the ABSI framework's UserTO, which cannot be had here:
 * only the members this project calls, written from its callers.
 */
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;

public class UserTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String password;
    private String email;
    private String origin;

    public UserTO() {
    }

    public UserTO(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    @Override
    public String toString() {
        return "UserTO [userName=" + userName + ", email=" + email + ", origin=" + origin + "]";
    }
}
