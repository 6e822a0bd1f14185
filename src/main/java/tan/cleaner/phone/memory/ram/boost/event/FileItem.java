/*
 * Wraps a file path string set once at construction and read through getPath.
 */
package tan.cleaner.phone.memory.ram.boost.event;

public class FileItem {
    private String path;

    public FileItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
