package unnamed;

/**
 * What the player loads next: code 1 latest, 2 search (label is the keyword), 3 category (label is
 * its id). The flag tells whether more can be loaded.
 */
public class TaskStatus {

    private final int code;
    private final String label;
    private boolean flag;

    public TaskStatus(int code) {
        this(code, null);
    }

    public TaskStatus(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
