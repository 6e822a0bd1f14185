/*
 * Plain mutable record describing one result entry and its selection.
 */
package tan.cleaner.phone.memory.ram.boost.model.bean;

public class ResultItem {
    public boolean selected = false;
    public String path;
    public String name;
    public String packageName;
    public String appName;
    public int type;
}
