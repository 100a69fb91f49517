package unnamed;

/**
 * What the player loads next: code 1 latest, 2 search (label is the keyword), 3 category (label is
 * its id). canLoadMore tells whether more can be loaded.
 */
public class TaskStatus {

    private final int code;
    private final String label;
    private boolean canLoadMore;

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

    public boolean canLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }
}
