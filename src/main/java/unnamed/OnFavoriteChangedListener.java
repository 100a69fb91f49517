package unnamed;

/**
 * Completion callback. Favorite changes call onFavoriteChanged, which defaults to onComplete, so a
 * listener may override either one.
 */
public interface OnFavoriteChangedListener {

    default void onComplete() {
    }

    default void onFavoriteChanged() {
        onComplete();
    }
}
