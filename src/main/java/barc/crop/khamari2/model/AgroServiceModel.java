/*
 * Holds one agro service entry: a title, a note, a preview image address and a page address. The
 * note has no getter, so only the other three can be read.
 */
package barc.crop.khamari2.model;

public class AgroServiceModel {
    private String title;
    private String note;
    private String previewUrl;
    private String webUrl;

    public AgroServiceModel(String title, String note, String previewUrl, String webUrl) {
        this.title = title;
        this.note = note;
        this.previewUrl = previewUrl;
        this.webUrl = webUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
