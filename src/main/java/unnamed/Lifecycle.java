package unnamed;

/** Start, stop and destroy events an image-loader part follows. */
public interface Lifecycle {

    void onStart();

    void onStop();

    void onDestroy();
}
