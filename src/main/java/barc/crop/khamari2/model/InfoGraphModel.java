/*
 * Holds one infographic entry, its title, the address of its preview image and the address of its
 * file, each set once by the constructor.
 */
package barc.crop.khamari2.model;

public class InfoGraphModel {
    private String title;
    private String previewUrl;
    private String fileUrl;

    public InfoGraphModel(String title, String previewUrl, String fileUrl) {
        this.title = title;
        this.previewUrl = previewUrl;
        this.fileUrl = fileUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
