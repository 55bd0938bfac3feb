/*
 * Serializable record of five string fields and a tags list, all null until assigned.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class ImageGroup implements Serializable {
    public String website;
    public ArrayList tags;
    public String email;
    public String address;
    public String phone;
    public String firstName;
}
