/*
 * Bare holder of four public string fields that start as null, with no checks or behaviour.
 */
package app.config;

public class AppInfoRecordAlt {

    public String first;
    public String second;
    public String third;
    public String fourth;
}
