/*
 * Holds the update settings that Gson reads from the config response body, with each field bound
 * to its JSON key.
 */
package app.request.config.model;

import com.google.gson.annotations.SerializedName;

public class UpdateConfig {

    @SerializedName("upgrade_url")
    private String upgradeUrl = "";

    @SerializedName("update_url")
    private String updateUrl = "";

    @SerializedName("force_update")
    private boolean forceUpdate = false;

    @SerializedName("version_codes")
    private int[] versionCodes = new int[0];

    /**
     * Gson calls this no-argument constructor, so any key missing from the JSON keeps its field's
     * default.
     */
    UpdateConfig() {}

    public int[] getVersionCodes() {
        return versionCodes;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }
}
