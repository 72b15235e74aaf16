package barc.crop.khamari2.model;

/**
 * A saved result: its name, the page's HTML, and the page's address (the data source).
 */
public class SavedData {
    private int id;
    private String name;
    private String content;
    private String dataSource;

    public SavedData(String name, String content, String dataSource) {
        this.name = name;
        this.content = content;
        this.dataSource = dataSource;
    }

    public SavedData(int id, String name, String content, String dataSource) {
        this(name, content, dataSource);
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDataSource() {
        return dataSource;
    }
}
