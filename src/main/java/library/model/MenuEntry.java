/*
 * Holds one drawer entry, either parsed from a page object or built empty and then filled through
 * setters.
 */
package library.model;

import org.json.JSONObject;

/** A drawer entry: a server page (application/pages) or a fixed entry. */
public class MenuEntry {

    private int id;
    /**
     * These start as empty strings, so an entry made with the no-arg constructor never returns
     * null; content has no setter and stays empty there.
     */
    private String title = "", icon = "", content = "";

    public MenuEntry() {
    }

    public MenuEntry(JSONObject o) {
        id = o.optInt("id");
        title = o.optString("title");
        icon = o.optString("icon");
        content = o.optString("content");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }
}
