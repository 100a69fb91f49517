/*
 * Process-wide singleton holding one fixed pool of four threads for network work. Tasks beyond
 * four wait in the pool's queue.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService networkExecutor = Executors.newFixedThreadPool(4);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }
}
