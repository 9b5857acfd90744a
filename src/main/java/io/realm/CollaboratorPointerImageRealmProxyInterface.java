/*
 * Realm accessor pairs for a pointer image: two screenshot urls and a single filePath field.
 */
package io.realm;

public interface CollaboratorPointerImageRealmProxyInterface {
    public String realmGet$planScreenshotUrl();
    public void realmSet$planScreenshotUrl(String planScreenshotUrl);
    public String realmGet$zoomScreenshotUrl();
    public void realmSet$zoomScreenshotUrl(String zoomScreenshotUrl);
    public String realmGet$filePath();
    public void realmSet$filePath(String filePath);
}
