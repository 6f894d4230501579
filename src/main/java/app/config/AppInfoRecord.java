/*
 * Plain holder of four public string fields that start as null and carry no logic.
 */
package app.config;

public class AppInfoRecord {

    public String first;
    public String second;
    public String third;
    public String fourth;
}
