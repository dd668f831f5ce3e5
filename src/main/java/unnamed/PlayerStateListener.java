package unnamed;

/** Listener for the embedded YouTube player's state (PendingPlaybackCommand). */
public interface PlayerStateListener {
}
